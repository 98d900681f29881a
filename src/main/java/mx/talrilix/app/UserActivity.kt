/*
 * On creation the activity calls authenticateUser with TalriLixApplication.credentials on an IO
 * thread and handles the result on the main thread. A response with both error fields empty leads
 * to init; an error response or a failed call closes the screen and opens LoginActivity. init
 * reads the shared account into the labels and the Wi-Fi and TV sections, then makes a second call
 * for the Base64 profile photo. onResume also calls init, so the views are filled first from
 * whatever account the application already holds, and again when the login reply arrives.
 */
package mx.talrilix.app

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.activeandroid.query.Delete
import com.mikhaellopez.circularimageview.CircularImageView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Locale
import mx.talrilix.model.DexterModemInfo
import mx.talrilix.model.MyAccount
import mx.talrilix.model.UserRequestInfo
import mx.talrilix.service.TalriLixApiService

/**
 * Account screen: re-authenticates with the stored credentials, replaces the locally saved
 * account, then fills the views from TalriLixApplication.cuenta.
 */
class UserActivity : WizzActivity() {

    /**
     * Set at the start of each init call; the name, account, balance, due-date and invoice-month
     * labels are read from it.
     */
    var user: MyAccount? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user)

        // When create returns null, no login request is made and only onResume fills the views.
        val authenticationService = TalriLixApiService.Factory.create()
        if (authenticationService != null) {
            authenticationService.authenticateUser(TalriLixApplication.credentials)
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribeOn(Schedulers.io())
                    ?.subscribe({ response ->
                        if (response.error.isEmpty() && response.error_description.isEmpty()) {
                            // Both tables are cleared before the save below, so afterwards only
                            // the freshly returned account is stored; reversing the order would
                            // delete the new row.
                            Delete().from(MyAccount::class.java).execute()
                            Delete().from(DexterModemInfo::class.java).execute()
                            response.response.save()
                            // Modem info is stored only for accounts with Wi-Fi display, so
                            // otherwise DexterModemInfo stays empty after the delete above.
                            if (response.response.isDisplayWifi) {
                                response.response.dexter.save()
                            }
                            // This is assigned before init because init reads the account from
                            // TalriLixApplication.cuenta, not from the response.
                            TalriLixApplication.cuenta = response.response!!
                            init()
                        } else {
                            // A non-empty error or error_description counts as a rejected login;
                            // the throwable handler below does the same for a failed call.
                            finish()
                            startActivity(Intent(this@UserActivity, LoginActivity::class.java))
                        }
                    },
                            { throwable ->
                                finish()
                                startActivity(Intent(this@UserActivity, LoginActivity::class.java))
                            })
        }
    }

    fun init() {
        user = TalriLixApplication.cuenta
        // finish only schedules the close; the method does not return here, so the lines below
        // still run.
        if (user == null) {
            finish()
            startActivity(Intent(this@UserActivity, LoginActivity::class.java))
        }
        findViewById<TextView>(R.id.name).text = user?.cvNameAccount
        findViewById<TextView>(R.id.cuenta).text = user?.cvNumberAccount
        findViewById<TextView>(R.id.textItemValor).text = "$ " + user?.cvLastBalance
        findViewById<TextView>(R.id.textValor2).text = user?.fechaVencimiento

        // fechaFactura is read as day-month-year. An input whose month part is 03 is formatted as
        // the Mexican Spanish month name "marzo", uppercased, giving "Pagar mes de MARZO".
        val formatini = SimpleDateFormat("dd-MM-yyyy")
        val formatMesLOcale = SimpleDateFormat("MMMM", Locale("es", "MX"))

        findViewById<TextView>(R.id.textTitulo).text = "Pagar mes de " + formatMesLOcale.format(formatini.parse(user?.fechaFactura)).toUpperCase(Locale("es", "MX"))

        // Carries the stored user and secret together with the account number; it is the body of
        // the photo request below.
        var infoUsuario = UserRequestInfo()
        val credentials = TalriLixApplication.credentials
        infoUsuario.secret = credentials?.secret
        infoUsuario.user = credentials?.user
        infoUsuario.account = TalriLixApplication.cuenta?.cvNumberAccount

        val cuenta: MyAccount? = TalriLixApplication.cuenta
        // The rgm block is shown only when an account exists and has Wi-Fi display on; it then
        // lists the network name, its password and the connected peers from dexter.
        if (cuenta != null && cuenta.isDisplayWifi) {
            findViewById<LinearLayout>(R.id.rgm).visibility = View.VISIBLE
            val dexter = cuenta.dexter
            findViewById<TextView>(R.id.ssid).text = dexter?.wifiName
            findViewById<TextView>(R.id.password).text = dexter?.wifiPass
            findViewById<TextView>(R.id.devices).text = dexter?.wifiPeers
        } else {
            findViewById<LinearLayout>(R.id.rgm).visibility = View.GONE
        }
        if (cuenta != null && cuenta.isDisplayTV) {
            findViewById<TextView>(R.id.equiposvideo).text = cuenta.noEquiposVideo
        } else {
            findViewById<LinearLayout>(R.id.video).visibility = View.GONE
        }
        findViewById<TextView>(R.id.nombrepaquete).text = cuenta?.nombreComercial

        var authenticationServiceImageModem = TalriLixApiService.Factory.create()
        if (authenticationServiceImageModem != null) {
            // Only the success path is handled: an error response leaves the image as it was, and
            // a failed call is ignored by the empty handler.
            authenticationServiceImageModem.getUserImage(infoUsuario)?.observeOn(AndroidSchedulers.mainThread())?.subscribeOn(Schedulers.io())?.subscribe({ response ->
                if (response.error.isEmpty() && response.error_description.isEmpty()) {
                    try {
                        // the profile photo arrives Base64-encoded
                        val imageBytes = Base64.decode(response.response.photo, Base64.DEFAULT)
                        // decodeByteArray returns null when the bytes are not a decodable image,
                        // which leaves the view with no bitmap.
                        val decodedByte = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
                        findViewById<CircularImageView>(R.id.imageModem).setImageBitmap(decodedByte)

                    } catch (e: Exception) {
                        // Bad Base64 makes decode throw; the exception is only printed and the
                        // screen stays as it is.
                        e.printStackTrace()
                    }
                }
            },
                    {
                    })
        }

    }

    override fun onResume() {
        super.onResume()
        try {
            // Any exception init throws here is discarded, so the views keep whatever was set
            // before it was thrown.
            init();
        } catch (e: Exception) {

        }

    }

    /**
     * Takes a View so it fits the click-handler signature; this screen stays on the back stack, as
     * it does for config and RGM.
     */
    fun goToPayments(view: View) {
        startActivity(Intent(this@UserActivity, PaymentsActivity::class.java))
    }

    fun goToConfig(view: View) {
        startActivity(Intent(this@UserActivity, ConfigActivity::class.java))
    }

    fun goToRgm(v: View) {
        startActivity(Intent(this@UserActivity, RGMActivity::class.java))
    }

    /**
     * This screen is closed first, so Back from the branch list does not return here; goToHelp
     * does the same.
     */
    fun goToSucursal(view: View) {
        finish()
        startActivity(Intent(this@UserActivity, SucursalesActivity::class.java))
    }

    /**
     * Only closes this screen, returning to the one beneath it.
     */
    fun goToEdo(view: View) {
        finish()
    }

    fun goToHelp(view: View) {
        finish()
        startActivity(Intent(this@UserActivity, AyudaActivity::class.java))
    }
}
