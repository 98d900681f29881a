/*
 * Collects invoicing details into a TvFacturacionData: RFC, razonSocial and correo come from text
 * fields, and two choices come from spinners. onItemSelected writes each spinner choice straight
 * into tvFacturacionDatos as soon as it is made. The text fields are copied into it only when
 * siguiente is clicked and every check passes, and then the object goes to the delegate. The
 * two-argument constructor must supply the data object and the delegate, because both are
 * dereferenced with !! later.
 */
package mx.talrilix.app.preventaTv.fragments

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.Toast
import androidx.fragment.app.Fragment
import java.util.regex.Pattern
import mx.talrilix.app.R
import mx.talrilix.app.preventaTv.model.TvFacturacionData

class FacturacionFragment3 : Fragment, AdapterView.OnItemSelectedListener {

    /**
     * The callback receives the same instance passed to the constructor, with rfc, razonSocial and
     * correo just filled in and both spinner values already set.
     */
    interface FacturacionFragment3Delegate {
        fun onSelectFacturacion3(tvFacturacionData: TvFacturacionData?)
    }

    var delegate: FacturacionFragment3Delegate? = null

    var tvFacturacionDatos: TvFacturacionData? = null


    var siguiente: View? = null

    /**
     * Android recreates fragments through a public no-argument constructor; on that path delegate
     * and tvFacturacionDatos stay null.
     */
    constructor() : super() {
    }

    constructor(tvFacturacionData: TvFacturacionData?, facturacionFragment3Delegate: FacturacionFragment3Delegate): super() {
        this.delegate = facturacionFragment3Delegate
        tvFacturacionDatos = tvFacturacionData
    }

