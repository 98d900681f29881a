/*
 * Lets the user pay for the selected extensor. It lists two payment options, swaps the list for
 * banks when card is chosen, and asks the server for a PayPal URL that it opens in a Custom Tab
 * when PayPal is chosen. Choosing a bank moves to ExtensoresPagoFragment. extensor must be
 * assigned before the view is created. items is the same list the adapter shows, so refilling it
 * and notifying the adapter changes the rows on screen. A Custom Tabs service is bound in
 * onCreateView and unbound in onDestroy, and the URL comes back through onSuccessRequest (code 6)
 * or didFInish.
 */
package mx.talrilix.app.Extensores

import android.content.ComponentName
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.browser.customtabs.CustomTabsCallback
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.browser.customtabs.CustomTabsSession
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import mx.talrilix.app.DidPerformEvent
import mx.talrilix.app.Extensores.adapter.AdapterBancosExtensores
import mx.talrilix.app.Extensores.adapter.AdapterFormasPago
import mx.talrilix.app.Extensores.adapter.Extensor
import mx.talrilix.app.PaymentPueblosActivity
import mx.talrilix.app.R
import mx.talrilix.app.TalriLixApplication
import mx.talrilix.model.ClaveValor
import mx.talrilix.model.MobileResponse
import mx.talrilix.model.MyAccount
import mx.talrilix.service.Volley.ErrorNetwork
import mx.talrilix.service.Volley.WebResponseDelegate
import mx.talrilix.service.Volley.WebService
import mx.talrilix.service.Volley.WizzWebService
import org.json.JSONObject

class ExtensorBancosFragment: Fragment(), DidPerformEvent, WebService.WebServiceDelegate, WebResponseDelegate{

    companion object{
        const val MY_DEFAULT_TIMEOUT = 15000
    }

    lateinit var webService: WizzWebService
    lateinit var service: WebService
    /**
     * Holds the payment options first and the banks after card is chosen; click positions index
     * into it.
     */
    var items=java.util.ArrayList<ClaveValor>()
    lateinit var adapterBancos: AdapterBancosExtensores
    lateinit var extensor: Extensor

    /**
     * Set to the last PayPal URL received in onSuccessRequest.
     */
    var payPalUrl = ""

    lateinit var adapterFormasPago: AdapterFormasPago

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view= inflater.inflate(R.layout.fragment_extensor_bancos,container,false)

        adapterFormasPago = AdapterFormasPago(activity)

        view?.findViewById<RecyclerView>(R.id.recyclerbancos)?.layoutManager=LinearLayoutManager(activity,LinearLayoutManager.VERTICAL, false)
        view?.findViewById<RecyclerView>(R.id.recyclerbancos)?.adapter=adapterFormasPago

        // setFormasPago appends rather than replaces, so the list holds exactly two rows only when
        // items starts empty.
        setFormasPago()

        // The adapter gets the same list instance, so later changes to items appear after
        // notifyDataSetChanged.
        adapterFormasPago.formasPago = items
        adapterFormasPago.notifyDataSetChanged()
        adapterFormasPago.delegate = this
        webService= WizzWebService(context)
        webService.setmDelegate(this)
        service= WebService(context)
        service.setDelegate(this)

        // extensor is lateinit; reading it before it is assigned throws
        // UninitializedPropertyAccessException.
        view?.findViewById<TextView>(R.id.textExtensorSeleccionado)?.text=extensor.nombreExtensor
        view?.findViewById<TextView>(R.id.textPrecioSellecionado)?.text="$"+extensor.precio

        // session is only assigned once the service connects; until then (or with no Custom Tabs
        // browser) openCustomTab opens the URL without one.
        connection = object : CustomTabsServiceConnection() {
            // Warming up the browser and hinting a likely URL lets the PayPal page open faster
            // once its URL arrives.
            override fun onCustomTabsServiceConnected(name: ComponentName, client: CustomTabsClient) {
                client.warmup(0L)
                session = getSession(client)!!
                session.mayLaunchUrl(Uri.parse("https://www.provider.example/home"), null, null)
            }
            override fun onServiceDisconnected(name: ComponentName?) {
            }
        }
        // If the package can't be bound, the callback never runs and session stays uninitialized.
        context?.let { CustomTabsClient.bindCustomTabsService(it, PaymentPueblosActivity.CHROME_PACKAGE, connection) }
        return view
    }
    override fun onDestroy() {
        super.onDestroy()
        context?.unbindService(connection)
    }
    /**
     * Appends six banks with "Otro" last; none of their names contain "PayPal" or "tarjeta", so
     * clicks on them take the else branch in didPerformClick.
     */
    fun llenaBancos(){
        for (i in 1..6){
            var bancos=ClaveValor()
            when(i){
                1->{
                    bancos.clave="Santander"
                }
                2->{
                    bancos.clave="Citibanamex"
                }
                3->{
                    bancos.clave="Banorte"
                }
                4->{
                    bancos.clave="American Express"
                }
                5->{
                    bancos.clave="BBVA"
                }
                6->{
                    bancos.clave="Otro"
                }
            }
            items.add(bancos)
        }
    }
    /**
     * Order matters: didPerformClick treats position 0 as card and position 1 as PayPal.
     */
    fun setFormasPago(){
        for(i in 1..2){
            val formasP = ClaveValor()
            when(i){
                1->{
                    formasP.clave = "Pagar con tarjeta"
                }
                2->{
                    formasP.clave = "Pagar con PayPal"
                }
            }
            items.add(formasP)
        }
    }
