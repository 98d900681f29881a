/*
 * Shows the authorization code passed in the "auth" extra, and on request authenticates again with
 * the stored credentials. The call runs on the io scheduler and its results are handled on the
 * main thread. A successful response replaces the locally stored account and opens UserActivity,
 * while failures show a message.
 */
package mx.talrilix.app

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.activeandroid.Model
import com.activeandroid.query.Delete

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import mx.talrilix.model.MyAccount
import mx.talrilix.service.TalriLixApiService

class PaymentOkActivity : WizzActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_ok)

        findViewById<TextView>(R.id.auth).text = intent.getStringExtra("auth")
    }

    fun toMyAccount(view: View) {
        showLoader()
        val talriLixAPiService = TalriLixApiService.Factory.create()

        // If the factory returns null, no request is made and the loader stays visible.
        talriLixAPiService?.authenticateUser(TalriLixApplication.credentials)
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribeOn(Schedulers.io())
                ?.subscribe(
                        { response ->
                            try {
                                closeLoader()
                                // Proceeds only when both error and error_description are empty;
                                // otherwise error_description is shown.
                                if (!response.error.isNotEmpty() && !response.error_description.isNotEmpty()) {
                                    // Clears every stored MyAccount row before saving, so only the
                                    // fresh account remains in the table.
                                    Delete().from(MyAccount::class.java).execute<Model>()
                                    (response.response as MyAccount).save()
                                    TalriLixApplication.cuenta = (response.response as MyAccount)
                                    finish()
                                    val userIntent = Intent(this, UserActivity::class.java)
                                    startActivity(userIntent)
                                } else
                                    showMessage(0, response.error_description, false)

                            } catch (e: Exception) {

                            }
                        },
                        { error ->
                            showMessage(0, "No Internet", false)
                            // Exceptions from closeLoader are swallowed here, as is anything
                            // thrown in the success path.
                            try {
                                closeLoader()
                            } catch (e: Exception) {
                            }
                        }
                )
    }
}