    private var rfc: EditText? = null
    private var razonSocial: EditText? = null
    private var correo: EditText? = null
    private var spinnerRegimen: Spinner? = null
    private var aaRegimen: ArrayAdapter<*>? = null
    /**
     * An item's index in this list equals its spinner position, so onItemSelected reads the chosen
     * label by position.
     */
    private val itemsSpinnerRegimen = ArrayList<String>()
    private var spinnerCFDI: Spinner? = null
    private var aaCFDI: ArrayAdapter<*>? = null
    private val itemsSpinnerCFDI = ArrayList<String>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.fragment_facturacion3, container, false)
        rfc = view.findViewById(R.id.rfc)
        razonSocial = view.findViewById(R.id.razonSocial)
        correo = view.findViewById(R.id.correo)
        siguiente = view.findViewById(R.id.siguiente)

        spinnerRegimen = view.findViewById(R.id.spinnerRegimen)
        spinnerCFDI = view.findViewById(R.id.spinnerCFDI)

        // Keep the RFC in upper case while it is typed
        rfc!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(et: Editable) {
                val s = et.toString()
                if (s != s.toUpperCase() || et.toString() != s) {
                    rfc!!.setText(s.toUpperCase())
                    rfc!!.setSelection(rfc!!.length())
                }
            }
        })

        // The lists belong to the fragment instance and outlive the view, so clearing them stops a
        // second onCreateView from adding every entry twice.
        itemsSpinnerRegimen.clear()
        // Position 0 is a placeholder. onItemSelected maps it to null, and that keeps siguiente
        // from accepting the form.
        itemsSpinnerRegimen.add("- Selecciona -")
        itemsSpinnerRegimen.add("601-General de Ley Personas Morales")
        itemsSpinnerRegimen.add("603-Personas Morales con Fines no Lucrativos")
        itemsSpinnerRegimen.add("605-Sueldos y Salarios e Ingresos Asimilados a Salarios")
        itemsSpinnerRegimen.add("606-Arrendamiento")
        itemsSpinnerRegimen.add("607-Regimen de Enajenacion o Adquisicion de Bienes")
        itemsSpinnerRegimen.add("608-Demas ingresos")
        itemsSpinnerRegimen.add("610-Residentes en el Extranjero sin Establecimiento Permanente en Mexico")
        itemsSpinnerRegimen.add("611-Ingresos por Dividendos")
        itemsSpinnerRegimen.add("612-Personas Fisicas con Actividades Empresariales y Profesionales")
        itemsSpinnerRegimen.add("614-Ingresos por intereses")
        itemsSpinnerRegimen.add("615-Regimen de los ingresos por obtención de premios")
        itemsSpinnerRegimen.add("616-Sin obligaciones fiscales")
        itemsSpinnerRegimen.add("620-Sociedades Cooperativas de Produccion que optan por diferir sus ingresos")
        itemsSpinnerRegimen.add("621-Incorporacion Fiscal")
        itemsSpinnerRegimen.add("622-Actividades Agricolas, Ganaderas, Silvicolas y Pesqueras")
        itemsSpinnerRegimen.add("623-Opcional para Grupos de Sociedades")
        itemsSpinnerRegimen.add("624-Coordinados")
        itemsSpinnerRegimen.add("625-Regimen de las Actividades Empresariales con ingresos a traves de Plataformas Tecnologicas")
        itemsSpinnerRegimen.add("626-Regimen Simplificado de Confianza")
        // context!! works here because onCreateView runs only while the fragment is attached.
        aaRegimen = ArrayAdapter(context!!, android.R.layout.simple_spinner_item, itemsSpinnerRegimen)
        aaRegimen!!
            .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerRegimen!!.adapter = aaRegimen
        spinnerRegimen!!.onItemSelectedListener = this

        itemsSpinnerCFDI.clear()
        itemsSpinnerCFDI.add("- Selecciona -")
        itemsSpinnerCFDI.add("G01-Adquisicion de mercancias")
        itemsSpinnerCFDI.add("G02-Devoluciones, descuentos o bonificaciones")
        itemsSpinnerCFDI.add("G03-Gastos en general")
        itemsSpinnerCFDI.add("I01-Construcciones")
        itemsSpinnerCFDI.add("I02-Mobiliario y equipo de oficina por inversiones")
        itemsSpinnerCFDI.add("I03-Equipo de transporte")
        itemsSpinnerCFDI.add("I04-Equipo de computo y accesorios")
        itemsSpinnerCFDI.add("I05-Dados, troqueles, moldes, matrices y herramental")
        itemsSpinnerCFDI.add("I06-Comunicaciones telefonicas")
        itemsSpinnerCFDI.add("I07-Comunicaciones satelitales")
        itemsSpinnerCFDI.add("I08-Otra maquinaria y equipo")
        itemsSpinnerCFDI.add("D01-Honorarios medicos, dentales y gastos hospitalarios")
        itemsSpinnerCFDI.add("D02-Gastos medicos por incapacidad o discapacidad")
        itemsSpinnerCFDI.add("D03-Gastos funerales")
        itemsSpinnerCFDI.add("D04-Donativos")
        itemsSpinnerCFDI.add("D05-Intereses reales efectivamente pagados por creditos hipotecarios")
        itemsSpinnerCFDI.add("D06-Aportaciones voluntarias al SAR")
        itemsSpinnerCFDI.add("D07-Primas por seguros de gastos medicos")
        itemsSpinnerCFDI.add("D08-Gastos de transportacion escolar obligatoria")
        itemsSpinnerCFDI.add("D09-Depositos en cuentas para el ahorro, primas que tengan como base planes de pensiones")
        itemsSpinnerCFDI.add("D10-Pagos por servicios educativos")
        itemsSpinnerCFDI.add("S01-Sin efectos fiscales")
        itemsSpinnerCFDI.add("CP01-Pagos")
        itemsSpinnerCFDI.add("CN01-Nomina")
        aaCFDI = ArrayAdapter(context!!, android.R.layout.simple_spinner_item, itemsSpinnerCFDI)
        aaCFDI!!
            .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerCFDI!!.adapter = aaCFDI
        spinnerCFDI!!.onItemSelectedListener = this


        siguiente!!.setOnClickListener(View.OnClickListener {
            // Both spinner values must be non-null, so a placeholder left in either spinner fails
            // this check.
            if (tvFacturacionDatos!!.regimenFiscal != null && tvFacturacionDatos!!.cfdi != null) {
                // The text fields are checked only for being non-empty; text made only of spaces
                // passes.
                if (rfc!!.text.toString().length > 0 && razonSocial!!.text.toString().length > 0 && correo!!.text.toString().length > 0) {

                    // Pattern: 3–4 of A–Z, & or Ñ; two digits; a month 01–12; a day 01–31; two
                    // letters or digits; and a final digit or A. Example: "ABCD850101XY1" matches
                    // as ABCD, 85, 01, 01, XY, 1, and "ABC850101XY1" matches through the
                    // three-letter branch. \$ is Kotlin's escape for the end anchor. Lowercase
                    // input would fail, but the watcher above has already upper-cased it.
                    val pattern : Pattern = Pattern.compile("^[A-Z&Ñ]{3,4}[0-9]{2}(0[1-9]|1[012])(0[1-9]|[12][0-9]|3[01])[A-Z0-9]{2}[0-9A]\$")
                     if (!pattern.matcher(rfc!!.text.toString()).matches()) {
                        Toast.makeText(
                            activity,
                            "Para continuar, ingresa un RFC valido",
                            Toast.LENGTH_SHORT
                        ).show()
                        return@OnClickListener
                    }

                    // The fields are written only after every check passes, so a rejected attempt
                    // leaves earlier values in tvFacturacionDatos unchanged.
                    tvFacturacionDatos!!.rfc = rfc!!.text.toString()
                    tvFacturacionDatos!!.razonSocial = razonSocial!!.text.toString()
                    tvFacturacionDatos!!.correo = correo!!.text.toString()
                    delegate!!.onSelectFacturacion3(tvFacturacionDatos)
                    return@OnClickListener
                }
            }
            // Reached when a spinner still shows the placeholder or any text field is empty; an
            // invalid RFC returns earlier with its own message.
            Toast.makeText(activity, "Para continuar llena todos los datos.", Toast.LENGTH_SHORT).show()
        })

        return view
    }

    /**
     * Both spinners share this listener, and parent.id tells them apart. The full label, code
     * prefix included, is stored. Example: position 3 in spinnerRegimen stores "605-Sueldos y
     * Salarios e Ingresos Asimilados a Salarios".
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, rowId: Long) {
        if(position == 0){
            if(parent!!.id == R.id.spinnerRegimen) {
                tvFacturacionDatos!!.regimenFiscal = null
            }
            else if(parent.id == R.id.spinnerCFDI) {
                tvFacturacionDatos!!.cfdi = null
            }
        }
        else{
            // Any position above 0 indexes the list that built the adapter, so it always lands on
            // a real entry.
            if(parent!!.id == R.id.spinnerRegimen) {
                tvFacturacionDatos!!.regimenFiscal = itemsSpinnerRegimen[position]
            }
            else if(parent.id == R.id.spinnerCFDI) {
                tvFacturacionDatos!!.cfdi = itemsSpinnerCFDI[position]
            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
        TODO("Not yet implemented")
    }
}
