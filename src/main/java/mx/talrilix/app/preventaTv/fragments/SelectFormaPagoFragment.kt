/*
 * Shows cash and credit payment choices for a TV order and hands the chosen price on to a
 * delegate. When the view is created, the fragment observes a stored token. A non-null token sends
 * a PREVENTA_TV request, and didFInish stores the returned TvOrdenPrice and fills in the amounts
 * through pintaOpciones. A null token deletes the saved account and credentials and finishes the
 * activity. The two radio buttons exclude each other and write isCredit onto the stored price, and
 * the next button passes that price to the delegate.
 */
package mx.talrilix.app.preventaTv.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioButton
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
import mx.talrilix.app.preventaTv.model.PaymentPreventaTvItem
import mx.talrilix.app.preventaTv.model.TvOrdenPrice
import mx.talrilix.model.MobileResponse
import mx.talrilix.model.MyAccount
import mx.talrilix.model.WizzCredentials
import mx.talrilix.service.Volley.WebResponseDelegate
import mx.talrilix.service.Volley.WizzWebService

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * tvOrden and delegate are set only by the secondary constructor, so the no-argument constructor
 * and newInstance leave both null.
 */
class SelectFormaPagoFragment() : Fragment(), WebResponseDelegate {
    lateinit var wizzWebService:WizzWebService
    lateinit var token:Token
    private var param1: String? = null
    private var param2: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }
    /**
     * Chooses the branch in pintaOpciones: when it is non-null, the presale rows are shown and the
     * presale prices are used.
     */
    var tvOrden: PaymentPreventaTvItem? = null
    var tokenView : TokenView? = null
    var contadoPago : TextView? = null
    var contadoPreventa : TextView? = null
    var contadoTotal : TextView? = null
    var creditoPago : TextView? = null
    var creditoPreventa : TextView? = null
    var creditoTotal : TextView? = null
    var siguiente : Button? = null
    var contado : RadioButton? = null
    var credito : RadioButton? = null
    /**
     * This is read once when the fragment is built. Later changes to TalriLixApplication.cuenta,
     * including setting it to null below, do not reach this field.
     */
    val usuario = TalriLixApplication.cuenta
    var delegate: SeleccionFormaPagoFragmentDelegate? = null
    /**
     * Null until the first price response arrives in didFInish. The check listeners, pintaOpciones
     * and the delegate call all read it.
     */
    var tvOrdenPrecio:TvOrdenPrice? = null

    constructor(tvPaymentPreventaTvItem: PaymentPreventaTvItem?, delegate : SeleccionFormaPagoFragmentDelegate) : this(){
        tvOrden = tvPaymentPreventaTvItem
        this.delegate = delegate
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v =  inflater.inflate(R.layout.fragment_select_forma_pago, container, false)
        contadoPago = v.findViewById(R.id.contadoPago)
        contadoPreventa = v.findViewById(R.id.contadoPreventa)
        contadoTotal = v.findViewById(R.id.contadoTotal)
        creditoPago = v.findViewById(R.id.creditoPago)
        creditoPreventa = v.findViewById(R.id.creditoPreventa)
        creditoTotal = v.findViewById(R.id.creditoTotal)
        siguiente = v.findViewById(R.id.siguiente)
        contado = v.findViewById(R.id.contado)
        credito = v.findViewById(R.id.credito)
        tokenView = ViewModelProviders.of(this).get(TokenView::class.java)

        // The service reports back through didFInish and didFinishWithError on this fragment, so
        // the delegate is set here, before any request can be made from the observer.
        wizzWebService = WizzWebService(context)
        wizzWebService.setmDelegate(this)

        try {
            // The observer runs again on each token change, and every non-null token sends a new
            // request. An exception while registering, including a null token LiveData hitting the
            // !!, is caught and ignored.
            tokenView?.token!!.observe(this, Observer<Token?> { token ->
                // Without a token the stored session is cleared and the screen closes
                if (token == null) {
                    try {
                        // Every row of both tables is deleted, then the in-memory copies on the
                        // application are cleared, before the activity closes.
                        Delete().from(MyAccount::class.java).execute()
                        Delete().from(WizzCredentials::class.java).execute()
                        TalriLixApplication.cuenta = null
                        TalriLixApplication.credentials = null
                        activity!!.finish()
                    }catch (e:Exception){
                        e.printStackTrace()
                    }
                }else {
                    this.token = token
                    var appname = "talrilix"
                    // An account whose origen is "wizzpm" sends "wizz" as the app name. Every
                    // other account sends "talrilix".
                    if (usuario!!.origen == "wizzpm") {
                        appname = "wizz"

                    }
                    // The call sends no body and asks for the result as TvOrdenPrice, passing the
                    // app name, the flag true and the access token.
                    wizzWebService.performRequest(
                        WizzWebService.Endpoint.PREVENTA_TV,
                        null,

                        TvOrdenPrice::class.java,
                        appname,
                        true,
                        token.accessToken
                    )
                }



            })
        }catch (ex:Exception){}
        // Checking one button unchecks the other, and that uncheck fires the other listener with b
        // false, which does nothing. For example, tapping credito after contado unchecks contado
        // and sets isCredit to true.
        contado!!.setOnCheckedChangeListener { compoundButton, b ->
            if(b){
                credito!!.isChecked = false
                // The credit flag is written onto the price, so before a price response has set
                // tvOrdenPrecio an option can't stay checked.
                if (tvOrdenPrecio == null) compoundButton.isChecked = false else tvOrdenPrecio!!.isCredit = false
            }
        }
        credito!!.setOnCheckedChangeListener { compoundButton, b ->
            if(b){
                contado!!.isChecked = false
                if (tvOrdenPrecio == null) compoundButton.isChecked = false else tvOrdenPrecio!!.isCredit = true
            }
        }
        siguiente!!.setOnClickListener{
            // Moving on needs one option checked. An option can only stay checked once
            // tvOrdenPrecio is set, and nothing here resets it to null.
            if(!contado!!.isChecked && !credito!!.isChecked){
                Toast.makeText(activity, "Es necesario seleccionar una opción para continuar", Toast.LENGTH_SHORT).show()
            }else {
                // The price passed on carries the isCredit value from the last option checked.
                delegate!!.onClicSiguienteFormaPago(tvOrdenPrecio)
            }
        }
        return v
    }
    /**
     * Needs tvOrdenPrecio to be non-null; its only caller is didFInish, right after the price is
     * stored. The presale rows are hidden first, so they show only when tvOrden is set.
     */
    fun pintaOpciones(){
        contadoPreventa!!.visibility = View.GONE
        creditoPreventa!!.visibility = View.GONE

        if(tvOrden!=null){
            contadoPreventa!!.visibility = View.VISIBLE
            creditoPreventa!!.visibility = View.VISIBLE
            contadoTotal!!.text = "Total a pagar: $" + tvOrdenPrecio!!.liqWithPresaleCash
            creditoTotal!!.text = "Total a pagar: $" + tvOrdenPrecio!!.liqWithPresaleCreditCard
            // The TV payment is the presale amount as an integer plus 1000. For example, a
            // liqWithPresaleCash of 4500 shows a TV payment of $5500.
            contadoPago!!.text = "Pago de TV: $" + (tvOrdenPrecio!!.liqWithPresaleCash!!.toInt()+1000)
            creditoPago!!.text = "Pago de TV: $" + (tvOrdenPrecio!!.liqWithPresaleCreditCard!!.toInt()+1000)
        } else {
            // Without an order, the total and the TV payment show the same non-presale value for
            // each option.
            contadoTotal!!.text = "Total a pagar: $" + tvOrdenPrecio!!.liqWithoutPresaleCash
            creditoTotal!!.text = "Total a pagar: $" + tvOrdenPrecio!!.liqWithoutPresaleCreditCard
            contadoPago!!.text = "Pago de TV: $" + tvOrdenPrecio!!.liqWithoutPresaleCash
            creditoPago!!.text = "Pago de TV: $" + tvOrdenPrecio!!.liqWithoutPresaleCreditCard
        }
    }
    interface SeleccionFormaPagoFragmentDelegate{
        fun onClicSiguienteFormaPago(tvOrdenPrecio:TvOrdenPrice?)
    }

    companion object {
        /**
         * Creates a new instance of this fragment with the two
         * given values stored in its arguments.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of SelectFormaPagoFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            SelectFormaPagoFragment().apply {
                // These two values are read back into param1 and param2 in onCreate.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }

    override fun didFInish(response: Any?, code: Any?) {
        // Responses that are not a MobileResponse wrapping a TvOrdenPrice are ignored, and the
        // options are left as they were.
        if(response is MobileResponse<*>){
            if(response.response is TvOrdenPrice){
                try {
                    tvOrdenPrecio = response.response as TvOrdenPrice
                }catch (ex:Exception){

                }
                pintaOpciones()
            }

        }
    }

    /**
     * An error leaves tvOrdenPrecio as it was, so before the first price arrives neither option
     * can stay checked.
     */
    override fun didFinishWithError(endpoint: Any?, response: Any?, code: Int) {

    }
}
