/*
 * Shows three legal-document buttons, choosing the first button's label and every document address
 * by the account's origen field. Each tap opens the chosen PDF address in whatever app handles
 * ACTION_VIEW. The account is read once in onCreate, and every listener uses that same snapshot.
 */
package mx.talrilix.app

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

class LegalesActivity : AppCompatActivity(){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_legales)
        // Kotlin's nullable equals returns false when cuenta or origen is null. A missing account
        // therefore always takes the else branches, the same as any origen other than "wizzpm".
        val cuenta = TalriLixApplication.cuenta

        if (cuenta?.origen.equals("wizzpm")) {
            findViewById<Button>(R.id.textTerminos).setText("Terminos y condiciones legales nexo")
        } else {
            findViewById<Button>(R.id.textTerminos).setText("Terminos y condiciones legales nexo max")
        }


        // Opens the first legal document for the account type, matching the label set above.
        findViewById<Button>(R.id.textTerminos).setOnClickListener {
            val terminos: String
            if (cuenta?.origen.equals("wizzpm")) {
                 terminos = "https://docs.nexo.example/docs/nexoTerminosCondicionesLegales.pdf"
            } else {
                 terminos = "https://docs.nexo.example/docs/Terminos_y_condiciones_nexomax.pdf"
            }


            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(terminos))

            startActivity(browserIntent)

        }

        // Opens the app terms of use, with the same origen test deciding between the two
        // documents.
        findViewById<Button>(R.id.textTerminosApp).setOnClickListener {
            val terminos: String
            if (cuenta?.origen.equals("wizzpm")) {
                 terminos = "https://docs.nexo.example/docs/nexo_TerminosCondicionesApp.pdf"
            } else {
                 terminos = "https://docs.nexo.example/docs/Terminos_y_coniciones_de_uso_nexomax_app.pdf"
            }
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(terminos))
            startActivity(browserIntent)


        }

        // Opens the privacy notice, with the same origen test as the other two buttons.
        findViewById<Button>(R.id.avisoPrivacidad).setOnClickListener {
            val terminos: String
            if (cuenta?.origen.equals("wizzpm")) {
                 terminos = "https://docs.nexo.example/docs/nexo_AvisoPrivacidad.pdf"
            } else {
                 terminos = "https://docs.nexo.example/docs/Aviso_de_privacidad.pdf"
            }

            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(terminos))
            startActivity(browserIntent)

        }

        findViewById<ImageView>(R.id.imageBack).setOnClickListener {
            finish()
        }



    }

}
