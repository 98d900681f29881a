/*
 * Lets the user choose a warehouse (cercotec) for picking up a TV order and passes the chosen
 * delivery to a delegate. onCreateView binds the views, sets the terms text, wires the listeners,
 * draws the screen and observes the stored token. A null token clears the stored account and
 * closes the activity. A present token requests the warehouse list, which reaches didFInish and
 * replaces cercoTecs. Spinner picks write into the shared tvOrderDelivery and redraw the screen,
 * with spinner position 0 reserved for a placeholder so list indexes are position minus one.
 */
package mx.talrilix.app.preventaTv.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.activeandroid.Model
import com.activeandroid.query.Delete

import mx.talrilix.app.Database.POJO.Token
import mx.talrilix.app.Database.ViewModel.TokenView
import mx.talrilix.app.R
import mx.talrilix.app.TalriLixApplication
import mx.talrilix.app.preventaTv.model.Cercotec
import mx.talrilix.app.preventaTv.model.CercotecsResponse
import mx.talrilix.app.preventaTv.model.TvOrderDelivery
import mx.talrilix.model.GenericError
import mx.talrilix.model.MobileResponse
import mx.talrilix.model.MyAccount
import mx.talrilix.model.WizzCredentials
import mx.talrilix.service.Volley.WebResponseDelegate
import mx.talrilix.service.Volley.WizzWebService

/**
 * Acts as its own spinner listener and as the response delegate of the web service it creates.
 */
