/*
 * Shows the confirmation screen after a TV presale payment and sends the purchase order once the
 * user's token is known. The second constructor supplies the order, payment, delivery and billing
 * objects. onCreateView fills in the order number and either the home or the warehouse delivery
 * panel, then builds a billing address string. A token from TokenView drives the rest: a null
 * token deletes the stored account and credentials and finishes the activity, while the first
 * non-null token posts a JSON purchase through WizzWebService, which reports back to this fragment
 * as its WebResponseDelegate. The next button hands control back to the host through
 * SaleTvCompleteDelegate.
 */
package mx.talrilix.app.preventaTv.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.activeandroid.query.Delete

import mx.talrilix.app.Database.POJO.Token
import mx.talrilix.app.Database.ViewModel.TokenView
import mx.talrilix.app.R
import mx.talrilix.app.TalriLixApplication
import mx.talrilix.app.preventaTv.model.CercotecsResponse
import mx.talrilix.app.preventaTv.model.PaymentPreventaTvItem
import mx.talrilix.app.preventaTv.model.TvFacturacionData
import mx.talrilix.app.preventaTv.model.TvOrdenPrice
import mx.talrilix.app.preventaTv.model.TvOrderDataPayment
import mx.talrilix.app.preventaTv.model.TvOrderDelivery
import mx.talrilix.model.GenericError
import mx.talrilix.model.MobileResponse
import mx.talrilix.model.MyAccount
import mx.talrilix.model.WizzCredentials
import mx.talrilix.service.Volley.WebResponseDelegate
import mx.talrilix.service.Volley.WizzWebService

import org.json.JSONObject

class SaleTvCompleteFragment : Fragment, WebResponseDelegate {

    /**
     * Created in onCreateView with the host activity as context. This fragment registers itself as
     * the delegate, so replies arrive in didFInish and didFinishWithError.
     */
    lateinit var wizzWebService: WizzWebService
    /**
     * Assigned only from the first non-null token observed. Whether it is initialized is the guard
     * that stops the purchase from being sent twice.
     */
    lateinit var token: Token
    var tokenView: TokenView? = null

    /**
     * Read once, when the fragment object is built. Later changes to TalriLixApplication.cuenta,
     * including the null set on logout below, do not reach this field.
     */
    val usuario = TalriLixApplication.cuenta

    var siguiente: Button? = null

    private var delegate: SaleTvCompleteDelegate? = null

    private var paymentPreventa: PaymentPreventaTvItem? = null
    private var tvOrdenPrecio: TvOrdenPrice? = null
    private var tvOrdenDataPayment: TvOrderDataPayment? = null
    private var tvOrdenDataPayDelivery: TvOrderDataPayment? = null
    private var tvOrdenEnvio: TvOrderDelivery? = null
    private var tvFacturacionData : TvFacturacionData? = null

    private var linearAlmacen: LinearLayout? = null
    private var linearDomicilio: LinearLayout? = null

    private var numeroPedido: TextView? = null
    private var direccionAlmacen: TextView? = null
    private var horario: TextView? = null
    private var direccionCliente: TextView? = null


    /**
     * Leaves every order field and the delegate unset.
     */
    constructor()


    /**
     * paymentPreventa and tvOrderDeliverPayment are the only nullable arguments. The others are
     * dereferenced later, in onCreateView and in the token observer.
     */
    constructor(paymentPreventa: PaymentPreventaTvItem?,
                tvOrderPrice: TvOrdenPrice,
                tvOrderDataPayment: TvOrderDataPayment,
                tvOrderDeliverPayment: TvOrderDataPayment?,
                tvOrderDelivery: TvOrderDelivery,
                tvOrderFacturacionData : TvFacturacionData,
                saleTvCompleteDelegate: SaleTvCompleteDelegate) {

        this.paymentPreventa = paymentPreventa
        this.tvOrdenPrecio = tvOrderPrice
        this.tvOrdenDataPayment = tvOrderDataPayment
        this.tvOrdenDataPayDelivery = tvOrderDeliverPayment
        this.tvOrdenEnvio = tvOrderDelivery
        this.delegate = saleTvCompleteDelegate
        this.tvFacturacionData = tvOrderFacturacionData

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.fragment_sale_tv_complete, container, false)
        wizzWebService = WizzWebService(activity as Context)
        wizzWebService.setmDelegate(this)

        siguiente = view.findViewById(R.id.siguiente)
        linearAlmacen = view.findViewById(R.id.linearAlmacen)
        linearDomicilio = view.findViewById(R.id.linearDomicilio)

        numeroPedido = view.findViewById(R.id.numeroPedido)
        direccionAlmacen = view.findViewById(R.id.direccionAlmacen)
        horario = view.findViewById(R.id.horario)
        direccionCliente = view.findViewById(R.id.direccionCliente)


        siguiente!!.setOnClickListener {

            delegate!!.onDidSelectRastreo()

        }

        // The presale reference number is shown when one exists. Otherwise the payment's reference
        // is shown, which is the same value sent below as refPago and folio.
        numeroPedido!!.text = if (paymentPreventa != null) paymentPreventa!!.referenceNumber
        else tvOrdenDataPayment!!.reference

        // Both delivery panels start hidden so that only the one chosen below appears. If the
        // block below throws, both stay hidden.
        linearAlmacen!!.visibility = View.GONE
        linearDomicilio!!.visibility = View.GONE

