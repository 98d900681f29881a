/*
 * Shows a payment web page for a TV order and then checks with a validation service that the
 * payment went through. onCreateView binds the views, watches the stored token and asks
 * WebService.getWPPTv2 for a payment link: the cash amount, the amount for the installment plan
 * picked in the spinner, or a fixed "600" delivery charge. onSuccessRequest keeps the response as
 * tvOrdenDatosPago, decrypts the link and loads it in the WebView. Tapping siguiente sends the
 * payment reference to VALIDATE_PAGO through WizzWebService, and didFInish passes an approved
 * result to the delegate. forPago switches between paying the order and paying home delivery,
 * which changes the visible views and whether a phone number is needed.
 */
package mx.talrilix.app.preventaTv.fragments

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.activeandroid.query.Delete

import mx.talrilix.app.Database.POJO.Token
import mx.talrilix.app.Database.ViewModel.TokenView
import mx.talrilix.app.R
import mx.talrilix.app.TalriLixApplication
import mx.talrilix.app.preventaTv.model.PaymentPreventaTvItem
import mx.talrilix.app.preventaTv.model.StatusPaymentResponse
import mx.talrilix.app.preventaTv.model.TvOrdenPrice
import mx.talrilix.app.preventaTv.model.TvOrderDataPayment
import mx.talrilix.app.preventaTv.model.TvOrderDelivery
import mx.talrilix.model.GenericError
import mx.talrilix.model.MobileResponse
import mx.talrilix.model.MyAccount
import mx.talrilix.model.WizzCredentials
import mx.talrilix.service.Volley.ErrorNetwork
import mx.talrilix.service.Volley.WebResponseDelegate
import mx.talrilix.service.Volley.WebService
import mx.talrilix.service.Volley.WizzWebService
import mx.talrilix.util.AES

import org.json.JSONObject