///Custom Tabs
    lateinit var session: CustomTabsSession
    lateinit var connection: CustomTabsServiceConnection

    private fun openCustomTab(url: String){
        try{
            Log.d("APP", "URL A MOSTRAR $url")
            // Without a connected session, the builder gets null and the tab opens without one.
            val builder = CustomTabsIntent.Builder(if (::session.isInitialized) session else null)
            val customTabsIntent = builder.build()
            // Any exception while launching, such as having no browser to handle the URL, is
            // caught and printed instead of crashing.
            context?.let { customTabsIntent.launchUrl(it, Uri.parse(url)) }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    override fun didPerformClick(view: View?, code: Int, position: Int, anyObject: Any) {
        val seleccion = items.get(position)
        Log.d("APP", "Seleccionado ${seleccion.valor}")
        Log.d("APP", "Seleccionado ${seleccion.clave}")

        // The clave text tells the options list from the bank list. For example, after card is
        // chosen, tapping "BBVA" at position 4 falls to the else branch.
        if(seleccion.clave!!.contains("PayPal")||seleccion.clave!!.contains("tarjeta")){
            if(position == 0){
                // The option rows are replaced by the banks in the same list instance the adapter
                // holds.
                items.clear()
                llenaBancos()
                adapterFormasPago.notifyDataSetChanged()
            }else if(position == 1){
                Log.d("APP","Click pagar con PayPal")
                // "TEL" is checked before "EXT", so an idEquipo containing both maps to
                // MOBILE_MC_EQTEL; with neither, MOBILE_MC stays.
                var consulta = "MOBILE_MC"

                try{
                    val usuario: MyAccount? = TalriLixApplication.cuenta
                    // A null account leaves origen null, equals returns false, and the channel
                    // becomes "TALRILIX".
                    val cliente = if(usuario?.origen.equals("wizzpm")) "WIZZ" else "TALRILIX"
                    if(extensor.idEquipo.contains("TEL")){
                        consulta = "MOBILE_MC_EQTEL"
                    }else if(extensor.idEquipo.contains("EXT")){
                        consulta = "MOBILE_MC_EXTC"
                    }

                    val params = JSONObject()
                    params.put("platform", consulta)
                    params.put("channel", cliente)
                    // An empty rpt becomes "000". A null account throws here, the catch below
                    // handles it, and no request is sent.
                    params.put("rpt", if(usuario!!.rpt.isEmpty()) "000" else usuario.rpt)
                    params.put("metadataid", TalriLixApplication.paypalMetadataId)
                    params.put("amount", extensor.precio)
                    params.put("account", TalriLixApplication.cuenta?.cvNumberAccount)
                    // Request code 6 is the value that onSuccessRequest and onFailureRequest check
                    // for.
                    service.postPayPalUrl(TalriLixApplication.cuenta?.cvNumberAccount,extensor.precio,extensor.idEquipo,6)

                }catch (e:Exception){
                    e.printStackTrace()
                }
            }
        }else{
            // Cualquier otra forma de pago abre la pantalla de pago del extensor
            val pagoFragment = ExtensoresPagoFragment()
            pagoFragment.extensorSelected = extensor
            // Swaps this fragment out of extensorHolder.
            fragmentManager?.beginTransaction()?.replace(R.id.extensorHolder, pagoFragment)?.commit()
        }
    }
    private fun getSession(customTabsClient: CustomTabsClient):CustomTabsSession?{
        // newSession can return null when no session can be created.
        return customTabsClient.newSession(object : CustomTabsCallback(){

        })
    }

    override fun onSuccessRequest(json: JSONObject?, code: Int) {
        Log.d("APP", "OnSuccess!!!")
        if(code == 6){
            // The URL is read from the "result" key; if the key is missing, getString throws
            // JSONException.
            payPalUrl = json!!.getString("result")
            Log.d("APP", "Url de paypral para mostrar en chrome tab: ${json!!.getString("result")}")
            openCustomTab(json.getString("result"))
        }
    }

    override fun onFailureRequest(errorNetwork: ErrorNetwork?, code: Int) {
        // Only PayPal request failures (code 6) show the toast; other codes are ignored.
        if(code == 6){
            Log.d("APP","Ocurrio un error al obtener la url de PayPal")
            Toast.makeText(context,"Ocurrio un error al pagar con PayPal",Toast.LENGTH_SHORT).show()
        }
    }

    override fun didFInish(response: Any?, code: Any?) {
        // The cast expects a MobileResponse whose response field holds the URL to open.
        val result = response as MobileResponse<String>
        openCustomTab(result.response)
    }

    /**
     * Every error reported here shows the same PayPal toast, whatever the endpoint or code.
     */
    override fun didFinishWithError(endpoint: Any?, response: Any?, code: Int) {
        Log.d("APP","Ocurrio un error al obtener la url de PayPal")
        Toast.makeText(context,"Ocurrio un error al pagar con PayPal",Toast.LENGTH_SHORT).show()
    }
}
