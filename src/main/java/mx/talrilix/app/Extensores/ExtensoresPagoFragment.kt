/*
 * Shows one selected device, either an extensor or a phone, and takes its payment through an
 * embedded WebView or a Custom Tab. onCreateView branches on tipoEquipo. In phone mode it lists
 * card or PayPal and, once a token is observed, asks WizzWebService for a payment URL, which comes
 * back in didFInish. In extensor mode it builds instalment plans and calls getWPP, whose URL
 * arrives in onSuccessRequest with code 0. Both modes share mesesExtensor with their adapters, and
 * the Custom Tabs service bound in onCreateView is unbound in onDestroy.
 */
package mx.talrilix.app.Extensores

import android.content.ComponentName
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.browser.customtabs.CustomTabsCallback
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.browser.customtabs.CustomTabsSession
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.activeandroid.query.Delete
import com.google.gson.Gson
import com.squareup.picasso.Picasso

import java.math.RoundingMode
import java.text.DecimalFormat
import java.util.ArrayList

import kotlinx.android.synthetic.main.fragment_extensores_pago.view.*

import mx.talrilix.app.Database.POJO.Token
import mx.talrilix.app.Database.ViewModel.TokenView
import mx.talrilix.app.DidPerformEvent
import mx.talrilix.app.Extensores.adapter.AdapterFormasPago
import mx.talrilix.app.Extensores.adapter.AdapterPagoExtensor
import mx.talrilix.app.Extensores.adapter.Extensor
import mx.talrilix.app.PaymentPueblosActivity
import mx.talrilix.app.R
import mx.talrilix.app.TalriLixApplication
import mx.talrilix.model.ClaveValor
import mx.talrilix.model.MitURLResponse
import mx.talrilix.model.MyAccount
import mx.talrilix.model.WizzCredentials
import mx.talrilix.service.Volley.ErrorNetwork
import mx.talrilix.service.Volley.WebResponseDelegate
import mx.talrilix.service.Volley.WebService
import mx.talrilix.service.Volley.WizzWebService

import org.json.JSONObject

class ExtensoresPagoFragment : Fragment(), DidPerformEvent, WebService.WebServiceDelegate, WebResponseDelegate {

    lateinit var adapterPagoExtensor: AdapterPagoExtensor
    lateinit var adapterFormasPago: AdapterFormasPago

    /**
     * Must be assigned before the view is created, because onCreateView reads its name, price and
     * image at once and an unset lateinit throws.
     */
    lateinit var extensorSelected: Extensor
    var tokenView: TokenView? = null
    lateinit var token: Token
    /**
     * One list shared by both adapters. In extensor mode fillPagoType fills it with instalment
     * plans, and in phone mode setFormasPago fills it with payment methods; each clears it first.
     */
    var mesesExtensor: ArrayList<ClaveValor> = ArrayList<ClaveValor>()
    /**
     * Holds the valor of the chosen plan and is passed to getWPP. The default "1" matches the
     * single-payment entry that fillPagoType marks as selected.
     */
    var promotion: String = "1"

    lateinit var connection: CustomTabsServiceConnection
    /**
     * Assigned only when the Custom Tabs service connects; openCustomTab checks isInitialized
     * before using it.
     */
    lateinit var session: CustomTabsSession

    lateinit var webService: WebService
    lateinit var wizzWebService: WizzWebService
    /**
     * Last payment page URL. esOrigenDePago compares permission requests against it, so while it
     * is empty every request is denied.
     */
    var urlFrame: String = ""
    lateinit var webView: WebView

