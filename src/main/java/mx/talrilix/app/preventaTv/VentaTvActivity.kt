/*
 * Shows the TV presale screen: a history list of presale payments, a button that checks whether
 * stock is available, and a back button. The observed token drives everything. A null token wipes
 * the stored account and credentials and closes the screen, while a non-null one is kept and used
 * to fetch payments. Every web reply comes back through didFInish or didFinishWithError, and each
 * branch is chosen by both the reply's type and its endpoint code. Adapter and dialog callbacks
 * send their events back into this activity.
 */
package mx.talrilix.app.preventaTv

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.activeandroid.query.Delete

import kotlinx.android.synthetic.main.activity_venta_tv.*

import mx.talrilix.app.Database.POJO.Token
import mx.talrilix.app.Database.ViewModel.TokenView
import mx.talrilix.app.Dialogs.DialogAyudaPagos
import mx.talrilix.app.Dialogs.WizzDIalog
import mx.talrilix.app.R
import mx.talrilix.app.WizzActivity
import mx.talrilix.app.TalriLixApplication
import mx.talrilix.app.preventaTv.model.PaymentPreventaTvItem
import mx.talrilix.app.preventaTv.model.PaymentPreventaTvResponse
import mx.talrilix.model.GenericError
import mx.talrilix.model.MobileResponse
import mx.talrilix.model.MyAccount
import mx.talrilix.model.WizzCredentials
import mx.talrilix.model.preventaTv.ShowTvPopupResponse
import mx.talrilix.service.Volley.WebResponseDelegate
import mx.talrilix.service.Volley.WizzWebService

import org.json.JSONObject

