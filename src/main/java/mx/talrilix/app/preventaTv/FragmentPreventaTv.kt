/*
 * Drives the TV presale screen, which has three outcomes: a payment page, a "no stock" message, or
 * a list of TVs already reserved. onCreate hides every content view, shows the loader and makes
 * this activity the delegate of both web clients. The first non-null UserInfo starts a token
 * observer, and that observer requests SOLD_TVS. didFInish then picks the layout from the sold
 * list and userInfo.hasTvInventory. A getReference call produces the URL that onSuccessRequest
 * loads into the WebView. A row click in the adapter sends EVENT_WHATSAPP, and that reply opens a
 * WhatsApp link.
 */
package mx.talrilix.app.preventaTv

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson

import mx.talrilix.app.Database.POJO.Token
import mx.talrilix.app.Database.POJO.UserInfo
import mx.talrilix.app.Database.ViewModel.TokenView
import mx.talrilix.app.Database.ViewModel.UserInfoVM
import mx.talrilix.app.DidPerformEvent
import mx.talrilix.app.R
import mx.talrilix.app.WizzActivity
import mx.talrilix.app.TalriLixApplication
import mx.talrilix.model.MobileResponse
import mx.talrilix.model.MyAccount
import mx.talrilix.model.WizzCredentials
import mx.talrilix.model.preventaTv.SoldTvItem
import mx.talrilix.model.preventaTv.SoldTvsResponse
import mx.talrilix.service.Volley.ErrorNetwork
import mx.talrilix.service.Volley.WebResponseDelegate
import mx.talrilix.service.Volley.WebService
import mx.talrilix.service.Volley.WizzWebService

import org.json.JSONObject

/**
 * Receives callbacks from wizzWebService, from service and from AdapterSoldTvs row clicks, all
 * through the delegates assigned in onCreate and didFInish.
 */
