/*
 * Lets a user ask for password recovery by contract number. A click on the send button reads the
 * account field, and sendRequest checks that the value is eight characters that parse as an Int.
 * It then posts the value as "noContrato" to the OLVIDEPASSWORD endpoint through WizzWebService.
 * The service answers through the WebResponseDelegate callbacks, which close the loader and show
 * the server's message or error as a toast. onCreate has to run before any click, because it
 * assigns webService and makes this activity its delegate.
 */
package mx.talrilix.app

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import mx.talrilix.model.GenericError
import mx.talrilix.model.MobileResponse
import mx.talrilix.service.Volley.WebResponseDelegate
import mx.talrilix.service.Volley.WizzWebService
import org.json.JSONObject

class RecoverWizzActivity : WizzActivity() ,View.OnClickListener, WebResponseDelegate{
    lateinit var webService: WizzWebService

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recover_wizz)
        webService = WizzWebService(this)
        // Without this delegate, didFInish and didFinishWithError would never reach this activity.
        webService.mDelegate = this
        //bEnviarEmail
        findViewById<Button>(R.id.bEnviarEmail).setOnClickListener(this)
        findViewById<Button>(R.id.bEnviarEmail).setOnClickListener(this)

    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.bEnviarEmail -> sendRequest(2,findViewById<EditText>(R.id.edNumeroCuenta).text.toString())
            R.id.bEnviarEmail ->  sendRequest(1,findViewById<EditText>(R.id.edNumeroCuenta).text.toString())
        }
    }

    private fun sendRequest(type: Int, account: String)
    {
        if(this.validateAccount(account) == false)
        {
            this.showMessage(0, "El número de cuenta no esta en el formato correcto",false)
            return;
        }


        val obj = JSONObject()
        obj.put("noContrato", account);

        // The request is asynchronous, and its outcome arrives later in didFInish or
        // didFinishWithError.
        this.webService.performRequest(WizzWebService.Endpoint.OLVIDEPASSWORD, obj, String::class.java, "", false, null)
    }
    /**
     * Needs both a successful Integer.parseInt and a length of exactly 8: "12345678" passes,
     * "1234567" fails on length, and "12ab5678" fails because parseInt throws.
     */
    private fun validateAccount(account: String): Boolean {
        var res = false;
        try {
            Integer.parseInt(account)
            if(account.length == 8)
            {
                res = true;
            }
        }
        catch(excep: Exception)
        {
            res = false;
        }

        return res;
    }

    override fun didFInish(response: Any?, code: Any?) {
        this.closeLoader();

        // If the response is not a MobileResponse, the safe cast yields null, so the toast gets a
        // null message.
        var mobileResponse = response as? MobileResponse<*>;
        Toast.makeText(this,mobileResponse?.message,Toast.LENGTH_LONG).show()
    }

    override fun didFinishWithError(endpoint: Any?, response: Any?, code: Int) {
        this.closeLoader();
        // Code 10 does not return early, so a GenericError response still shows a second toast
        // after this one.
        if(code == 10)
        {
            Toast.makeText(this,"Revisa tu conexión a internet",Toast.LENGTH_LONG).show()
        }

        var e = response as? GenericError;
        if(e !== null)
        {
            Toast.makeText(this,e.message,Toast.LENGTH_LONG).show()
        }
    }
}
