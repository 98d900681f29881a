/*
 * Shows a help screen whose toolbar title and description come from intent extras, with buttons to
 * open chat, place a phone call and, when the caller asks for it, send a restart command. onCreate
 * reads the extras and routes every button to onClick, which dispatches by view id. The restart
 * branch goes through sendCommand. It builds a request from the application-wide credentials and
 * account, runs it on the io scheduler, and reports the outcome on the main thread through
 * showLoader, closeLoader and showMessage.
 */
package mx.talrilix.app

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import mx.talrilix.model.IntrawayUpdateInfo
import mx.talrilix.service.TalriLixApiService

class DetalleTelefonoAyudaActivity : WizzActivity(), View.OnClickListener {

    /**
     * Intent extra keys; callers must use these exact strings for onCreate to find the values.
     */
    companion object {
        val TEXTO_GENERICO = "TEXTO GENERICO"
        val TEXTO_TOOTLBAR = "TEXTO_TOTL"
        val REINICIAR = "reiniciar"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detalle_telefono_ayuda)

        val textoToolbar = findViewById<TextView>(R.id.mtextoToolbar)
        val descripcionTexto = findViewById<TextView>(R.id.descripcionAyudaTelefono)

        // A missing extra comes back as null, which leaves the matching TextView empty.
        val descripcion : String? = intent.getStringExtra(DetalleTelefonoAyudaActivity.TEXTO_GENERICO)
        val toolbar = intent.getStringExtra(DetalleTelefonoAyudaActivity.TEXTO_TOOTLBAR)

        textoToolbar.text = toolbar
        descripcionTexto.text = descripcion

        findViewById<View>(R.id.bChat).setOnClickListener(this)
        findViewById<View>(R.id.bLlamar).setOnClickListener(this)

        // Defaults to false, so the restart button stays hidden unless the caller passes true;
        // INVISIBLE keeps its layout space reserved.
        val mrei = intent.getBooleanExtra(REINICIAR,false )

        when(mrei){
            true ->{
                findViewById<Button>(R.id.mBReinciar).visibility = View.VISIBLE
            }else ->{
            findViewById<Button>(R.id.mBReinciar).visibility = View.INVISIBLE
        }

        }
        findViewById<Button>(R.id.mBReinciar).setOnClickListener(this)
        findViewById<ImageView>(R.id.imageBack).setOnClickListener { finish() }

    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.bChat -> {
                startActivity(Intent(this, ChatActivity::class.java))
            }
            R.id.bLlamar -> {
                // The call starts only when CALL_PHONE is already granted; otherwise the user sees
                // a toast and the permission is requested with request code 1.
                if (ContextCompat.checkSelfPermission(this.applicationContext,
                                android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    startActivity(Intent(Intent.ACTION_CALL, Uri.parse("tel:5550100000")))
                } else {
                    Toast.makeText(this, "Activa los permisos para realizar llamadas", Toast.LENGTH_LONG).show()
                    ActivityCompat.requestPermissions(this,
                            arrayOf(android.Manifest.permission.CALL_PHONE), 1);
                }
            }
            R.id.mBReinciar ->{
                sendCommand(4, "")
            }
        }
    }

    /**
     * Requires TalriLixApplication.credentials and cuenta to be set, since each !! throws on null.
     * The MAC check comes after the request is filled, so an empty cmaddrs shows a message and
     * returns before the loader or any network call.
     */
    fun sendCommand(command: Int, value: String) {
        val intrawayUpdateInfo = IntrawayUpdateInfo()
        intrawayUpdateInfo.user = TalriLixApplication.credentials!!.user
        intrawayUpdateInfo.secret = TalriLixApplication.credentials!!.secret
        intrawayUpdateInfo.account = TalriLixApplication.cuenta!!.cvNumberAccount
        intrawayUpdateInfo.action = command.toString()
        intrawayUpdateInfo.value = value
        intrawayUpdateInfo.mac = TalriLixApplication.cuenta!!.dexter.cmaddrs
        if (TalriLixApplication.cuenta!!.dexter.cmaddrs.isEmpty()) {
            showMessage(0, "Lo sentimos no pudimos realizar esta acción.", false)
            return
        }
        showLoader()
        // subscribeOn moves the request off the main thread, while observeOn delivers both
        // consumers on the main thread so they can update the UI.
        TalriLixApiService.create()?.updateCm(intrawayUpdateInfo)?.observeOn(AndroidSchedulers.mainThread())?.subscribeOn(Schedulers.io())?.subscribe(Consumer {
            closeLoader()
            try {
                // Success needs both error and error_description empty; text in either one shows
                // the unavailable message instead.
                if (it.error.isEmpty() && it.error_description.isEmpty()) {
                    showMessage(0, "El comando se aplico de manera correcta", false)
                    return@Consumer
                }
                showMessage(0, "Servicio no disponible, intente más tarde.", false)
            } catch (e: Exception) {
            }
        }, Consumer {
            // Any stream error is reported to the user as a connectivity problem.
            try {
                closeLoader()
                showMessage(0, "Revisa tu conexión a internet", false)
            } catch (e: Exception) {
            }
        })

    }
}