class FragmentPreventaTv : WizzActivity(),
    WebResponseDelegate, WebService.WebServiceDelegate,
    DidPerformEvent {

    /**
     * The payment-reference client, called from the button click and from the empty-list branch of
     * didFInish.
     */
    lateinit var service: WebService
    /**
     * This reads cuenta once, when the activity is built. Clearing TalriLixApplication.cuenta
     * later does not change it, whereas the button click reads cuenta at click time.
     */
    val usuario = TalriLixApplication.cuenta
    lateinit var adapterSoldTvs: AdapterSoldTvs
    lateinit var webView: WebView
    var tokenView: TokenView? = null
    var userInfoMV: UserInfoVM? = null
    /**
     * didFInish dereferences this with !!. didFInish only gets a SOLD_TVS reply after the observer
     * below has set this to a non-null UserInfo.
     */
    var userInfo: UserInfo? = null
    lateinit var token: Token
    lateinit var wizzWebService: WizzWebService
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_preventa_tv)

        // Every callback (didFInish, didFinishWithError, onSuccessRequest, onFailureRequest) calls
        // closeLoader, so whichever reply arrives first hides it.
        showLoader()
        // All content stays hidden until the SOLD_TVS reply decides which pieces to show.
        findViewById<RecyclerView>(R.id.recyclerHistoricSoldTv).visibility = View.GONE
        findViewById<WebView>(R.id.webViewPagoPreventaTv).visibility = View.GONE
        findViewById<Button>(R.id.buttonPreventaTv).visibility = View.GONE
        findViewById<TextView>(R.id.textHeaderPreventa).visibility = View.GONE
        findViewById<TextView>(R.id.textApartaTvMsg).visibility = View.GONE
        // The delegates are assigned before any request is sent, so no reply can arrive without a
        // receiver.
        wizzWebService = WizzWebService(this).apply {
            mDelegate = this@FragmentPreventaTv
        }
        service = WebService(this).apply {
            delegate = this@FragmentPreventaTv
        }

        adapterSoldTvs = AdapterSoldTvs(this)
        webView = findViewById(R.id.webViewPagoPreventaTv)
        tokenView = ViewModelProviders.of(this).get(TokenView::class.java)
        findViewById<RecyclerView>(R.id.recyclerHistoricSoldTv)?.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // Switches from the list to the payment view, then asks for a reference of "1000.00" for
        // the current account. The reply is loaded into the WebView by onSuccessRequest.
        findViewById<Button>(R.id.buttonPreventaTv).setOnClickListener {
            findViewById<TextView>(R.id.textHeaderPreventa).text =
                "Anticípate  y aparta tu TV Samsung 4K UHD por solo $1000"
            findViewById<TextView>(R.id.textHeaderPreventa).visibility = View.VISIBLE
            findViewById<WebView>(R.id.webViewPagoPreventaTv).visibility = View.VISIBLE
            findViewById<TextView>(R.id.textApartaTvMsg).visibility = View.GONE
            findViewById<Button>(R.id.buttonPreventaTv).visibility = View.GONE
            findViewById<RecyclerView>(R.id.recyclerHistoricSoldTv).visibility = View.GONE
            val cuenta = TalriLixApplication.cuenta!!
            // If the account has no rpt, "000" is sent in its place.
            val rpt: String = cuenta.rpt ?: ("000")
            service.getReference(
                cuenta.cvNumberAccount,
                rpt, "1000.00", 7
            )

            showLoader()
        }
        findViewById<ImageView>(R.id.imgBackPreventa).setOnClickListener {
            finish()
        }

        userInfoMV = ViewModelProviders.of(this).get(UserInfoVM::class.java)
        // A token observer is registered only after a non-null UserInfo arrives. Each further
        // non-null emission registers another token observer on this same lifecycle owner.
        userInfoMV?.userInfo!!.observe(this, Observer<UserInfo?> {
            Log.d("APP", "hasTvInventory observer ${Gson().toJson(it)}")
            // A null emission leaves userInfo as an empty UserInfo; a non-null one replaces it
            // with the observed value.
            userInfo = UserInfo()
            if (it != null) {
                userInfo = it
                tokenView?.token!!.observe(this, Observer<Token?> { token ->
                    if (token == null) {
                        // Without a token the stored session is cleared and the screen closes
                        try {
                            com.activeandroid.query.Delete().from(MyAccount::class.java).execute<MyAccount>()
                            com.activeandroid.query.Delete().from(WizzCredentials::class.java).execute<WizzCredentials>()
                            TalriLixApplication.cuenta = null
                            TalriLixApplication.credentials = null
                            finish()
                        } catch (err: Exception) {
                            err.printStackTrace()
                        }
                    } else {
                        // The latest token is kept in the field; its accessToken also authorizes
                        // the SOLD_TVS request.
                        this.token = token
                        // The brand sent with SOLD_TVS depends on the account origin: "wizzpm"
                        // maps to "wizz", any other value to "talrilix".
                        val marca = if (usuario!!.origen == "wizzpm") "wizz" else "talrilix"
                        wizzWebService.performRequest(
                            WizzWebService.Endpoint.SOLD_TVS,
                            null, SoldTvsResponse::class.java, marca, true, token.accessToken
                        )
                    }
                })
            }
        })

    }

    /**
     * Casts the reply to MobileResponse and branches on the payload type and on code. For SOLD_TVS
     * with the flag true: an empty list with inventory true opens the payment flow; an empty list
     * with inventory false shows "no stock"; a non-empty list shows the history. An empty list
     * with hasTvInventory null matches none of these, so only the loader closes.
     */
    override fun didFInish(response: Any?, code: Any?) {

        val _response = response as MobileResponse<Any>
        closeLoader()
        if (_response.response is SoldTvsResponse) {
            if (code == WizzWebService.Endpoint.SOLD_TVS) {
                val historicalSoldTvResponse = _response.response as SoldTvsResponse
                // tvSoldToAccount (the flag) and tvSoldToaccount (the list) differ only in case. A
                // false or null flag goes to the "no stock" else branch.
                if (historicalSoldTvResponse.tvSoldToAccount == true) {

                    if (historicalSoldTvResponse.tvSoldToaccount!!.isEmpty()) {
                        if (userInfo!!.hasTvInventory == true) {
                            findViewById<TextView>(R.id.textHeaderPreventa).text =
                                "Anticípate  y aparta tu TV Samsung 4K UHD por solo $1000"
                            findViewById<WebView>(R.id.webViewPagoPreventaTv).visibility =
                                View.VISIBLE
                            findViewById<TextView>(R.id.textHeaderPreventa).visibility =
                                View.VISIBLE
                            val cuenta = TalriLixApplication.cuenta!!
                            val rpt: String = cuenta.rpt ?: ("000")
                            service.getReference(
                                cuenta.cvNumberAccount,
                                rpt, "1000.00", 7
                            )
                            // The loader closed at the top of didFInish is shown again, because a
                            // reference request is now pending.
                            showLoader()
                            return
                        }
                    }
                    // This check is reached only when the previous block did not return.
                    if (historicalSoldTvResponse.tvSoldToaccount!!.isEmpty()) {
                        if (userInfo!!.hasTvInventory == false) {
                            findViewById<TextView>(R.id.textHeaderPreventa).text =
                                "Lo sentimos, por ahora no tenemos existencias"
                            findViewById<TextView>(R.id.textApartaTvMsg).text =
                                "En estos momentos no contamos con existencias, consulta en otro momento disponibilidad."
                            findViewById<TextView>(R.id.textHeaderPreventa).visibility =
                                View.VISIBLE
                            findViewById<TextView>(R.id.textApartaTvMsg).visibility = View.VISIBLE
                            return
                        }
                    }

                    if (!historicalSoldTvResponse.tvSoldToaccount!!.isEmpty()) {
                        findViewById<RecyclerView>(R.id.recyclerHistoricSoldTv).visibility =
                            View.VISIBLE
                        findViewById<TextView>(R.id.textHeaderPreventa).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.textApartaTvMsg).visibility = View.VISIBLE
                        // Header row shown above the purchased TVs
                        val header = SoldTvItem()
                        header.isHeader = 1
                        // Inserting the header mutates the response list itself. With 2 sold TVs,
                        // the adapter therefore receives 3 rows, and row 0 is the header.
                        historicalSoldTvResponse.tvSoldToaccount!!.add(0, header)

                        findViewById<RecyclerView>(R.id.recyclerHistoricSoldTv)?.adapter =
                            adapterSoldTvs
                        adapterSoldTvs.apply {
                            this.historicSoldTvs = historicalSoldTvResponse.tvSoldToaccount!!
                            notifyDataSetChanged()
                            // Once this delegate is set, row clicks reach didPerformClick.
                            this.delegate = this@FragmentPreventaTv
                        }
                        // When stock remains, the button lets the user reserve another TV from the
                        // history view.
                        if (userInfo!!.hasTvInventory == true)
                            findViewById<Button>(R.id.buttonPreventaTv).visibility = View.VISIBLE

                    }
                } else {
                    findViewById<TextView>(R.id.textHeaderPreventa).text =
                        "Lo sentimos, por ahora no tenemos existencias"
                    findViewById<TextView>(R.id.textApartaTvMsg).text =
                        "En estos momentos no contamos con existencias, consulta en otro momento disponibilidad."
                    findViewById<TextView>(R.id.textHeaderPreventa).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.textApartaTvMsg).visibility = View.VISIBLE
                }
            }

        }
        // For String payloads, only EVENT_WHATSAPP is handled. The reply's message becomes the
        // text parameter of the wa.me link, which is opened with ACTION_VIEW.
        if (_response.response is String) {
            if (code == WizzWebService.Endpoint.EVENT_WHATSAPP) {
                val url = "https://wa.me/5210000000000?text=" + _response.message
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            }
        }
    }

    /**
     * Errors only close the loader. On the first load, every content view therefore stays hidden.
     */
    override fun didFinishWithError(endpoint: Any?, response: Any?, code: Int) {
        closeLoader()
    }

    /**
     * closeLoader runs before parsing, so the loader closes even when parsing fails. A null json
     * or a missing urlWebPayPlus key is caught, which leaves the WebView empty. JavaScript is
     * enabled before the payment page loads.
     */
    override fun onSuccessRequest(json: JSONObject?, code: Int) {
        try {
            closeLoader()
            val url = json!!.getString("urlWebPayPlus")
            webView.settings.javaScriptEnabled = true
            webView.loadUrl(url)

        } catch (err: Exception) {

        }

    }

    /**
     * Network failures only close the loader and leave the views as they are.
     */
    override fun onFailureRequest(errorNetwork: ErrorNetwork?, code: Int) {
        closeLoader()
    }

    /**
     * The view, code, position and anyObject arguments are ignored. The request body comes from
     * usuario as it was read when the activity was built. telefono falls back to "" when the phone
     * or the account is absent.
     */
    override fun didPerformClick(view: View?, code: Int, position: Int, anyObject: Any) {
        val jsonObject: JSONObject = JSONObject()

        jsonObject.put("telefono", usuario?.telefonoPrincipal ?: "")
        jsonObject.put("correo", usuario!!.cvEmail)
        jsonObject.put("contrato", usuario.cvNumberAccount)
        jsonObject.put("rpt", usuario.rpt)
        jsonObject.put("nombre", usuario.cvNameAccount)
        // The String reply comes back through didFInish, where the EVENT_WHATSAPP branch opens the
        // chat link.
        wizzWebService.performRequest(
            WizzWebService.Endpoint.EVENT_WHATSAPP,
            jsonObject, String::class.java, null, false, null
        )

    }

}
