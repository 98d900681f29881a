/*
 * Shows a selectable list of equipment, either Wi-Fi extenders or telephones depending on
 * tipoEquipo, and leads the user on to payment. onCreateView sets up the web service and the
 * RecyclerView adapter, then requests the equipment list for the chosen type. didFInish turns each
 * ExtensorResponse into an Extensor, appends it to extensores and refreshes the adapter. The list
 * keeps one selected item: the first loaded entry starts selected and didPerformClick moves the
 * selection. The accept button passes the selected item on, for extenders through
 * DialogExtensorOrden and didSelectDialogButton, for telephones directly to
 * ExtensoresPagoFragment, after asking the hosting ExtensorHolder to hide its tabs.
 */
package mx.talrilix.app.Extensores

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import mx.talrilix.app.Dialogs.DidClickCustomDialog
import mx.talrilix.app.DidPerformEvent
import mx.talrilix.app.Extensores.adapter.AdapterExtensor
import mx.talrilix.app.Extensores.adapter.Extensor
import mx.talrilix.app.Extensores.dialog.DialogExtensorOrden
import mx.talrilix.model.MobileResponse
import mx.talrilix.model.extensores.ExtensorResponse
import mx.talrilix.service.Volley.WebResponseDelegate
import mx.talrilix.service.Volley.WizzWebService

import org.json.JSONObject

class ExtensorFragment : Fragment(), DidPerformEvent, DidClickCustomDialog, WebResponseDelegate {
    /**
     * Chooses which list is requested and which accept flow runs; the holder sets it before
     * committing the fragment, because onCreateView reads it once when the view is built.
     */
    var tipoEquipo: String = ExtensorHolder.TIPO_EXTENSOR
    /**
     * Both are assigned in onCreateView, so didPerformClick and didFInish rely on the view having
     * been created first.
     */
    lateinit var adapterExtensor: AdapterExtensor
    lateinit var webService: WizzWebService

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(mx.talrilix.app.R.layout.fragment_extensor, container, false)
        webService = WizzWebService(activity)
        // Registers this fragment so results of performRequest come back through didFInish or
        // didFinishWithError.
        webService.setmDelegate(this)

