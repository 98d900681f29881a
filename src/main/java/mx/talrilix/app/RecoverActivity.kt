/*
 * Lets a user ask for a password reset by account number, by SMS or by email. Both buttons read
 * the same user field and go through sendRequest, which checks the account format, sends a
 * RecoverRequest and then only hides the loader when the call ends, whatever the result.
 */
package mx.talrilix.app

import android.os.Bundle
import android.view.View
import android.widget.EditText
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import mx.talrilix.model.RecoverRequest
import mx.talrilix.service.TalriLixApiService

class RecoverActivity : WizzActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recover)
    }

    fun recoverSMS(view: View) {
        val user = findViewById<EditText>(R.id.user)
        sendRequest(1, user.text.toString())
    }

    fun recoverEmail(view: View) {
        val user = findViewById<EditText>(R.id.user)
        sendRequest(2, user.text.toString())
    }

    /**
     * recoverSMS passes 1 and recoverEmail passes 2; type 1 sets phone to "Y" and any other type
     * sends it empty.
     */
    private fun sendRequest(type: Int, account: String) {

        if (!validateAccount(account)) {
            showMessage(0, "El número de cuenta no esta en el formato correcto", false)
            return
        }

        val request = RecoverRequest()
        request.account = account
        if (type == 1) {
            request.phone = "Y"
        } else {
            request.phone = ""
        }
        showLoader()
        TalriLixApiService.Factory.create()
                ?.resetPassword(request)
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribeOn(Schedulers.io())
                ?.subscribe(
                        { response ->
                            closeLoader()
                        },
                        {
                            closeLoader()
                        }
                )

    }

    /**
     * Accepts only text that Integer.parseInt reads and that is exactly 8 characters long:
     * "12345678" passes, "1234567" fails the length check and "1234abcd" throws and fails.
     */
    private fun validateAccount(account: String): Boolean {
        try {
            Integer.parseInt(account)
            if (account.length != 8) return false
        } catch (e: Exception) {
            return false
        }
        return true
    }
}
