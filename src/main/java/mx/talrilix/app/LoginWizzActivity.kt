/*
 * Signs a user in with an email-style user and a secret, then stores the account locally and opens
 * MainContainer. login validates the two fields and calls WizzWebService, whose delegate callbacks
 * come back to this activity. didFInish stores the returned token and passes freshly read
 * credentials to call, which authenticates through TalriLixApiService on an io thread and handles
 * the result on the main thread. A successful result replaces the saved account, credentials and
 * modem rows and publishes them through TalriLixApplication. An error reply shows its description,
 * and code "010" also opens a dialog whose button leads to a store page.
 */
package mx.talrilix.app

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import com.activeandroid.Model
import com.activeandroid.query.Delete
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Timer
import java.util.TimerTask
import mx.talrilix.app.Database.POJO.Token
import mx.talrilix.app.Database.ViewModel.ModemInfoView
import mx.talrilix.app.Database.ViewModel.TokenView
import mx.talrilix.app.Dialogs.DialogIzziClient
import mx.talrilix.app.Dialogs.DidClickCustomDialog
import mx.talrilix.model.DexterModemInfo
import mx.talrilix.model.MyAccount
import mx.talrilix.model.WizzCredentials
import mx.talrilix.model.WizzResponse
import mx.talrilix.service.Volley.WebResponseDelegate
import mx.talrilix.service.Volley.WizzWebService
import mx.talrilix.service.TalriLixApiService
import mx.talrilix.util.Util

class LoginWizzActivity : WizzActivity(), View.OnClickListener, WebResponseDelegate, DidClickCustomDialog {


    var tokenView: TokenView? = null
    lateinit var webService: WizzWebService
    var dialogIzziClient: DialogIzziClient? = null

    /**
     * Request code sent with the location permission request in enableMyLocationIfPermitted.
     */
    private val LOCATION_PERMISSION_REQUEST_CODE = 1