        adapterExtensor = AdapterExtensor(activity)
        val recyclerView = view?.findViewById<RecyclerView>(mx.talrilix.app.R.id.recyclerExtensor)
        recyclerView?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL,false)
        view?.findViewById<RecyclerView>(mx.talrilix.app.R.id.recyclerExtensor)?.adapter = adapterExtensor

        // Both types call the same endpoint and differ only in the equipos value of the request
        // body and the notice text; any other tipoEquipo sends no request and leaves the list
        // empty.
        if(tipoEquipo == ExtensorHolder.TIPO_EXTENSOR){
            val json = JSONObject()
            json.put("equipos", "extensores")
            webService.performRequest(WizzWebService.Endpoint.GET_EXTENSOSRES, json, Array<ExtensorResponse>::class.java, "", true, null)
            view?.findViewById<TextView>(mx.talrilix.app.R.id.textoGenerico)?.text = "El pago de extensores deberá realizarse antes de que el técnico inicie la instalación del equipo."
        } else if(tipoEquipo == ExtensorHolder.TIPO_TELEFONO){
            val json = JSONObject()
            json.put("equipos", "telefonos")
            webService.performRequest(WizzWebService.Endpoint.GET_EXTENSOSRES, json, Array<ExtensorResponse>::class.java, "", true, null)
            view?.findViewById<TextView>(mx.talrilix.app.R.id.textoGenerico)?.text = "El pago de equipos telefónicos deberá realizarse antes de que el técnico inicie la instalación del equipo."
        }
        // The adapter is given this fragment's list before any response has been handled here; the
        // entries arrive in didFInish, which calls notifyDataSetChanged after each addition.
        adapterExtensor.extensores = extensores
        adapterExtensor.delegate = this
        adapterExtensor.notifyDataSetChanged()

        // Extenders go through a confirmation dialog whose result arrives in
        // didSelectDialogButton; telephones go straight to ExtensoresPagoFragment with the
        // selected item.
        view?.findViewById<Button>(mx.talrilix.app.R.id.bAceptar)?.setOnClickListener {
            if(tipoEquipo == ExtensorHolder.TIPO_EXTENSOR){
                val dialog = DialogExtensorOrden()
                dialog.delegate = this
                dialog.show(fragmentManager!!, "")
            } else if(tipoEquipo == ExtensorHolder.TIPO_TELEFONO) {
                val extensoresPagoFragment = ExtensoresPagoFragment()
                extensoresPagoFragment.tipoEquipo = tipoEquipo
                // Takes the first selected item, so at least one entry must be selected; didFInish
                // preselects index 0 once any item has loaded.
                extensoresPagoFragment.extensorSelected = extensores.filter { it.isSelected }.get(0)
                ((activity as ExtensorHolder).findViewById<LinearLayout>(mx.talrilix.app.R.id.tabViewRelative)).visibility = View.GONE
                (activity as ExtensorHolder).hideTab()
                fragmentManager?.beginTransaction()?.replace(mx.talrilix.app.R.id.extensorHolder, extensoresPagoFragment)?.commit()
            }
        }
        return view
    }

    /**
     * List behind the adapter; each entry's isSelected flag marks the user's choice.
     */
    var extensores = ArrayList<Extensor>()

    /**
     * Appends three fixed extender entries with local drawable images and preselects the first.
     */
    fun creaExtensores() {
        for (i in 1..3){
            val extensor = Extensor()
            when(i){
                1 ->{
                    extensor.isSelected = true
                    extensor.precio = "500"
                    extensor.nombreExtensor = "Extensor Wifi RE200"
                    extensor.image = mx.talrilix.app.R.drawable.extensor_re200
                    extensores.add(extensor)

                }
                2 -> {
                    extensor.precio = "1200"
                    extensor.nombreExtensor = "Extensor Wifi AV1000 KIT"
                    extensor.image = mx.talrilix.app.R.drawable.extensor_wpa7510
                    extensores.add(extensor)
                }
                3 -> {
                    extensor.precio = "3150"
                    extensor.nombreExtensor = "Extensor Deco M5"
                    extensor.image = mx.talrilix.app.R.drawable.extensor_ac1300
                    extensores.add(extensor)
                }
            }
        }
    }

    /**
     * Same pattern for two fixed telephone entries, both priced at 226.
     */
    fun creaTelefonos() {
        for (i in 1..2){
            val extensor = Extensor()
            when(i){
                1 ->{
                    extensor.isSelected = true
                    extensor.precio = "226"
                    extensor.nombreExtensor = "TELEFONO 500-003 VERSION B-02 VZCOMM"
                    extensor.image = mx.talrilix.app.R.drawable.tel_tc_900
                    extensores.add(extensor)

                }
                2 -> {
                    extensor.precio = "226"
                    extensor.nombreExtensor = "TELEFONO ALAMBRICO NIVEL MEDIO TC-9200"
                    extensor.image = mx.talrilix.app.R.drawable.tel_vxcom_500
                    extensores.add(extensor)
                }
            }
        }
    }

    /**
     * Keeps exactly one item selected by clearing every flag and then marking position; with three
     * items and position 2, only the third ends up selected. position must be a valid index into
     * extensores.
     */
    override fun didPerformClick(view: View?, case: Int, position: Int, anyObject: Any) {
        for(element in extensores){
            element.isSelected = false
        }
        extensores.get(position).isSelected = true
        adapterExtensor.notifyDataSetChanged()
    }

    override fun didSelectDialogButton(code: Int, response: Any?) {
        // Only the dialog's accept code proceeds: the first selected extender goes to
        // ExtensorBancosFragment, which replaces this fragment in extensorHolder after the
        // holder's tabs are hidden.
        if(code == DialogExtensorOrden.ACEPTAR_EXTENSOR_ORDEN){
            val extensorBancosFragment = ExtensorBancosFragment()
            extensorBancosFragment.extensor = extensores.filter { it.isSelected }.get(0)
            ((activity as ExtensorHolder).findViewById<LinearLayout>(mx.talrilix.app.R.id.tabViewRelative)).visibility = View.GONE
            (activity as ExtensorHolder).hideTab()
            fragmentManager?.beginTransaction()?.replace(mx.talrilix.app.R.id.extensorHolder, extensorBancosFragment)?.commit()
        }
    }

    override fun didFInish(response: Any?, case: Any?) {
        // Only a MobileResponse wrapping an array is handled, and anything else is ignored; the
        // unchecked cast relies on the array holding ExtensorResponse items, matching the class
        // given to performRequest.
        if(response is MobileResponse<*>){
            if (response.response is Array<*>){
                val extensoresResponses = response.response as Array<ExtensorResponse>
                for (i in extensoresResponses.indices) {
                    val extensor = Extensor()
                    val extensorResponse = extensoresResponses[i]
                    // Only index 0 is preselected, so three responses give three entries with the
                    // first selected; the !! operators need cost, modelName, urlImage and idEquipo
                    // to be non-null, or a NullPointerException ends the loop.
                    if(i == 0)
                    extensor.isSelected = true
                    extensor.precio = extensorResponse.cost!!
                    extensor.nombreExtensor = extensorResponse.modelName!!
                    extensor.imageUrl = extensorResponse.urlImage!!
                    extensor.idEquipo = extensorResponse.idEquipo!!
                    // Entries are appended to whatever extensores already holds, and the adapter
                    // is refreshed after each one.
                    extensores.add(extensor)
                    adapterExtensor.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * An error leaves the list as it is.
     */
    override fun didFinishWithError(endpoint: Any?, response: Any?, case: Int) {
    }


}
