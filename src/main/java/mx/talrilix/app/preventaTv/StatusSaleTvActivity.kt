/*
 * Shows the shipping status of a TV pre-sale order that arrives as the serialized "ORDEN" intent
 * extra. onCreate reads the order, makes this activity the web service delegate, and observes the
 * stored token. Each non-null token triggers a CHECK_STATUS_ENVIO request for the order's
 * reference number, while a null token wipes the saved account and credentials and closes the
 * screen. didFInish passes the returned TvOrderEstatus to pintaPantalla, which resets a
 * three-stage timeline and then highlights one stage. On a failed delivery a contact button sends
 * EVENT_WHATSAPP, and its reply message, or an error from it, opens a WhatsApp chat through an
 * ACTION_VIEW intent.
 */
package mx.talrilix.app.preventaTv

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.activeandroid.Model
import com.activeandroid.query.Delete

import mx.talrilix.app.Database.POJO.Token
import mx.talrilix.app.Database.ViewModel.TokenView
import mx.talrilix.app.R
import mx.talrilix.app.WizzActivity
import mx.talrilix.app.TalriLixApplication
import mx.talrilix.app.preventaTv.model.PaymentPreventaTvItem
import mx.talrilix.app.preventaTv.model.TvOrderEstatus
import mx.talrilix.model.GenericError
import mx.talrilix.model.MobileResponse
import mx.talrilix.model.MyAccount
import mx.talrilix.model.WizzCredentials
import mx.talrilix.service.Volley.WebResponseDelegate
import mx.talrilix.service.Volley.WizzWebService

import org.json.JSONObject

/**
 * Acts as its own WebResponseDelegate, so every reply from wizzWebService comes back to didFInish
 * or didFinishWithError, told apart by the endpoint passed as `object`.
 */