class PayTvFragment(
    var tvOrder: PaymentPreventaTvItem?,
    tvOrderPrice: TvOrdenPrice,
    tvOrdenDelivery: TvOrderDelivery,
    isForPago: Boolean,
    delegate: PayTvFragmentDelegate
) : Fragment(), WebResponseDelegate, WebService.WebServiceDelegate, AdapterView.OnItemSelectedListener {
    var tvOrderPrice: TvOrdenPrice? = tvOrderPrice
    var tvOrdenDelivery: TvOrderDelivery? = tvOrdenDelivery
    var delegate: PayTvFragmentDelegate? = delegate
    /**
     * Holds the account object that TalriLixApplication.cuenta pointed to when the fragment was
     * built, so setting cuenta to null in the token observer does not clear this field.
     */
    val usuario = TalriLixApplication.cuenta
    /**
     * Overwritten before each getWPPTv2 call and sent as its platform argument.
     */
    var platform = ""
    /**
     * The list position decides the months in onItemSelected: 0 gives 3, 1 gives 6, 2 gives 9 and
     * anything else gives 12.
     */
    private val spinnerMeses = ArrayList<String>()
    /**
     * True pays the order itself; false pays home delivery and needs a phone number.
     */
    var forPago = isForPago

    /**
     * Called only from didFInish, once validation reports approved == true.
     */
    interface PayTvFragmentDelegate {
        fun onClicSiguientePagoRealizado(tvOrderDataPayment: TvOrderDataPayment?, tvOrdenDelivery: TvOrderDelivery?, forPago: Boolean)
    }

    /**
     * Stays null until a payment link response arrives, and the siguiente listener does nothing
     * while it is null.
     */
    var tvOrdenDatosPago: TvOrderDataPayment? = null
    var pagoTitulo: TextView? = null
    var pagoDescripcion: TextView? = null
    var spinner: Spinner? = null
    var pagoEnvioMensaje: CardView? = null
    var progress2: FrameLayout? = null
    var siguiente: Button? = null
    var telefonolbl: TextView? = null
    var telefono: EditText? = null

    /**
     * Set only by the TokenView observer, so the click listener checks isInitialized before
     * reading it.
     */
    lateinit var token: Token
    var tokenView: TokenView? = null
    lateinit var wizzWebService: WizzWebService
    var webView: WebView? = null

    lateinit var service: WebService

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_pay_tv, container, false)
        pagoTitulo = view.findViewById(R.id.pagoTitulo)
        pagoDescripcion = view.findViewById(R.id.pagoDescripcion)
        spinner = view.findViewById(R.id.spinner)
        pagoEnvioMensaje = view.findViewById(R.id.pagoEnvioMensaje)
        progress2 = view.findViewById(R.id.progress2)
        siguiente = view.findViewById(R.id.siguiente)
        telefonolbl = view.findViewById(R.id.phonelbl)
        telefono = view.findViewById(R.id.phone)
        webView = view.findViewById(R.id.webView)
        // The client shows progress2 while a page loads and hides it when loading finishes.
        webView!!.webViewClient = WebClienPagos()

        tokenView = ViewModelProviders.of(this).get(TokenView::class.java)

        pagoDescripcion!!.visibility = View.GONE
        spinner!!.visibility = View.GONE
        pagoEnvioMensaje!!.visibility = View.GONE

        // Two clients with separate callbacks: WebService fetches the payment link
        // (onSuccessRequest/onFailureRequest), and WizzWebService validates the payment
        // (didFInish/didFinishWithError).
        wizzWebService = WizzWebService(context)
        wizzWebService.setmDelegate(this)

        service = WebService(context)
        service.setDelegate(this)

        // A null or empty rpt is sent as "000".
        val rpt = if (usuario!!.rpt.isNullOrEmpty()) "000" else usuario.rpt

        tokenView!!.getToken().observe(this, Observer<Token?> { token ->
            // Without a token the local session is cleared and the screen closed
            if (token == null) {
                try {
                    // A Delete with no where clause removes every stored MyAccount and
                    // WizzCredentials row.
                    Delete().from(MyAccount::class.java).execute<MyAccount>()
                    Delete().from(WizzCredentials::class.java).execute<WizzCredentials>()
                    TalriLixApplication.cuenta = null
                    TalriLixApplication.credentials = null
                    activity!!.finish()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                this.token = token
            }
        })

        if (forPago) {
            pagoTitulo!!.text = "Realiza el pago"
            pagoDescripcion!!.visibility = View.VISIBLE
            telefonolbl!!.visibility = View.GONE
            telefono!!.visibility = View.GONE
            // No request is made here for credit. Spinner reports its initial selection (position
            // 0) once the adapter is set, so onItemSelected sends the first request, for 3 months.
            if (tvOrderPrice!!.isCredit) {
                spinnerMeses.clear()
                spinnerMeses.add("3 Meses sin intereses")
                spinnerMeses.add("6 Meses sin intereses")
                spinnerMeses.add("9 Meses sin intereses")
                spinnerMeses.add("12 Meses sin intereses")
                spinner!!.visibility = View.VISIBLE
                val arrayAdapter = ArrayAdapter(requireContext(),android.R.layout.simple_spinner_item,spinnerMeses)
                arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                spinner!!.adapter = arrayAdapter
                spinner!!.onItemSelectedListener = this
            } else {
                try {
                    platform = if (tvOrder != null)
                        "MOBILE_MC_LTV"
                    else
                        "MOBILE_MC_VTV"
                    // Example: with tvOrder null this sends liqWithoutPresaleCash, platform
                    // MOBILE_MC_VTV, "1" and an empty reference. With a tvOrder it sends
                    // liqWithPresaleCash, MOBILE_MC_LTV and the order's referenceNumber. Any
                    // exception is caught and dropped, so no link loads and no message appears.
                    service.getWPPTv2(usuario.cvNumberAccount, rpt, if (tvOrder ==null) tvOrderPrice!!.liqWithoutPresaleCash else tvOrderPrice!!.liqWithPresaleCash, platform, "1",if (tvOrder ==null) "" else tvOrder!!.referenceNumber,7)
                } catch (e: Exception) {
                }
            }
        } else {
            // Delivery mode asks for a fixed amount of "600" with no order reference and shows the
            // phone field.
            pagoTitulo!!.text = "Realiza el pago del envío a domicilio"
            pagoEnvioMensaje!!.visibility = View.VISIBLE
            telefonolbl!!.visibility = View.VISIBLE
            telefono!!.visibility = View.VISIBLE
            try {
                platform = "MOBILE_MC_CTV"
                service.getWPPTv2(usuario.cvNumberAccount, rpt, "600",platform, "1","",7)
            } catch (e: Exception) {
            }
        }
        siguiente!!.setOnClickListener(View.OnClickListener {
            // Until the link response (tvOrdenDatosPago, set only in onSuccessRequest) and the
            // token have arrived there is no payment to validate, so the tap does nothing.
            if (tvOrdenDatosPago == null || !this::token.isInitialized) return@OnClickListener
            val request = JSONObject()
            // The channel decides both the JSON field and the channel argument of the validation
            // request.
            val channel = if (usuario!!.origen == "wizzpm") "WIZZ" else "TALRILIX"
            request.put("channel", channel)
            request.put("platform", "MOBILE_MC")
            request.put("reference", tvOrdenDatosPago!!.reference)

            if (!forPago) {
                // Only delivery mode checks the phone, and only its length: "55123" has 5
                // characters and is rejected, while any 10-character entry passes.
                if (telefono?.getText().toString().length != 10) {
                    Toast.makeText(activity, "Ingresa un teléfono válido", Toast.LENGTH_SHORT).show()
                    return@OnClickListener
                }
            }

            // The result comes back in didFInish with the endpoint as its code, parsed as
            // StatusPaymentResponse.
            wizzWebService.performRequestTecnico(
                    WizzWebService.Endpoint.VALIDATE_PAGO,
                    request,
                    StatusPaymentResponse::class.java,
                    channel,
                    false,
                    token.accessToken
            )
        })
        return view
    }

    /**
     * Any response not for VALIDATE_PAGO, or not carrying a StatusPaymentResponse, is ignored. A
     * null or false approved value shows the rejection toast.
     */
    override fun didFInish(response: Any?, code: Any?) {
        val resp = response as MobileResponse<*>
        if (resp.response is StatusPaymentResponse && code ==WizzWebService.Endpoint.VALIDATE_PAGO) {
            val statusPaymentResponse = resp.response as StatusPaymentResponse
            if (statusPaymentResponse.approved == true) {
                if (!forPago) {
                    // The typed phone is copied into the delivery data before it goes to the
                    // delegate, so the delegate receives it.
                    tvOrdenDelivery!!.telefono = telefono?.getText()?.toString()
                }
                delegate!!.onClicSiguientePagoRealizado(tvOrdenDatosPago, tvOrdenDelivery, forPago)
            } else{
                Toast.makeText(activity, "El pago no ha sido aprovado.", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun didFinishWithError(endpoint: Any?, response: Any?, code: Int) {
        // Only GenericError responses show a message, and any other error is ignored.
        if (response is GenericError) {
            val error = response as GenericError?
            if (error != null) {
                Toast.makeText(activity, error.message, Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun onSuccessRequest(response: JSONObject?, code: Int) {
        try {
            // The whole response is wrapped before decryption, so if decryption or loading throws,
            // tvOrdenDatosPago is already set even though no page was loaded.
            tvOrdenDatosPago = TvOrderDataPayment(response!!)

            // The payment link arrives encrypted
            val link = AES.decrypt(response.getString("urlWebPayPlus"))

            // JavaScript is switched on before the first load so the payment page can run its
            // scripts.
            webView!!.settings.javaScriptEnabled = true
            webView!!.loadUrl(link)
        } catch (e: Exception) {
        }
    }

    override fun onFailureRequest(networkResponse: ErrorNetwork?, code: Int) {
        Toast.makeText(activity, "Ocurrio un error al obtener la liga de pago", Toast.LENGTH_LONG).show()
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The earlier plan's payment page is cleared first, so it does not stay visible while the
        // new link is requested.
        webView!!.loadUrl("about:blank")
        try {
            var credito = "12"
            var liquidation = ""
            // Example: position 1 with a tvOrder gives credito "6", liqWithPresaleCreditCard and
            // platform MOBILE_MC_LTV6. Without a tvOrder it uses liqWithoutPresaleCreditCard and
            // MOBILE_MC_VTV6. A null price makes the !! throw, which the catch below drops, so no
            // request is sent.
            when (position) {
                0 -> {
                    credito = "3"
                    liquidation = (if (tvOrder != null)
                        tvOrderPrice?.liqWithPresaleCreditCard
                    else
                        tvOrderPrice?.liqWithoutPresaleCreditCard)!!
                    platform = if (tvOrder != null)
                        "MOBILE_MC_LTV3"
                    else
                        "MOBILE_MC_VTV3"
                }
                1 -> {
                    credito = "6"
                    liquidation = (if (tvOrder != null)
                        tvOrderPrice?.liqWithPresaleCreditCard
                    else
                        tvOrderPrice?.liqWithoutPresaleCreditCard)!!
                    platform = if (tvOrder != null)
                        "MOBILE_MC_LTV6"
                    else
                        "MOBILE_MC_VTV6"
                }
                2 -> {
                    credito = "9"
                    liquidation = (if (tvOrder != null)
                        tvOrderPrice?.liqWithPresaleCreditCard
                    else
                        tvOrderPrice?.liqWithoutPresaleCreditCard)!!
                    platform = if (tvOrder != null)
                        "MOBILE_MC_LTV9"
                    else
                        "MOBILE_MC_VTV9"
                }
                else -> {
                    credito = "12"
                    liquidation = (if (tvOrder != null)
                        tvOrderPrice?.liqWithPresaleCreditCard
                    else
                        tvOrderPrice?.liqWithoutPresaleCreditCard)!!
                    platform = if (tvOrder != null)
                        "MOBILE_MC_LTV12"
                    else
                        "MOBILE_MC_VTV12"
                }
            }
            // Here only a null rpt becomes "000"; an empty rpt is sent unchanged.
            val rpt = if (usuario!!.rpt == null) "000" else usuario.rpt
            service.getWPPTv2(usuario.cvNumberAccount, rpt, liquidation, platform, credito,if (tvOrder ==null) "" else tvOrder!!.referenceNumber,7)
        } catch (e: Exception) {
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
        TODO("Not yet implemented")
    }

    /**
     * Inner class, so it can reach the fragment's progress2 overlay.
     */
    inner class WebClienPagos : WebViewClient() {
        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            progress2!!.visibility = View.VISIBLE
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            progress2!!.visibility = View.GONE
        }
    }
}
