/*
 * Signs a user in: login reads and trims the two fields, validate checks them, and call sends them
 * to the API. On success it wipes the stored MyAccount, WizzCredentials and DexterModemInfo rows,
 * saves the new credentials and account (plus its dexter data when isDisplayWifi is set), puts
 * both into TalriLixApplication and opens UserMainActivity. Failures show the server's description
 * or a no-connection message and leave the user on this screen.
 */
package mx.talrilix.app

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.EditText
import com.activeandroid.query.Delete
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import mx.talrilix.model.DexterModemInfo
import mx.talrilix.model.MyAccount
import mx.talrilix.model.WizzCredentials
import mx.talrilix.service.TalriLixApiService
import mx.talrilix.util.Util

class LoginActivity : WizzActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_login)

    }

    fun login(view : View?){
        var credentials : WizzCredentials = WizzCredentials()

        // Values are trimmed, so spaces around the email or password are not sent.
        credentials.setUser(findViewById<EditText>(R.id.user).text?.toString()?.trim())
        credentials.setSecret(findViewById<EditText>(R.id.password).text?.toString()?.trim())

        // Nothing is sent unless both checks pass.
        if(validate(credentials)){
            call(credentials)
        }
    }

    fun call(credentials: WizzCredentials?){

        showLoader()

        val call = TalriLixApiService.Factory.create()?.authenticateUser(credentials)

        call?.observeOn(AndroidSchedulers.mainThread())?.subscribeOn(Schedulers.io())?.subscribe(
                { data ->

                    closeLoader()

                    if(data.getResponse() != null){
                        Log.d("APP", data.getResponse().toString())
                    }

                    // Success needs both error fields empty; any text in either leads to the
                    // message branch.
                    if (data.getError().length <= 0 && data.getError_description().length <= 0) {

                        // Old rows are deleted before saving, so afterwards the stored account and
                        // credentials are only those of the user who just signed in.
                        Delete().from(MyAccount::class.java).execute<MyAccount>()
                        Delete().from(WizzCredentials::class.java).execute<WizzCredentials>()
                        Delete().from(DexterModemInfo::class.java).execute<DexterModemInfo>()
                        credentials?.save()
                        data.getResponse().save()

                        // Modem info is saved only when the account reports isDisplayWifi;
                        // otherwise no DexterModemInfo row is left after the delete.
                        if(data.getResponse().isDisplayWifi){
                            data.getResponse().dexter.save()
                        }

                        // Other screens such as ListaPagos read these two fields to build their
                        // requests.
                        TalriLixApplication.cuenta = data.getResponse()
                        TalriLixApplication.credentials = credentials

                        // Finishing removes the login screen from the back stack, so going back
                        // from UserMainActivity does not return here.
                        finish()
                        startActivity(Intent(this, UserMainActivity::class.java))

                    } else {
                        showMessage(0, data.getError_description(), false)
                        Log.d("Codigo response: ", data.getError())
                    }

                },{ error ->
                    showMessage( 0 ,"No Internet", false)
                    closeLoader()
                }
        )
    }

    fun validate(credentials: WizzCredentials?) : Boolean {

        // The first failing check puts an inline error on its field and returns, so at most one
        // field shows an error per attempt; the email format is checked before the password.
        if(!Util.validateEmail(credentials?.getUser())){
            findViewById<EditText>(R.id.user).setError(Html.fromHtml("<font color='red'>El usuario debe de estar en formato de correo electrónico</font>"))
            return false
        }

        if(!Util.validateNoEmpty(credentials?.getSecret())){
            findViewById<EditText>(R.id.password).setError(Html.fromHtml("<font color='red'>El campo es obligatorio</font>"))
            return false
        }

        return true

    }

    fun recover(view: View){
        startActivity(Intent(this, RecoverActivity::class.java))
    }

}