class StatusSaleTvActivity : WizzActivity(), WebResponseDelegate {
    /**
     * Is null when the "ORDEN" extra is absent; the status request and the order number and date
     * labels then carry no value.
     */
    private var tvOrdenInfo: PaymentPreventaTvItem? = null
    /**
     * Holds the last status drawn; it is written only by pintaPantalla.
     */
    private var tvOrdenEstatus: TvOrderEstatus? = null
    lateinit var wizzWebService: WizzWebService
    /**
     * Is read once, when the activity is constructed, so clearing TalriLixApplication.cuenta later
     * does not change this field.
     */
    val usuario:MyAccount?=TalriLixApplication.cuenta
    /**
     * Is assigned only when the observer receives a non-null token.
     */
    lateinit var token: Token
    var tokenView: TokenView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_status_sale_tv)
        // Throws if the activity is started with no extras at all.
        val bundle = intent.extras!!
        this.tvOrdenInfo = bundle.getSerializable("ORDEN") as PaymentPreventaTvItem?
        this.wizzWebService = WizzWebService(this)
        // The delegate must be set before any request is made, or no callback reaches this
        // activity.
        this.wizzWebService.setmDelegate(this)
        tokenView = ViewModelProviders.of(this).get(
            TokenView::class.java
        )
        // Accounts whose origen is "wizzpm" map to "wizz". Any other value, including null, maps
        // to "talrilix". This throws if no account is loaded.
        val origen = if (usuario!!.origen.equals("wizzpm")) "wizz" else "talrilix"
        findViewById<ImageView>(R.id.imgBackStatusTv).setOnClickListener { finish() }
        // The observer runs on every emission, so each new non-null token sends another status
        // request.
        tokenView!!.token.observe(this, Observer { t ->
            try {
                // A null token is treated as no session: every MyAccount and WizzCredentials row
                // is deleted and the in-memory copies are cleared before the screen closes.
                if (t == null) {
                    try {
                        Delete().from(MyAccount::class.java).execute<Model>()
                        Delete().from(WizzCredentials::class.java).execute<Model>()
                        TalriLixApplication.cuenta = null
                        TalriLixApplication.credentials = null
                        // Because finish sits after the deletes in the same try, a failing delete
                        // only prints a stack trace and leaves the screen open.
                        finish()
                    } catch (ex: java.lang.Exception) {
                        ex.printStackTrace()
                    }
                } else {
                    this.token = t
                    val requestParams = JSONObject()
                    // With org.json, putting a null value removes the key, so without an order the
                    // request has no referenciaPedido field at all.
                    requestParams.put(
                        "referenciaPedido",
                        if (tvOrdenInfo != null) tvOrdenInfo!!.referenceNumber else null
                    )
                    // The request names the expected reply class, TvOrderEstatus, and sends the
                    // origen chosen above and the token's access token.
                    wizzWebService.performRequest(
                        WizzWebService.Endpoint.CHECK_STATUS_ENVIO,
                        requestParams,
                        TvOrderEstatus::class.java,
                        origen,
                        false,
                        t.accessToken
                    )
                }
            } catch (th: Throwable) {
                throw th
            }
        })
    }


    /**
     * First grays every icon and label, hides every detail panel and the contact button, and sets
     * the detail fields to "--", so a repeated call never leaves an earlier stage showing. Only
     * then does it compare estatus case-sensitively against fixed strings. For example,
     * "Entregada" lights only the delivered stage, while "entregada" or a null estatus matches no
     * branch and leaves everything gray.
     */
    fun pintaPantalla(tvOrderEstatus: TvOrderEstatus){
        try {
            this.tvOrdenEstatus=tvOrderEstatus
            findViewById<TextView>(R.id.numeroPedido).text=tvOrdenInfo?.referenceNumber
            findViewById<TextView>(R.id.fechaCompra).text=tvOrdenInfo?.paymentDate
            findViewById<ImageView>(R.id.logoProceso).setColorFilter(resources.getColor(R.color.gris_leve))
            findViewById<ImageView>(R.id.logoEnviado).setColorFilter(resources.getColor(R.color.gris_leve))
            findViewById<ImageView>(R.id.logoEntregado).setColorFilter(resources.getColor(R.color.gris_leve))
            findViewById<TextView>(R.id.textoProceso).setTextColor(resources.getColor(R.color.gris_leve))
            findViewById<TextView>(R.id.textoEnviado).setTextColor(resources.getColor(R.color.gris_leve))
            findViewById<TextView>(R.id.textoEntregado).setTextColor(resources.getColor(R.color.gris_leve))
            findViewById<LinearLayout>(R.id.linearProceso).visibility=View.GONE
            findViewById<LinearLayout>(R.id.linearEnviadoAlmancen).visibility=View.GONE
            findViewById<LinearLayout>(R.id.linearEntregado).visibility=View.GONE
            findViewById<LinearLayout>(R.id.linearNoFueEntregado).visibility=View.GONE
            findViewById<LinearLayout>(R.id.linearEnviadoDomicilio).visibility=View.GONE
            findViewById<TextView>(R.id.direccionAlmacen).text="--"
            findViewById<TextView>(R.id.horarioRecoleccion).text="--"
            findViewById<TextView>(R.id.fechaEntregado).text="--"
            findViewById<TextView>(R.id.direccionCliente).text="--"
            findViewById<TextView>(R.id.numeroGuia).text="--"
            findViewById<TextView>(R.id.proveedor).text="--"
            findViewById<Button>(R.id.contactar).visibility=View.GONE

            // "En Proceso" and "Pendiente" both light the first stage.
            if (tvOrdenEstatus?.estatus.equals("En Proceso",false)||tvOrdenEstatus?.estatus.equals("Pendiente",false)){
                findViewById<ImageView>(R.id.logoProceso).setColorFilter(resources.getColor(R.color.wizzMorado))
                findViewById<TextView>(R.id.textoProceso).setTextColor(resources.getColor(R.color.wizzMorado))
                findViewById<LinearLayout>(R.id.linearProceso).visibility=View.VISIBLE
            }else{
                if (tvOrdenEstatus?.estatus.equals("Lista para recoleccion",false)){
                    findViewById<ImageView>(R.id.logoEnviado).setColorFilter(resources.getColor(R.color.wizzMorado))
                    findViewById<TextView>(R.id.textoEnviado).setTextColor(resources.getColor(R.color.wizzMorado))
                    findViewById<LinearLayout>(R.id.linearEnviadoAlmancen).visibility=View.VISIBLE
                    findViewById<TextView>(R.id.direccionAlmacen).text=tvOrdenEstatus?.direccion
                    // The schedule is written only when both hours are present; otherwise it stays
                    // "--". trimIndent drops the blank first and last lines and the shared indent,
                    // so values "9-18" and "9-14" give "Lunes a viernes de 9-18" and "Sábados de
                    // 9-14" on two lines.
                    if (tvOrderEstatus.horariosLV != null && tvOrderEstatus.horariosSat != null){
                        findViewById<TextView>(R.id.horarioRecoleccion).text=
                            ("\n                         Lunes a viernes de "+tvOrdenEstatus?.horariosLV+
                                    "\n                         S\u00e1bados de "+tvOrdenEstatus?.horariosSat+
                                    "\n                         ").trimIndent()
                    }
                }else{
                    if (tvOrdenEstatus?.estatus.equals("Entregada",false)){
                        findViewById<ImageView>(R.id.logoEntregado).setColorFilter(resources.getColor(R.color.wizzMorado))
                        findViewById<TextView>(R.id.textoEntregado).setTextColor(resources.getColor(R.color.wizzMorado))
                        findViewById<LinearLayout>(R.id.linearEntregado).visibility=View.VISIBLE
                        findViewById<TextView>(R.id.fechaEntregado).text=tvOrdenEstatus?.fechaEntrega
                    }else{
                        if (tvOrdenEstatus?.estatus.equals("Entrega Fallida",false)){
                            // Puts the noentregado drawable in place of the delivered icon and
                            // relabels that stage, while the reset at the top only recolors the
                            // icons.
                            findViewById<ImageView>(R.id.logoEntregado).setImageDrawable(resources.getDrawable(R.drawable.noentregado))
                            findViewById<ImageView>(R.id.logoEntregado).setColorFilter(resources.getColor(R.color.wizzMorado))
                            findViewById<TextView>(R.id.textoEntregado).setTextColor(resources.getColor(R.color.wizzMorado))
                            findViewById<TextView>(R.id.textoEntregado).text="Entrega fallida"

                            // Uses the same origen rule as onCreate to pick which failed-delivery
                            // message resource to show.
                            val origen = if (usuario!!.origen.equals("wizzpm")) "wizz" else "talrilix"
                            if (origen.equals("wizz")){
                                findViewById<TextView>(R.id.failDeliverMsg).text=resources.getString(R.string.fail_deliver_msg_wizz)
                            }else{
                                findViewById<TextView>(R.id.failDeliverMsg).text=resources.getString(R.string.fail_deliver_msg_talrilix)
                            }
                            findViewById<LinearLayout>(R.id.linearNoFueEntregado).visibility=View.VISIBLE
                            findViewById<Button>(R.id.contactar).visibility=View.VISIBLE
                            // The click builds the contact payload from the captured account. A
                            // missing phone is sent as an empty string, and any other null field
                            // drops its key. Exceptions thrown here are ignored, and the reply is
                            // expected as a String.
                            findViewById<Button>(R.id.contactar).setOnClickListener {
                                try {
                                    val requestParams = JSONObject()
                                    val number = usuario?.telefonoPrincipal
                                    requestParams.put("telefono", number ?: "")
                                    requestParams.put("correo",usuario!!.cvEmail)
                                    requestParams.put("contrato",usuario!!.cvNumberAccount)
                                    requestParams.put("rpt",usuario!!.rpt)
                                    requestParams.put("nombre",usuario!!.cvNameAccount)
                                    wizzWebService.performRequest(
                                        WizzWebService.Endpoint.EVENT_WHATSAPP,
                                        requestParams,
                                        String::class.java,
                                        null,
                                        false,
                                        null
                                    )
                                } catch (ex: Exception) {
                                }
                            }
                        }else{
                            // "En camino" reuses the middle stage with the enviado icon and shows
                            // the account's address, the guide number and the carrier.
                            if (tvOrdenEstatus?.estatus.equals("En camino",false)){
                                findViewById<ImageView>(R.id.logoEnviado).setImageDrawable(resources.getDrawable(R.drawable.enviado))
                                findViewById<ImageView>(R.id.logoEnviado).setColorFilter(resources.getColor(R.color.wizzMorado))
                                findViewById<TextView>(R.id.textoEnviado).setTextColor(resources.getColor(R.color.wizzMorado))
                                findViewById<TextView>(R.id.textoEnviado).text="En camino"
                                findViewById<LinearLayout>(R.id.linearEnviadoDomicilio).visibility=View.VISIBLE
                                findViewById<TextView>(R.id.direccionCliente).text=usuario?.cvMailAddres
                                findViewById<TextView>(R.id.numeroGuia).text=tvOrdenEstatus?.guia
                                findViewById<TextView>(R.id.proveedor).text=tvOrdenEstatus?.transportista
                            }
                        }
                    }
                }
            }
        }catch (e:Exception){

        }
    }

    /**
     * For the status request, shows the error's message in a toast only when the error is a
     * GenericError. An error from any other endpoint, which here can only be EVENT_WHATSAPP, still
     * opens a WhatsApp chat with a fixed greeting.
     */
    override fun didFinishWithError(
        `object`: Any?,
        genericError: Any?,
        statusCode: Int
    ) {
        if (`object` == WizzWebService.Endpoint.CHECK_STATUS_ENVIO) {
            val receivedError: GenericError? =
                genericError as? GenericError
            if (null != receivedError) {
                Toast.makeText(
                    this,
                    receivedError.message,
                    Toast.LENGTH_LONG
                ).show()
            }
        }else{
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://wa.me/5210000000000?text=Hola, izzi")
                )
            )
        }
    }

    /**
     * Expects every reply to be a MobileResponse and dispatches on both the payload type and the
     * endpoint. A TvOrderEstatus for CHECK_STATUS_ENVIO is drawn, and a String for EVENT_WHATSAPP
     * opens a chat whose text is the response message.
     */
    override fun didFInish(
        genericResponse: Any?,
        `object`: Any?
    ) {
        var list : MobileResponse<*> = genericResponse as MobileResponse<*>
        var response = list.response

        if (response is TvOrderEstatus && `object` == WizzWebService.Endpoint.CHECK_STATUS_ENVIO) {
            pintaPantalla(response)
        }

        if (response is String && `object` == WizzWebService.Endpoint.EVENT_WHATSAPP){
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://wa.me/5210000000000?text="+list.message)
                )
            )
        }


    }
}
