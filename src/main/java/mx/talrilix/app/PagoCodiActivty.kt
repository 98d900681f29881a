/*
 * Charges a phone number through CoDi and waits for the outcome. The send button posts a push
 * request, and the push response supplies idRequest for pollEstatusTask, which queries the status
 * endpoint on the main looper. Both requests answer through didFInish. It starts polling after the
 * push, then stops it and shows a result dialog once the status message contains an approval or
 * denial text. Polling also stops in onPause, and any click on the dialog finishes the activity.
 */
package mx.talrilix.app

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton

import mx.talrilix.app.Dialogs.DialogAyudaPagos
import mx.talrilix.app.Dialogs.WizzDIalog
import mx.talrilix.model.GenericError
import mx.talrilix.model.MobileResponse
import mx.talrilix.model.MyAccount
import mx.talrilix.model.codiResponse.CodiEstatus
import mx.talrilix.model.codiResponse.CodiPushResponse
import mx.talrilix.service.Volley.WebResponseDelegate
import mx.talrilix.service.Volley.WizzWebService

import org.json.JSONObject

class PagoCodiActivty : WizzActivity(), WebResponseDelegate, DialogAyudaPagos.DidClickDialogDelegate {

    lateinit var webService: WizzWebService
    var user: MyAccount? = null
    lateinit var mainHandler: Handler
    /**
     * Empty until a push response arrives; each status query sends whatever value it holds at that
     * moment.
     */
    var idRequest: String = ""
    lateinit var dialogWizz: WizzDIalog

    // Polls the CoDi charge status every 6 seconds until it is stopped
    private val pollEstatusTask = object : Runnable {
        override fun run() {
            val paramsEstatus = JSONObject()

            // Reread on each tick so the query uses the account the application currently holds.
            user = TalriLixApplication.cuenta
            paramsEstatus.put("numeroCuenta", user?.cvNumberAccount)
            paramsEstatus.put("idRequest", idRequest)
            webService.performRequest(WizzWebService.Endpoint.CODI_ESTATUS, paramsEstatus, CodiEstatus::class.java, "", false, null)

            // Reschedules itself whatever the request returns, so only removeCallbacks on
            // mainHandler ends the loop.
            mainHandler.postDelayed(this, 6000)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        user = TalriLixApplication.cuenta
        val _credentials = TalriLixApplication.credentials
        val numCuenta = user?.cvNumberAccount

        webService = WizzWebService(this)
        webService.setmDelegate(this)
        setContentView(R.layout.activity_pago_codi_activty)
        mainHandler = Handler(Looper.getMainLooper())

        findViewById<AppCompatButton>(R.id.sendPushCodi).setOnClickListener {
            val telefono = findViewById<EditText>(R.id.editCodiNumber).text

            val jsonCobrar = JSONObject()
            jsonCobrar.put("telefono", telefono)
            jsonCobrar.put("monto", 1)
            jsonCobrar.put("cuenta", numCuenta)
            // Both non-null assertions throw if the application has no account or credentials
            // loaded.
            jsonCobrar.put("correo", user!!.cvMailAddres)
            jsonCobrar.put("contrasena", _credentials!!.secret)


            webService.performRequest(WizzWebService.Endpoint.PUSHCODIPAGO, jsonCobrar, CodiPushResponse::class.java, "", false, null)
        }
    }

    override fun onPause() {
        super.onPause()
        // Nothing posts the task again on resume, so a pending charge is no longer checked after
        // the screen returns.
        mainHandler.removeCallbacks(pollEstatusTask)
    }

    override fun didFinishWithError(endpoint: Any?, error: Any?, code: Int) {
        // Only GenericError produces a message; errors of any other type are ignored.
        when (error) {
            is GenericError ->
                Toast.makeText(this, error.message, Toast.LENGTH_SHORT).show()
        }
    }

    override fun didFInish(response: Any?, code: Any?) {
        // Treats the second argument as the endpoint; a value of another type makes this cast
        // throw.
        val endpoint = code as WizzWebService.Endpoint

        if (endpoint == WizzWebService.Endpoint.PUSHCODIPAGO) {
            Toast.makeText(this, "Se a enviado la notificación correctamente", Toast.LENGTH_LONG).show()
            val mobileCodi = response as MobileResponse<CodiPushResponse>
            idRequest = mobileCodi.response.idRequest
            // post runs the first status query at once; later ones follow every 6000 ms.
            mainHandler.post(pollEstatusTask)
        }

        if (endpoint == WizzWebService.Endpoint.CODI_ESTATUS) {
            val mobileEstatus = response as MobileResponse<CodiEstatus>
            // Matched by substring: approval and denial texts both stop polling, and any other
            // message leaves it running.
            if ((mobileEstatus.response as CodiEstatus).message.contains("Cobro aprobado")) {
                mainHandler.removeCallbacks(pollEstatusTask)

                dialogWizz = WizzDIalog.newInstance("Pago exitoso")
                dialogWizz.delegate = this
                dialogWizz.show(supportFragmentManager, "")
            }

            if ((mobileEstatus.response as CodiEstatus).message.contains("Cobro denegado")) {
                mainHandler.removeCallbacks(pollEstatusTask)

                dialogWizz = WizzDIalog.newInstance("Pago rechazado")
                dialogWizz.delegate = this
                dialogWizz.show(supportFragmentManager, "")
            }

            // A generated but not yet settled charge only shows its status, and polling continues.
            if ((mobileEstatus.response as CodiEstatus).message.contains("Cobro generado"))
                Toast.makeText(this, (mobileEstatus.response as CodiEstatus).status, Toast.LENGTH_SHORT).show()
        }
    }

    override fun didClickDialog(action: Int) {
        // Any action value dismisses the dialog and closes the activity.
        dialogWizz.dismiss()

        finish()
    }
}