class VentaTvActivity : WizzActivity(), WebResponseDelegate, DialogAyudaPagos.DidClickDialogDelegate,
    AdapterPreventaPayments.AdapterPrevPaymentsDelegate {


    /**
     * Read once when the activity instance is built, so clearing TalriLixApplication.cuenta later
     * does not change this value.
     */
    val usuario = TalriLixApplication.cuenta
    lateinit var wizzWebService: WizzWebService
    var tokenView: TokenView? = null
    /**
     * Assigned only by the token observer, so it exists only after a non-null token has arrived.
     */
    lateinit var token: Token
    /**
     * Created in onCreate but attached to the recycler only when a non-empty payment list arrives.
     */
    lateinit var adapterPaymentsTV: AdapterPreventaPayments
    /**
     * Assigned only in the no-inventory branch of didFInish; didClickDialog dismisses it.
     */
    lateinit var dialogWizzOK: WizzDIalog


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_venta_tv)

        // The list and its title stay hidden until a non-empty payment list arrives.
        recyclerHistoricSoldTv.visibility = View.GONE
        titlePreventas.visibility = View.GONE

        recyclerHistoricSoldTv?.layoutManager = LinearLayoutManager(this,
            LinearLayoutManager.VERTICAL,
            false)

        wizzWebService = WizzWebService(this)
        // Routes every reply from this service to didFInish or didFinishWithError below.
        wizzWebService.setmDelegate(this)
        adapterPaymentsTV = AdapterPreventaPayments(this)


        tokenView = ViewModelProviders.of(this).get(TokenView::class.java)

        // A value of "wizzpm" maps to "wizz"; anything else maps to "talrilix". The result picks
        // the terms text and is sent with every request.
        var origin = if (usuario!!.origen == "wizzpm") "wizz" else "talrilix"

        if (origin == "wizz") {
            terminosMsg.text = resources.getString(R.string.terminos_msg_wizz)
        } else terminosMsg.text = resources.getString(R.string.terminos_msg_talrilix)



        // Runs on every token emission, so each new non-null token starts another payments
        // request.
        tokenView?.token!!.observe(this, Observer<Token?> { token ->
            if (token == null) {
                try {
                    // ActiveAndroid Delete with no where clause removes all rows of the table.
                    Delete().from(MyAccount::class.java).execute<MyAccount>()

                    Delete().from(WizzCredentials::class.java).execute<WizzCredentials>()

                    TalriLixApplication.cuenta = null
                    TalriLixApplication.credentials = null

                    // finish is inside the try, so if either delete throws, the stack trace is
                    // printed and the screen stays open.
                    finish()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }

            } else {
                this.token = token
                wizzWebService.performRequest(WizzWebService.Endpoint.PREVENTA_PAYMENTS,
                    null,
                    PaymentPreventaTvResponse::class.java,
                    origin, false, token.accessToken)
            }

        })


        // Until the observer has received a non-null token there is none to send, so the tap does
        // nothing.
        consultarDisponibilidad.setOnClickListener {
            if (!this::token.isInitialized) return@setOnClickListener
            wizzWebService.performRequest(WizzWebService.Endpoint.PREVENTA_TV,
                null,
                ShowTvPopupResponse::class.java,
                origin, true, token.accessToken)
        }


        imgBackPreventa.setOnClickListener {
            finish()
        }


    }


    override fun didFInish(response: Any?, code: Any?) {

        val res = response as MobileResponse<Any?>

        // Both the reply type and the endpoint code must match; any other reply falls through both
        // checks and is ignored.
        if (res.response is PaymentPreventaTvResponse && code == WizzWebService.Endpoint.PREVENTA_PAYMENTS) {
            val response = res.response as PaymentPreventaTvResponse

            // An empty list leaves the title and recycler hidden.
            if (response.presalePayments!!.isNotEmpty()) {
                titlePreventas.visibility = View.VISIBLE
                recyclerHistoricSoldTv.visibility = View.VISIBLE

                //Agrega un header o titulo al inicio de la lista del recycler
                val header = PaymentPreventaTvItem()
                // The marker row is inserted at index 0, so three payments become four items with
                // the header first.
                header.isHeader = 1
                response.presalePayments?.add(0, header)


                recyclerHistoricSoldTv?.setAdapter(adapterPaymentsTV)
                adapterPaymentsTV.tvSoldToaccount = response.presalePayments!!
                adapterPaymentsTV.notifyDataSetChanged()
                // The delegate is set on each load, so adapter callbacks reach onCancelarSelected.
                adapterPaymentsTV.delegate = this
            }


        }

        if (res.response is ShowTvPopupResponse && code == WizzWebService.Endpoint.PREVENTA_TV) {
            val response = res.response as ShowTvPopupResponse
            // Only an explicit false opens the dialog; true or null starts the tutorial screen.
            if (response.hasInventory == false) {

                dialogWizzOK = WizzDIalog.newInstance("En estos momentos no contamos con existencias, consulta la disponibilidad en otro momento.")
                dialogWizzOK.show(supportFragmentManager, "")
                // Lets the dialog's click reach didClickDialog.
                dialogWizzOK.delegate = this

            } else startActivity(Intent(this@VentaTvActivity, TVVentaTutorialActivity::class.java))
        }

    }


    override fun didFinishWithError(endpoint: Any?, response: Any?, code: Int) {
        // The safe cast means any error that is not a GenericError is dropped without a message.
        val error = response as? GenericError
        if (error != null)
            Toast.makeText(this@VentaTvActivity, error.getMessage(), Toast.LENGTH_LONG).show()
    }

    override fun didClickDialog(action: Int) {

        // Dismisses for any action value.
        dialogWizzOK.dismiss()
    }


    override fun onCancelarSelected() {

        val obj = JSONObject()
        // A missing phone is sent as an empty string, while the other fields are read with !!.
        obj.put("telefono", if (usuario?.telefonoPrincipal == null) "" else usuario?.telefonoPrincipal)
        obj.put("correo", usuario!!.cvEmail)
        obj.put("contrato", usuario!!.cvNumberAccount)
        obj.put("rpt", usuario!!.rpt)
        obj.put("nombre", usuario!!.cvNameAccount)


        // Sent with no origin and no token. The String reply matches neither branch of didFInish,
        // so nothing happens with it.
        wizzWebService.performRequest(WizzWebService.Endpoint.EVENT_WHATSAPP,
            obj,
            String::class.java,
            null, false, null)

    }


}
