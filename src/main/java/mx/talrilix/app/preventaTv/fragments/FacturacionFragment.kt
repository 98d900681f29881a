/*
 * Lets the user say yes or no to an invoice with two radio buttons, and passes the answer to a
 * delegate when they press next. Each call to onCreateView makes a new TvFacturacionData that only
 * the listeners hold. The check listeners keep the two buttons exclusive and store the choice in
 * that object. The click listener forwards the object only once an option is checked. The delegate
 * has to be set through the second constructor before next is pressed, because it is dereferenced
 * with !!.
 */
package mx.talrilix.app.preventaTv.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioButton
import android.widget.Toast
import androidx.fragment.app.Fragment
import mx.talrilix.app.R
import mx.talrilix.app.preventaTv.model.TvFacturacionData

class FacturacionFragment : Fragment {

    var radioNoDeseoFactura: RadioButton? = null
    var radioSiDeseoFactura: RadioButton? = null
    var siguiente: Button? = null

    // Data
    val tvFacturacionData: TvFacturacionData? = null

    /**
     * Receives the TvFacturacionData built in onCreateView once the user picks an option and
     * presses next.
     */
    var delegate: FacturacionFragmentDelegate? = null

    interface FacturacionFragmentDelegate {
        fun onSelectFacturacion(tvFacturacionData: TvFacturacionData?)
    }

    constructor()

    constructor(facturacionFragmentDelegate: FacturacionFragmentDelegate) {
        this.delegate = facturacionFragmentDelegate
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Obtenemos el layout
        val view: View = inflater.inflate(R.layout.fragment_facturacion, container, false)

        // La data a insertar
        val pTvFacturacionData = TvFacturacionData()

        // Obtenemos la referencia a los objetos
        radioNoDeseoFactura = view.findViewById(R.id.radioNoDeseoFactura)
        radioSiDeseoFactura = view.findViewById(R.id.radioSiDeseoFactura)
        siguiente = view.findViewById(R.id.siguiente)

        // Seteamos los listener
        radioNoDeseoFactura!!.setOnCheckedChangeListener { button, isChecked ->
            if (isChecked) {
                // Checking "no" stores false and then unchecks "yes". That uncheck fires the other
                // listener with isChecked false, which its if ignores, so the two listeners do not
                // bounce back and forth.
                pTvFacturacionData.setRequiereFacturacion(false)
                radioSiDeseoFactura!!.setChecked(false)
            }
        }
        radioSiDeseoFactura!!.setOnCheckedChangeListener { button, isChecked ->
            if (isChecked) {
                pTvFacturacionData.setRequiereFacturacion(true)
                radioNoDeseoFactura!!.setChecked(false)
            }
        }
        siguiente!!.setOnClickListener {
            // Neither button starts checked, so pressing next before choosing shows the toast and
            // nothing is sent.
            if (radioNoDeseoFactura!!.isChecked || radioSiDeseoFactura!!.isChecked) {
                delegate!!.onSelectFacturacion(pTvFacturacionData)
            } else {
                Toast.makeText(activity, "Para continuar selecciona una opcion", Toast.LENGTH_SHORT)
                    .show()
            }
        }

        return view
    }

}
