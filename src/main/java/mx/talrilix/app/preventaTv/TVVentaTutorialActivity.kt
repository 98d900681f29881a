/*
 * Shows the TV sale instructions, choosing the text by the account's origin, and on Continue
 * starts the TV sale wizard.
 */
package mx.talrilix.app.preventaTv

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import mx.talrilix.app.R
import mx.talrilix.app.WizzActivity
import mx.talrilix.app.TalriLixApplication

class TVVentaTutorialActivity : WizzActivity() {


    /**
     * Read from the application once, when the activity is built; onCreate dereferences it with
     * !!, so it must be set before this screen opens.
     */
    val usuario = TalriLixApplication.cuenta
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tvventa_tutorial)

        var sysname = usuario!!.origen
        var modelo: String? = null
        // Only the origin "wizzpm" gets the wizz instruction text. Any other origin gets the
        // talrilix text.
        if(sysname == "wizzpm"){
            modelo = "wizz"
        } else{
            modelo = "talrilix"
        }

        if(modelo == "wizz"){
            findViewById<TextView>(R.id.inst1).setText(resources.getString(R.string.inst1_wizz))
        }
        else{
            findViewById<TextView>(R.id.inst1).setText(resources.getString(R.string.inst1_talrilix))
        }

        // finish closes this screen, so leaving the wizard does not come back to these
        // instructions.
        findViewById<Button>(R.id.continuar).setOnClickListener{
            var intent = Intent(this, StepsVentaTvActivity::class.java)
            startActivity(intent)
            finish()
        }
    }
}