class SelectDeliveryFragment : Fragment, AdapterView.OnItemSelectedListener,
    WebResponseDelegate {

    var spinner: Spinner? = null
    var direccion: TextView? = null
    var horario: TextView? = null
    var ubicacion: TextView? = null
    var linearAlmancen: LinearLayout? = null
    var radioAlmacen: RadioButton? = null
    var siguiente: Button? = null
    var messageTerminos: TextView? = null

    lateinit var token: Token
    var tokenView: TokenView? = null
    lateinit var wizzWebService : WizzWebService

    /**
     * Kept in the same order as the spinner entries after the placeholder, so a spinner position
     * maps straight to an index here.
     */
    var cercoTecs = ArrayList<Cercotec>()
    var delegate: SelectDeliveryFragmentDelegate? = null
    /**
     * Holds the chosen warehouse and the delivery mode, and is created anew on every onCreateView.
     */
    var tvOrderDelivery: TvOrderDelivery? = null

    /**
     * Read once, when the fragment is constructed.
     */
    val usuario = TalriLixApplication.cuenta

    constructor() {}
    /**
     * The next button dereferences the delegate with !!, so it must be set before a warehouse is
     * confirmed.
     */
    constructor(selectDeliveryFragmentDelegate: SelectDeliveryFragmentDelegate) {
        delegate = selectDeliveryFragmentDelegate
    }



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var view = inflater.inflate(R.layout.fragment_select_delivery, container, false)

        siguiente = view.findViewById(R.id.siguiente)
        radioAlmacen = view.findViewById(R.id.radioAlmacen)
        linearAlmancen = view.findViewById(R.id.linearAlmancen)
        direccion = view.findViewById(R.id.direccion)
        horario = view.findViewById(R.id.horario)
        ubicacion = view.findViewById(R.id.ubicacion)
        spinner = view.findViewById(R.id.spinner)
        messageTerminos = view.findViewById(R.id.terminosMsgDeliver)

        tvOrderDelivery = TvOrderDelivery()

        wizzWebService = WizzWebService(context)
        // Routes request results to didFInish and didFinishWithError below.
        wizzWebService.setmDelegate(this)

        // Only the origin "wizzpm" gets the "wizz" terms text; every other origin gets the
        // "talrilix" one. A missing account throws here.
        val origen = if (usuario!!.origen == "wizzpm") "wizz" else "talrilix"

        if(origen == "wizz") {
            messageTerminos!!.setText(resources.getString(R.string.terminos_msg_wizz))
        } else {
            messageTerminos!!.setText(resources.getString(R.string.terminos_msg_talrilix))
        }

        tokenView = ViewModelProviders.of(this).get(TokenView::class.java)

        // Only checking the radio button has an effect: it switches to pickup mode and redraws
        // with a fresh spinner adapter.
        radioAlmacen!!.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                tvOrderDelivery!!.isDomicilio = false
                pintaPantalla(true)
            }
        }

        // Both the pickup option and a real warehouse must be chosen before the delegate gets the
        // order.
        siguiente!!.setOnClickListener{
            if(radioAlmacen!!.isChecked){
                if(tvOrderDelivery!!.cercoTec != null){
                    delegate!!.onSelectMetodEntrega(tvOrderDelivery)
                } else {
                    Toast.makeText(activity, "Para continuar selecciona un almacen.", Toast.LENGTH_SHORT).show()
                }
            } else{
                Toast.makeText(activity, "Para continuar selecciona el metodo de entrega.", Toast.LENGTH_SHORT).show()
            }
        }

        // Runs before any list has loaded, so the spinner holds only the placeholder at this
        // point.
        pintaPantalla(true)
        tokenView?.getToken()!!.observe(this, Observer {
            // A missing token ends the session: stored account and credentials are deleted, the
            // app-wide copies are reset and the activity closes. Failures are only printed.
            if (it == null) {
                try {
                    Delete().from(MyAccount::class.java).execute<Model>()
                    Delete().from(WizzCredentials::class.java).execute<Model>()
                    TalriLixApplication.cuenta = null
                    TalriLixApplication.credentials = null
                    activity!!.finish()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            } else {
                token = it
                // The response comes back through didFInish with GET_CERCOTECS as the code.
                wizzWebService.performRequest(WizzWebService.Endpoint.GET_CERCOTECS, null, CercotecsResponse::class.java, null, false, it.accessToken)
                linearAlmancen!!.visibility = View.GONE
            }
        })

        return view
    }


    /**
     * A refresh value of true rebuilds the spinner adapter from cercoTecs. False leaves the
     * adapter alone, so the current selection is not reset after a pick. With two warehouses
     * loaded, the spinner shows three entries.
     */
    fun pintaPantalla(refresh: Boolean) {
        if (tvOrderDelivery!!.isDomicilio) {
            linearAlmancen!!.visibility = View.GONE
        } else {
            linearAlmancen!!.visibility = View.VISIBLE
           var almacenes = ArrayList<String?>()
            almacenes.add("- Selecciona -")
            for (cercotec in cercoTecs) {
                almacenes.add(cercotec.sapId)
            }
            if(refresh){
                // Application of the Array to the Spinner
                var spinnerArrayAdapter = ArrayAdapter<String?>(context!!, android.R.layout.simple_spinner_item, almacenes)
                spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                (spinner!!).adapter = spinnerArrayAdapter
                spinner!!.onItemSelectedListener = this
            }

            // Initial settings for cercoTec details
            if (tvOrderDelivery!!.cercoTec != null) {
                var cercoTec = tvOrderDelivery!!.cercoTec!!
                direccion!!.text = cercoTec.address
                horario!!.text = "Lunes a viernes " + tvOrderDelivery?.cercoTec!!.schedule_Mon_Fri
                ubicacion!!.text = "Ver ubicación"
            } else {
                direccion!!.text = "--"
                horario!!.text = "--"
                ubicacion!!.text = "--"
            }
            // Reattached on every redraw. It opens a map app with a geo URI. When both coordinates
            // differ from "0", latitude "19.4" and longitude "-99.1" give "geo:0,0?q=19.4,-99.1".
            // Otherwise the address is the query.
            ubicacion!!.setOnClickListener{
                if(tvOrderDelivery!!.cercoTec != null) {
                    var uri:Uri? = null
                    if (tvOrderDelivery?.cercoTec!!.latitude != "0" && tvOrderDelivery?.cercoTec!!.longitude != "0") {
                        uri = Uri.parse("geo:0,0?q=" + tvOrderDelivery?.cercoTec!!.latitude + "," + tvOrderDelivery?.cercoTec!!.longitude)
                    } else {
                        uri = Uri.parse("geo:0,0?q=" + tvOrderDelivery?.cercoTec!!.address)
                    }
                    startActivity(Intent(Intent.ACTION_VIEW, uri))
                }
            }
        }
    }

    /**
     * Position 0 is the placeholder and changes nothing. Position 2 stores cercoTecs[1], then
     * redraws without rebuilding the adapter.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (position == 0) {
            return
        }
        // Guardar la tienda a la que se enviara el pedido
        if (tvOrderDelivery != null) {
            tvOrderDelivery!!.cercoTec = cercoTecs[position - 1]
        }
        pintaPantalla(false)
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
        TODO("Not yet implemented")
    }


    interface SelectDeliveryFragmentDelegate {
        fun onSelectMetodEntrega(tvOrderDelivery: TvOrderDelivery?)
    }

    /**
     * Only CercotecsResponse payloads are handled. The list reference is replaced, and a null list
     * in the response throws at the !!. The redraw rebuilds the adapter, which puts the spinner
     * back on the placeholder while tvOrderDelivery keeps any earlier choice.
     */
    override fun didFInish(response: Any?, code: Any?) {
        val mobileResponse = response as MobileResponse<*>
        if(mobileResponse.response is CercotecsResponse){
            when(code){
                WizzWebService. Endpoint.GET_CERCOTECS ->{
                    val cercoTecsResponse = mobileResponse.response as CercotecsResponse
                    cercoTecs!!.clear()
                    cercoTecs = cercoTecsResponse.cercotecs!!
                    pintaPantalla(true)
                }

            }
        }
    }

    /**
     * Only errors that parse as GenericError are shown to the user. Any other failure shows
     * nothing.
     */
    override fun didFinishWithError(endpoint: Any?, response: Any?, code: Int) {
        val error = response as? GenericError
        if(error != null){
            Toast.makeText(activity, error.message, Toast.LENGTH_LONG).show()
        }
    }
}