    var modemInfoView: ModemInfoView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_wizz)
        val animFade = AnimationUtils.loadAnimation(this, R.anim.bounce)

        modemInfoView = ViewModelProviders.of(this).get(ModemInfoView::class.java)
        val cv = findViewById<CardView>(R.id.cardView)
        cv.startAnimation(animFade)

        Timer().schedule(object : TimerTask() {
            override fun run() {
            }
        }, 500)

        findViewById<Button>(R.id.bOlvidePass).setOnClickListener(this)
        findViewById<TextView>(R.id.textRegitra).setOnClickListener(this)

        tokenView = ViewModelProviders.of(this).get(TokenView::class.java)
        webService = WizzWebService(this)
        webService.setmDelegate(this)
    }

    /**
     * Both fields are read trimmed, and nothing is sent when validate fails; the loader shown here
     * is closed by call's handlers or by didFinishWithError.
     */
    fun login() {
        var credentials = WizzCredentials()
        credentials.user = findViewById<EditText>(R.id.edUser).text?.toString()?.trim()
        credentials.secret = findViewById<EditText>(R.id.editpass).text?.toString()?.trim()

        if (validate(credentials)) {

            showLoader()
            webService.login(credentials.user, credentials.secret)
            // Location permission is asked for right after the request is sent;
            // enableMyLocationIfPermitted swallows any exception, so login carries on.
            enableMyLocationIfPermitted()
        }
    }


    private fun enableMyLocationIfPermitted() {
        try {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION), LOCATION_PERMISSION_REQUEST_CODE)
            }

        } catch (e: Exception) {

        }
    }

    /**
     * RegistroActivity.shouldGoToOlvidePassword is a shared static flag; it is cleared before
     * RecoverWizzActivity starts, so coming back to this screen does not open it again.
     */
    override fun onResume() {
        super.onResume()
        if (RegistroActivity.shouldGoToOlvidePassword) {
            RegistroActivity.shouldGoToOlvidePassword = false
            startActivity(Intent(this, RecoverWizzActivity::class.java))
        }
    }

    /**
     * Authenticates the credentials, and the whole Rx chain is skipped when the factory or the
     * call returns null. Network work runs on Schedulers.io and both handlers run on the main
     * thread, so they can touch views and start activities.
     */
    fun call(credentials: WizzCredentials?) {
        TalriLixApiService.Factory.create()?.authenticateUser(credentials)?.observeOn(
                AndroidSchedulers.mainThread()
        )?.subscribeOn(
                Schedulers.io()
        )?.subscribe(
                { response ->
                    closeLoader()
                    // Either a non-empty error code or a non-empty description counts as a
                    // failure, even if response.response is set.
                    if (response.error.isNotEmpty() || response.error_description.isNotEmpty()) {
                        showMessage(0, response.error_description, false)

                        Log.d("wizz", "response code: " + response.error)
                        // Only code "010" opens DialogIzziClient; its delegate is this activity,
                        // so its button lands in didSelectDialogButton.
                        if (response.error == "010") {
                            dialogIzziClient = DialogIzziClient()
                            dialogIzziClient!!.show(supportFragmentManager, "")
                            dialogIzziClient!!.delegate = this

                        }
                    } else {
                        // Clears the previous session's MyAccount, WizzCredentials and
                        // DexterModemInfo rows before the new ones are saved, so old data is not
                        // left beside them.
                        Delete().from(MyAccount::class.java).execute<Model>()
                        Delete().from(WizzCredentials::class.java).execute<Model>()
                        Delete().from(DexterModemInfo::class.java).execute<Model>()
                        credentials?.save()

                        // Copies the first izziPhone entry into telefonoPrincipal; an empty list
                        // throws, which is caught and printed, and telefonoPrincipal stays as it
                        // was.
                        try {
                            (response.response as MyAccount).telefonoPrincipal = (response.response as MyAccount).izziPhone.get(0)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        Log.d("APP", "Pinchi loginn " + response.response)
                        // The dexter modem data is saved only when isDisplayWifi is true.
                        if (response.response?.isDisplayWifi!!) response.response!!.dexter.save()

                        Log.d("APP", "Pinchi loginn guarda we " + response.response!!.save())
                        // Publishes the account and credentials as static values in
                        // TalriLixApplication for the screens that follow.
                        TalriLixApplication.cuenta = response.response
                        TalriLixApplication.credentials = credentials

                        // Finishing this activity keeps the login form out of the back stack
                        // behind MainContainer.
                        finish()
                        startActivity(Intent(this, MainContainer::class.java))
                    }

                },
                { e ->
                    showMessage(0, "Servicio no disponible, intente más tarde", false)
                    closeLoader()
                }
        )
    }

    /**
     * Checks the user first, then the secret, and stops at the first failure, so at most one field
     * shows an error per attempt. For example, a user rejected by Util.validateEmail together with
     * an empty secret marks only edUser.
     */
    fun validate(credentials: WizzCredentials?): Boolean {

        if (!Util.validateEmail(credentials?.user)) {
            findViewById<EditText>(R.id.edUser).error = Html.fromHtml("<font color='red'>El usuario debe de estar en formato de correo electrónico</font>")
            return false
        }

        if (!Util.validateNoEmpty(credentials?.secret)) {
            findViewById<EditText>(R.id.editpass).error = Html.fromHtml("<font color='red'>El campo es obligatorio</font>")
            return false
        }

        return true
    }

    fun clickIniciarSesion(view: View) {
        Log.i("wizz", "click Iniciar Sesion")
        login()
    }

    /**
     * Both routes only open another screen; any other view id is ignored.
     */
    override fun onClick(p0: View?) {
        if (p0?.id == R.id.bOlvidePass) {
            startActivity(Intent(this, RecoverWizzActivity::class.java))
        } else if (p0?.id == R.id.textRegitra) {
            startActivity(Intent(this, RegistroActivity::class.java))
        }
    }

    /**
     * Success callback of WizzWebService: response must be a JSON String holding a Token, or the
     * cast or the parse throws. The credentials are read from the fields again rather than reused
     * from login, so edits made during the request are what call receives.
     */
    override fun didFInish(response: Any?, code: Any?) {

        val gson = Gson()
        val token: Token = gson.fromJson(response as String, Token::class.java)

        tokenView?.insertarToken(token)

        var credentials = WizzCredentials()

        credentials.user = findViewById<EditText>(R.id.edUser).text?.toString()?.trim()
        credentials.secret = findViewById<EditText>(R.id.editpass).text?.toString()?.trim()
        call(credentials)
    }

    /**
     * Any web service failure closes the loader and shows the same credentials-mismatch toast,
     * whatever the code.
     */
    override fun didFinishWithError(endpoint: Any?, response: Any?, code: Int) {
        closeLoader()
        Toast.makeText(this, "Las credenciales no coinciden", Toast.LENGTH_LONG).show()
        val gson = Gson()

        val wizzResponse: WizzResponse<*> = gson.fromJson(response as String, WizzResponse::class.java)

        Log.i("wizz", "login code response: " + response)
    }

    /**
     * Tries the store app URI first; when no activity handles it, the ActivityNotFoundException
     * branch opens the web store page instead. code and response are not used.
     */
    override fun didSelectDialogButton(code: Int, response: Any?) {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=telecom.televisa.com.izzi")))
        } catch (anfe: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=telecom.televisa.com.izzi")))
        }
    }
}