    /*
    * Flag para definir que tipo de equipo se va a pagar (teléfono o extensor)
    */
    var tipoEquipo:String = ExtensorHolder.TIPO_EXTENSOR

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.fragment_extensores_pago, container, false)

        // This fragment is the delegate, so WizzWebService results come back to didFInish and
        // didFinishWithError.
        wizzWebService = WizzWebService(activity)
        wizzWebService!!.setmDelegate(this)
        adapterPagoExtensor = AdapterPagoExtensor(activity)
        adapterFormasPago = AdapterFormasPago(activity)
        v.recyclerMesesExtensor?.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)

        tokenView = ViewModelProviders.of(this).get(TokenView::class.java)

        v.textNombreExtensor.text = extensorSelected.nombreExtensor
        v.textoPrecioExtensor.text = "$" + extensorSelected.precio
        Picasso.get().load(extensorSelected.imageUrl).resize(50, 50)
            .centerCrop().into(v?.imExtensor)

        webView = v.findViewById(R.id.webViewExtensor)
        webView.webChromeClient = object : WebChromeClient() {
            override fun onPermissionRequest(request: PermissionRequest) {
                // Grant the requested resources only to the payment page loaded by the app
                val permitido = esOrigenDePago(request.origin)
                // The grant-or-deny decision is made first, then applied on the UI thread.
                activity!!.runOnUiThread {
                    if (permitido) request.grant(request.resources) else request.deny()
                }
            }
        }

        val account: MyAccount? = TalriLixApplication.cuenta

        webService = WebService(activity)
        // The 0 passed to getWPP and the 6 passed to postPayPalUrl are the httpCode values that
        // onSuccessRequest and onFailureRequest switch on.
        webService!!.setDelegate(this)

        if (tipoEquipo == ExtensorHolder.TIPO_TELEFONO) {
            v?.recyclerMesesExtensor?.adapter = adapterFormasPago
            // Fills mesesExtensor with the two payment methods before the adapter is pointed at
            // the list.
            setFormasPago()
            adapterFormasPago.formasPago = mesesExtensor
            adapterFormasPago.notifyDataSetChanged()
            adapterFormasPago.delegate = this
            v.txtGenericoTool.text = "Pago de Teléfono"
            v.recyclerMesesExtensor.visibility = View.VISIBLE

            // A null token clears the stored account and credentials rows and the static session
            // fields, then closes the activity. Otherwise it requests the MIT_TELEFONOS payment
            // URL with the token's access token.
            tokenView?.token!!.observe(this, Observer {
                if (it == null) {
                    try {
                        Delete().from(MyAccount::class.java).execute<Any>()
                        Delete().from(WizzCredentials::class.java).execute<Any>()
                        TalriLixApplication.cuenta = null
                        TalriLixApplication.credentials = null
                        activity!!.finish()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    token = it
                    val params = JSONObject()
                    // Accounts whose origen is "wizzpm" pay through the "WIZZ" channel; all others
                    // use "TALRILIX".
                    if(account!!.origen == "wizzpm"){
                        params.put("channel", "WIZZ")
                    }else{
                        params.put("channel", "TALRILIX")
                    }
                    params.put("amount",extensorSelected.precio)
                    params.put("rpt",account.rpt)
                    wizzWebService.performRequestTecnico(WizzWebService.Endpoint.MIT_TELEFONOS,params,MitURLResponse::class.java,"WIZZ",false, it.accessToken)
                }
            })
            // Stays hidden until "Pagar con tarjeta" is tapped in didPerformClick.
            webView.visibility = View.GONE

        } else if(tipoEquipo == ExtensorHolder.TIPO_EXTENSOR) {
            v?.recyclerMesesExtensor?.adapter = adapterPagoExtensor
            fillPagoType()
            v.txtGenericoTool.text = "Pago de Extensor"
            v.recyclerMesesExtensor.visibility = View.VISIBLE
            // The first request uses promotion "1", so the single-payment page loads without any
            // tap.
            webService!!.getWPP(account!!.cvNumberAccount, account!!.rpt, 0, extensorSelected.precio, promotion)

        }
        // Runs in both modes. In phone mode adapterPagoExtensor therefore also points at the
        // payment-method list, although it is not attached to the RecyclerView.
        adapterPagoExtensor.delegate = this
        adapterPagoExtensor.mesesType = mesesExtensor
        adapterPagoExtensor.notifyDataSetChanged()
        // On connect it warms up the browser, opens a session and hints that a fixed page may be
        // launched.
        connection = object : CustomTabsServiceConnection() {
            override fun onCustomTabsServiceConnected(componentName: ComponentName, customTabsClient: CustomTabsClient) {
                customTabsClient.warmup(0)
                session = this@ExtensoresPagoFragment.getSession(customTabsClient)!!
                session.mayLaunchUrl(Uri.parse("https://www.cableportal.example/home"), null, null)

            }

            override fun onServiceDisconnected(componentName: ComponentName) {

            }
        }
        // With no context nothing is bound, and the session is never set.
        context?.let {
            CustomTabsClient.bindCustomTabsService(
                it,
                PaymentPueblosActivity.CHROME_PACKAGE, connection
            )
        }
        return v
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the bind in onCreateView.
        context?.unbindService(connection)
    }

    /**
     * The loop runs from 1 to max inclusive. Prices up to 500 give 1 entry, higher prices give
     * 5. Example with precio 1200: 3 months gives "400", 6 gives "200", 9 gives "133.34" (rounded
     * up from 133.333), and 12 gives "100". "#.##" drops trailing zeros.
     */
    fun fillPagoType() {
        val precio = extensorSelected.precio.toDouble()
        val max = if (precio <= 500.00) 1 else 5
        val df = DecimalFormat("#.##")
        mesesExtensor.clear()
        df.roundingMode = RoundingMode.UP
        var i = 1
        while (i <= max) {
            val clave: ClaveValor = ClaveValor()
            when (i) {
                1 -> {
                    clave.clave = "Pago en una sola exhibición"
                    // The default selection, kept in line with promotion "1".
                    clave.selected = true
                    clave.valor = "1"
                }
                2 -> {
                    clave.clave = "3 meses sin intereses"
                    val valorDivisor = extensorSelected.precio.toDouble() / 3
                    clave.clave = "3 por $" +  df.format(valorDivisor) + " meses sin intereses"
                    clave.valor = "3"
                }
                3 -> {
                    val valorDivisor = extensorSelected.precio.toDouble() / 6
                    clave.clave = "6 por $"+ df.format(valorDivisor) + " meses sin intereses"
                    clave.valor = "6"
                }
                4 -> {
                    val valorDivisor = extensorSelected.precio.toDouble() / 9
                    clave.clave = "9 por $" + df.format(valorDivisor) + " meses sin intereses"
                    clave.valor = "9"
                }
                5 -> {
                    clave.clave = "12 meses sin intereses"
                    val valorDivisor = extensorSelected.precio.toDouble() / 12
                    clave.clave = "12 por $"+ df.format(valorDivisor) + " meses sin intereses"
                    clave.valor = "12"
                }
            }
            mesesExtensor.add(clave)
            i++
        }
    }

        /**
         * The loop runs only for i = 1 and 2, so the list is "Pagar con tarjeta" at index 0 and
         * "Pagar con PayPal" at index 1. didPerformClick relies on these positions.
         */
        fun setFormasPago() {
        val max = 3
        mesesExtensor.clear()
        var i = 1
        while (i < max) {
            val clave: ClaveValor = ClaveValor()
            when (i) {
                0 -> {
                }
                1 -> {
                    clave.clave = "Pagar con tarjeta"
                }
                2 -> {
                    clave.clave = "Pagar con PayPal"
                }
            }
            mesesExtensor.add(clave)
            i++
        }
    }

    /**
     * The list kind is told by the clicked item's text, not by tipoEquipo. Text containing
     * "PayPal" or "tarjeta" means a payment method, and anything else means an instalment plan.
     * Position 0 (card) shows the WebView and requests the MIT URL just as onCreateView does.
     * Position 1 requests a PayPal URL, which onSuccessRequest opens in a Custom Tab.
     */
    override fun didPerformClick(v: View?, tabcode: Int, position: Int, anyObject: Any) {
        //check for type payment
        if (mesesExtensor[position].clave!!.contains("PayPal")
            || mesesExtensor[position].clave!!.contains("tarjeta")) {
            val account: MyAccount? = TalriLixApplication.cuenta
            when (position) {
                0 -> {
                    // The list is hidden so the WebView can take its place.
                    view?.recyclerMesesExtensor?.visibility = View.GONE
                    webView.visibility = View.VISIBLE


                    tokenView?.token!!.observe(this, Observer { it1 ->
                        if (it1 == null) {
                            try {
                                Delete().from(MyAccount::class.java).execute<Any>()
                                Delete().from(WizzCredentials::class.java).execute<Any>()
                                TalriLixApplication.cuenta = null
                                TalriLixApplication.credentials = null
                                activity!!.finish()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        } else {
                            token = it1
                            val params = JSONObject()
                            if(account!!.origen == "wizzpm"){
                                params.put("channel", "WIZZ")
                            }else{
                                params.put("channel", "TALRILIX")
                            }
                            params.put("amount",extensorSelected.precio)
                            params.put("rpt",account.rpt)
                            wizzWebService.performRequestTecnico(WizzWebService.Endpoint.MIT_TELEFONOS,params,MitURLResponse::class.java,"WIZZ",false, it1.accessToken)

                        }
                    })

                }
                1 -> {
                    Log.d("APP", "Click pagar con PayPal")
                    try {
                        val cuenta = TalriLixApplication.cuenta
                        // The 6 tags this request so its reply is handled by the code 6 branches.
                        webService!!.postPayPalUrl(
                            cuenta?.cvNumberAccount, extensorSelected.precio,
                            extensorSelected.idEquipo, 6
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }else{
            //else  setup for cardsPayment
            mesesExtensor.forEach{
                it.selected = false
            }
            mesesExtensor[position].selected = true
            adapterPagoExtensor.notifyDataSetChanged()
            Log.d("APP", "Mes selected " + mesesExtensor[position].clave)
            val cuenta = TalriLixApplication.cuenta
            promotion = mesesExtensor[position].valor!!
            webService!!.getWPP(cuenta?.cvNumberAccount, cuenta?.rpt,
                0, extensorSelected.precio, promotion)

        }


    }

    /**
     * Code 0 stores urlWebPayPlus in urlFrame and loads it. If the key is missing, getString
     * throws and the exception is swallowed, so the current page stays. Code 6 opens the "result"
     * URL in a Custom Tab, and any other code is ignored.
     */
    override fun onSuccessRequest(body: JSONObject?, httpCode: Int) {
        when (httpCode) {
            0 -> try {
                urlFrame = body!!.getString("urlWebPayPlus")
                loadMitWeb()
            } catch (e: java.lang.Exception) {
            }
            6 -> {
                val resultPPL = body!!.getString("result")
                Log.d("APP", "Url de paypral para mostrar en chrome tab: $resultPPL")
                openCustomTab(resultPPL)
            }
        }
    }

    fun loadMitWeb() {
        // JavaScript is enabled before the page is loaded.
        webView.settings.javaScriptEnabled = true
        webView.loadUrl(urlFrame)
    }

    private fun esOrigenDePago(origin: Uri?): Boolean {
        if (origin == null || urlFrame.isEmpty()) return false
        val pago = Uri.parse(urlFrame)
        // A urlFrame that parses without a host never matches.
        return pago.host != null &&
            pago.scheme.equals(origin.scheme, ignoreCase = true) &&
            pago.host.equals(origin.host, ignoreCase = true) &&
            pago.port == origin.port
    }

    override fun onFailureRequest(errorNetwork: ErrorNetwork?, httpCode: Int) {

        // Only the PayPal request (code 6) shows a message; a failed getWPP request gives no
        // feedback.
        when (httpCode) {
            6 -> {
                Log.d("APP", "Ocurrio un error al obtener la url de PayPal")
                Toast.makeText(context, "Ocurrio un error al pagar con PayPal", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private class MyWebClient : WebViewClient() {
        /**
         * Returning true stops the WebView from loading the URL, so the method only prints it.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            println("URL: $url")
            return true
        }
    }

    override fun didFInish(data: Any?, tag: Any?) {
        val gson = Gson()
        // data must be a JSON string; any other type makes the cast throw.
        val mitURLResponse = gson.fromJson(data as String, MitURLResponse::class.java)
        // A null URL leaves urlFrame empty, so permission requests are denied until a URL arrives.
        urlFrame = mitURLResponse.urlWebPayPlus ?: ""
        webView.settings.javaScriptEnabled = true
        webView.loadUrl(mitURLResponse.urlWebPayPlus)
    }

    /****************** PARA APERTURA DE CHROME TABS *************************/
    private fun openCustomTab(url: String?) {

        try {
            Log.d("APP", "URL A MOSTRAR $url")
            // Until the service connects (or with no Custom Tabs browser) the URL opens without a session.
            val builder = CustomTabsIntent.Builder(if (::session.isInitialized) session else null)
            val customTabsIntent = builder.build()
            // With no context, nothing is launched. Failures while building or launching the tab
            // are caught and printed.
            context?.let { customTabsIntent.launchUrl(it, Uri.parse(url)) }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

    }
    private fun getSession(customTabsClient: CustomTabsClient): CustomTabsSession? {
        // The callback is empty, so no navigation events from the tab are handled.
        return customTabsClient.newSession(object : CustomTabsCallback() {
        })
    }

    /**
     * Errors from WizzWebService requests are ignored here, so the WebView keeps whatever it
     * showed before.
     */
    override fun didFinishWithError(endpoint: Any?, data: Any?, code: Int) {
    }
}
