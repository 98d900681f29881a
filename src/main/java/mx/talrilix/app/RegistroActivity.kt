/*
 * Registers a new account. onClick runs validaDatos and, if every check passes, sends postal code,
 * email, contract number and password as JSON to the REGISTRO endpoint while a loader is shown.
 * Both web-service callbacks close the loader. A success shows the server message. An error with
 * code "103" opens a WizzDIalog with the server text and sets the companion flag
 * shouldGoToOlvidePassword, and any click on that dialog finishes this activity. The flag lives in
 * the companion object, so it outlives this instance, and this file only ever sets it to true.
 */
package mx.talrilix.app

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import mx.talrilix.app.Dialogs.DialogAyudaPagos
import mx.talrilix.app.Dialogs.WizzDIalog
import mx.talrilix.model.GenericError
import mx.talrilix.model.MobileResponse
import mx.talrilix.service.Volley.WebResponseDelegate
import mx.talrilix.service.Volley.WizzWebService
import mx.talrilix.util.Util
import org.json.JSONObject

class RegistroActivity : WizzActivity(), View.OnClickListener, WebResponseDelegate, DialogAyudaPagos.DidClickDialogDelegate {

    lateinit var webService : WizzWebService
    lateinit var wizzDialog: WizzDIalog;

    companion object{
        /**
         * Static across all instances for the life of the process; this file sets it to true on
         * error "103" and never clears it.
         */
        var shouldGoToOlvidePassword = false;
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_registro)
        webService = WizzWebService(this)
        webService.mDelegate = this


        // This is the only view given this listener, so every onClick call is a tap on bRegistra.
        findViewById<Button>(R.id.bRegistra).setOnClickListener(this);
    }

    override fun onClick(v: View?) {
        if(this.validaDatos() == true)
        {

            val obj = JSONObject()
            val cpostal = findViewById<EditText>(R.id.textCodigoPostal).text.toString()
            val contrato = findViewById<EditText>(R.id.textNumeroContrato).text.toString()
            val email = findViewById<EditText>(R.id.textEmail).text.toString()
            val password = findViewById<EditText>(R.id.textPassword).text.toString()

            obj.put("cp",cpostal)
            obj.put("email",email)
            obj.put("noContrato",contrato)
            // The confirmation fields are not sent; they exist only for the match checks in
            // validaDatos.
            obj.put("password",password)

            // The loader goes up before the request, and whichever callback fires takes it down.
            this.showLoader()
            webService.performRequest(WizzWebService.Endpoint.REGISTRO,obj, String::class.java, "",false, null)
        }
    }

    override fun didFInish(response: Any?, code: Any?) {
        this.closeLoader();

        var mobileResponse = response as? MobileResponse<*>;
        Toast.makeText(this,mobileResponse?.message,Toast.LENGTH_LONG).show()
    }

    override fun didFinishWithError(endpoint: Any?, response: Any?, code: Int) {
        this.closeLoader();
        if(code == 10)
        {
            Toast.makeText(this,"Revisa tu conexión a internet",Toast.LENGTH_LONG).show()
        }

        var e = response as? GenericError;
        // The error code is compared as the string "103", not as a number.
        if(e != null && e.code == "103")
        {
            wizzDialog = WizzDIalog.newInstance(e.message);
            // With the delegate set, a click in the dialog reaches didClickDialog, which finishes
            // the activity.
            wizzDialog.delegate = this;
            wizzDialog.show(supportFragmentManager,"");
            shouldGoToOlvidePassword = true;
        }else{
            // This branch also runs when the response is not a GenericError; e is then null and
            // the toast text is null.
            Toast.makeText(this,e?.message,Toast.LENGTH_LONG).show()
        }
    }


    fun validaDatos(): Boolean
    {
        val cpostal = findViewById<EditText>(R.id.textCodigoPostal).text.toString()
        val contrato = findViewById<EditText>(R.id.textNumeroContrato).text.toString()
        val email = findViewById<EditText>(R.id.textEmail).text.toString()
        val confirmaemail = findViewById<EditText>(R.id.textConfirmaEmail).text.toString()
        val password = findViewById<EditText>(R.id.textPassword).text.toString()
        val confirmapassword = findViewById<EditText>(R.id.textConfirmaPassword).text.toString()


        // Postal code and email only fail when empty, so text made only of spaces gets through,
        // while contract and passwords use isBlank. An empty email confirmation is caught later by
        // the match check whenever the email is filled.
        val faltanDatos = cpostal.length == 0 || contrato.isBlank() || email.length == 0 || password.isBlank() || confirmapassword.isBlank()
        if(faltanDatos )
        {
            Toast.makeText(this,"Debes de llenar todos los datos", Toast.LENGTH_LONG).show()
            return false
        }
        if(email != confirmaemail)
        {
            Toast.makeText(this,"El correo no coincide", Toast.LENGTH_LONG).show()
            return false
        }
        if(password != confirmapassword)
        {
            Toast.makeText(this,"El password no coincide", Toast.LENGTH_LONG).show()
            return false
        }
        if(Util.validateEmail(email) == false){
            Toast.makeText(
                this,
                "El correo no tiene el formato correcto",
                Toast.LENGTH_LONG
            ).show()
            return false
        }
        return true

    }

    /**
     * The action value is ignored, so any dialog click closes the registration screen.
     */
    override fun didClickDialog(action: Int) {
        this.finish();
    }
}