        // The view model is scoped to this fragment. Its token is observed with the fragment as
        // lifecycle owner, so updates are delivered only while the fragment is at least started.
        tokenView = ViewModelProviders.of(this).get(TokenView::class.java)
        try {

            // When isDomicilio is true, the customer's mail address is shown. When it is false,
            // the cercoTec address and its weekday and Saturday schedules are shown.
            if (tvOrdenEnvio!!.isDomicilio) {
                linearDomicilio!!.visibility = View.VISIBLE
                direccionCliente!!.text = usuario!!.cvMailAddres
            } else {
                linearAlmacen!!.visibility = View.VISIBLE
                direccionAlmacen!!.text = tvOrdenEnvio?.cercoTec!!.address
                // trimIndent removes the shared leading indent and the blank first and last lines,
                // which leaves two lines of text.
                horario!!.text = """
                    Lunes a viernes de ${tvOrdenEnvio?.cercoTec?.schedule_Mon_Fri}
                    Sábados de ${tvOrdenEnvio?.cercoTec!!.schedule_Sat}
                    """.trimIndent()
            }

        }catch (e: Exception){}

        try {

            // Stays empty unless billing is required. It is sent as direccion only in that same
            // case, so the empty value is never posted.
            var direccionFacturacion = ""
            if (tvFacturacionData != null && tvFacturacionData!!.requiereFacturacion){
                // Joins the parts with ", ", and a null numInt becomes an empty segment. For
                // example, street Juárez number 12 with no interior number gives "Juárez, 12, ,
                // colony, city, state, cp".
                direccionFacturacion = tvFacturacionData!!.calle + ", " +
                        tvFacturacionData!!.numExt + ", " +
                        (if (tvFacturacionData!!.numInt != null) tvFacturacionData!!.numInt
                        else "") + ", " +
                        tvFacturacionData!!.colonia + ", " +
                        tvFacturacionData!!.ciudad + ", " +
                        tvFacturacionData!!.estado + ", " +
                        tvFacturacionData!!.cp
            }

            // Once a token is available the purchase is sent; without one the session is cleared
            tokenView?.token!!.observe(this, Observer<Token?> { token ->

                if (token == null) {

                    try {

                        // Removes the stored account and credentials rows, then clears the
                        // in-memory copies, before the activity closes.
                        Delete().from(MyAccount::class.java).execute()
                        Delete().from(WizzCredentials::class.java).execute()

                        TalriLixApplication.cuenta = null
                        TalriLixApplication.credentials = null

                        activity!!.finish()

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                } else {

                    // Only the first token sends the purchase: a later one, or the observer of a
                    // rebuilt view, must not order again.
                    if (this::token.isInitialized) return@Observer
                    this.token = token

                    // Account origin "wizzpm" maps to app id "wizz"; every other origin uses
                    // "talrilix".
                    val app = if (usuario!!.origen == "wizzpm") "wizz" else "talrilix"
                    // Fields that depend on delivery check isDomicilio again. Billing fields check
                    // requiereFacturacion, and their values are sent only when it is true.
                    val jsonObject = JSONObject()
                    // Warehouse pickup sends the sapId of the chosen cercoTec. Home delivery sends
                    // an empty string.
                    jsonObject.put("almEntrega", if (tvOrdenEnvio!!.isDomicilio) "" else tvOrdenEnvio?.cercoTec!!.sapId)
                    jsonObject.put("refPago",tvOrdenDataPayment!!.reference)
                    jsonObject.put("direccion", if (tvFacturacionData!!.requiereFacturacion) direccionFacturacion
                    else usuario.cvMailAddres )
                    jsonObject.put("folio", tvOrdenDataPayment!!.reference)
                    jsonObject.put("numeroSerie", "")
                    jsonObject.put("razonSocial", if (tvFacturacionData!!.requiereFacturacion) tvFacturacionData!!.razonSocial else "")
                    jsonObject.put("rfc", if (tvFacturacionData!!.requiereFacturacion) tvFacturacionData!!.rfc else "")
                    jsonObject.put("tipoEntrega", if (tvOrdenEnvio!!.isDomicilio) "Domicilio" else "Almacén")
                    // Optional billing fields fall back to empty strings. Email falls back to the
                    // account's cvEmail when the billing data has no correo.
                    jsonObject.put("regimenfiscal", if (tvFacturacionData!!.regimenFiscal != null) tvFacturacionData!!.regimenFiscal else "")
                    jsonObject.put("usocfdi", if (tvFacturacionData!!.cfdi != null) tvFacturacionData!!.cfdi else "")
                    jsonObject.put("email", if (tvFacturacionData!!.correo != null) tvFacturacionData!!.correo
                    else usuario?.cvEmail)
                    // A null phone number on the delivery object is sent as an empty string.
                    jsonObject.put("telefono", if (tvOrdenEnvio!!.telefono != null) tvOrdenEnvio!!.telefono else "")


                                // Sent once per fragment, for the first non-null token.
                                wizzWebService.performRequest(
                                        WizzWebService.Endpoint.COMPRAR_TV, jsonObject,
                                        CercotecsResponse::class.java, app, true, token.accessToken)



                }

            })

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return view
    }

    /**
     * A success reply is only logged when it is a MobileResponse. Any other response type is
     * ignored, and the screen does not change here.
     */
    override fun didFInish(response: Any?, code: Any?) {
        when (response) {
            is MobileResponse<*> -> println("success")
        }
    }

    /**
     * A GenericError is shown as a long toast with its message. Other error payloads are dropped
     * without feedback.
     */
    override fun didFinishWithError(endpoint: Any?, response: Any?, code: Int) {
        when (response) {
            is GenericError -> Toast.makeText(context, response.message, Toast.LENGTH_LONG).show()
        }
    }


    /**
     * Implemented by the host, which decides what follows when the tracking button is tapped.
     */
    interface SaleTvCompleteDelegate {
        fun onDidSelectRastreo()
    }


}
