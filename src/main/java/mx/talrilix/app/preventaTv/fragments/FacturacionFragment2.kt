/*
 * Collects a billing address. The state comes from a spinner with a placeholder and 32 entries,
 * and the rest comes from text fields for city, neighbourhood, street, numbers and postal code.
 * The spinner listener writes the chosen state straight into the TvFacturacionData given to the
 * constructor. The text fields are copied into it only when next is pressed and every required
 * field is filled. That same object is then handed to the delegate. Both listeners dereference
 * tvFacturacionData and delegate with !!, so the fragment has to be built with the two-argument
 * constructor.
 */
package mx.talrilix.app.preventaTv.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.Toast
import androidx.fragment.app.Fragment
import mx.talrilix.app.R
import mx.talrilix.app.preventaTv.model.TvFacturacionData

class FacturacionFragment2 : Fragment, AdapterView.OnItemSelectedListener {

    private var spinnerEstado: Spinner? = null
    /**
     * Adapter over itemsSpinnerEstado, so a spinner position is also an index into that list.
     */
    private var aaEstado: ArrayAdapter<*>? = null
    private var codigoPostal: EditText? = null
    private var ciudad: EditText? = null
    private var colonia: EditText? = null
    private var calle: EditText? = null
    private var numeroInt: EditText? = null
    private var numeroExt: EditText? = null
    var siguiente: Button? = null

    // Items del spinner
    private val itemsSpinnerEstado: MutableList<String?> = ArrayList<String?>()

    // Data
    var tvFacturacionData: TvFacturacionData? = null

    var delegate: FacturacionFragment2Delegate? = null

    interface FacturacionFragment2Delegate {
        fun onSelectFacturacion2(tvFacturacionData: TvFacturacionData?)
    }

    constructor()

    constructor(
        facturacionData: TvFacturacionData,
        facturacionFragment2Delegate: FacturacionFragment2Delegate
    ) {
        this.delegate = facturacionFragment2Delegate
        this.tvFacturacionData = facturacionData
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.fragment_facturacion2, container, false)

        // Obtenemos la referencia a los objetos
        spinnerEstado = view.findViewById(R.id.spinnerEstado)
        codigoPostal = view.findViewById(R.id.codigoPostal)
        ciudad = view.findViewById(R.id.ciudad)
        colonia = view.findViewById(R.id.colonia)
        calle = view.findViewById(R.id.calle)
        numeroInt = view.findViewById(R.id.numeroInt)
        numeroExt = view.findViewById(R.id.numeroExt)
        siguiente = view.findViewById(R.id.siguiente)

        // Lista de los estados
        itemsSpinnerEstado.clear()
        itemsSpinnerEstado.add("- Selecciona -")
        itemsSpinnerEstado.add("AGUASCALIENTES")
        itemsSpinnerEstado.add("BAJA CALIFORNIA")
        itemsSpinnerEstado.add("BAJA CALIFORNIA SUR")
        itemsSpinnerEstado.add("CAMPECHE")
        itemsSpinnerEstado.add("CIUDAD DE MEXICO")
        itemsSpinnerEstado.add("CHIAPAS")
        itemsSpinnerEstado.add("CHIHUAHUA")
        itemsSpinnerEstado.add("COAHUILA")
        itemsSpinnerEstado.add("COLIMA")
        itemsSpinnerEstado.add("DURANGO")
        itemsSpinnerEstado.add("ESTADO DE MEXICO")
        itemsSpinnerEstado.add("GUANAJUATO")
        itemsSpinnerEstado.add("GUERRERO")
        itemsSpinnerEstado.add("HIDALGO")
        itemsSpinnerEstado.add("JALISCO")
        itemsSpinnerEstado.add("MICHOACAN")
        itemsSpinnerEstado.add("MORELOS")
        itemsSpinnerEstado.add("NAYARIT")
        itemsSpinnerEstado.add("NUEVO LEON")
        itemsSpinnerEstado.add("OAXACA")
        itemsSpinnerEstado.add("PUEBLA")
        itemsSpinnerEstado.add("QUERETARO")
        itemsSpinnerEstado.add("QUINTANA ROO")
        itemsSpinnerEstado.add("SAN LUIS POTOSI")
        itemsSpinnerEstado.add("SINALOA")
        itemsSpinnerEstado.add("SONORA")
        itemsSpinnerEstado.add("TABASCO")
        itemsSpinnerEstado.add("TAMAULIPAS")
        itemsSpinnerEstado.add("TLAXCALA")
        itemsSpinnerEstado.add("VERACRUZ")
        itemsSpinnerEstado.add("YUCATAN")
        itemsSpinnerEstado.add("ZACATECAS")

        // Colocamos el array adaptador
        aaEstado = ArrayAdapter(context!!, android.R.layout.simple_spinner_item, itemsSpinnerEstado)
        aaEstado!!.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerEstado!!.adapter = aaEstado
        // The fragment is its own selection listener, so every spinner change, including the first
        // selection of position 0, passes through onItemSelected.
        spinnerEstado!!.onItemSelectedListener = this

        // Seteamos el listener del siguiente
        siguiente!!.setOnClickListener(View.OnClickListener {
            // A non-null estado means a real state was picked. City, neighbourhood, street,
            // exterior number and postal code must be non-empty, but the interior number may be
            // blank. The lengths are not trimmed, so a field holding only spaces passes.
            if (tvFacturacionData!!.estado != null && ciudad!!.text.toString().length > 0 && colonia!!.text.toString().length > 0 && calle!!.text!!.length > 0 && numeroExt!!.text!!.length > 0 && codigoPostal!!.text.toString().length > 0) {
                tvFacturacionData!!.ciudad = ciudad!!.text.toString()
                tvFacturacionData!!.colonia = colonia!!.text.toString()
                tvFacturacionData!!.calle = calle!!.text.toString()
                tvFacturacionData!!.numExt = numeroExt!!.text.toString()
                // The interior number is copied even when empty, in which case numInt becomes "".
                tvFacturacionData!!.numInt = numeroInt!!.text.toString()
                tvFacturacionData!!.cp = codigoPostal!!.text.toString()
                // The delegate gets the same instance that was passed to the constructor, so the
                // caller's object already holds these values.
                delegate!!.onSelectFacturacion2(tvFacturacionData)
            } else {
                Toast.makeText(
                    activity,
                    "Para poder continuar debes llenar todos los campos",
                    Toast.LENGTH_SHORT
                ).show()
            }
        })

        return view
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Position 0 is the "- Selecciona -" placeholder. It clears estado, which keeps next
        // blocked. For example, position 5 stores "CIUDAD DE MEXICO".
        if (position == 0) {
            tvFacturacionData!!.estado = null
        } else {
            tvFacturacionData!!.estado = itemsSpinnerEstado[position]
        }
    }

    /**
     * Leaves estado as it was when the selection disappears.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}
