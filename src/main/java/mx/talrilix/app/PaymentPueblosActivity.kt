/*
 * Shows the account's balance and saved cards, lets the user pick one card, optionally set an
 * advance amount, and then pay, register a card for direct debit, open a payment URL in a custom
 * tab, or delete a card. Card data goes out through WebService and TalriLixApiService and comes
 * back through onSuccessRequest/onFailureRequest, which branch on the integer code given to each
 * call (0 cards, 1 payment, 2 delete, 4 direct-debit update, 5 promo, 6 payment URL, 8 cam
 * status). The isSelected flags in mTarjetas mark the card that every pay and direct-debit path
 * reads, and montoAnticipado replaces the full balance whenever it is above zero. Dialogs report
 * back through the delegate methods; didClickConfirmarEliminar routes on the dialog's extras. The
 * custom-tabs connection is bound in onCreate and unbound in onDestroy.
 */
package mx.talrilix.app

import android.animation.ObjectAnimator
import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.browser.customtabs.CustomTabsCallback
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.browser.customtabs.CustomTabsSession
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Collections
import java.util.Locale

import mx.talrilix.app.Adapters.PayMitAdapter
import mx.talrilix.app.Database.POJO.Token
import mx.talrilix.app.Database.ViewModel.TokenView
import mx.talrilix.app.Dialogs.ConfirmarCancelarDialog
import mx.talrilix.app.Dialogs.DialogAyudaPagos
import mx.talrilix.app.Dialogs.DialogCam
import mx.talrilix.app.Dialogs.DialogPagoExito
import mx.talrilix.app.Dialogs.DialogPickerTarjeta
import mx.talrilix.app.Dialogs.WizzDIalog
import mx.talrilix.controls.CardApapter
import mx.talrilix.controls.ListaItemPaymentAdapter
import mx.talrilix.controls.ListaPaymentAdapter
import mx.talrilix.model.CardsResponse
import mx.talrilix.model.CvCyberToken
import mx.talrilix.model.DeleteToken
import mx.talrilix.model.MobileResponse
import mx.talrilix.model.MyAccount
import mx.talrilix.model.PaymentRequest
import mx.talrilix.model.PaymentResponse
import mx.talrilix.model.Tarjeta
import mx.talrilix.model.TicketPago
import mx.talrilix.model.TokenRequest
import mx.talrilix.service.Volley.ErrorNetwork
import mx.talrilix.service.Volley.GeneralRequester
import mx.talrilix.service.Volley.WebResponseDelegate
import mx.talrilix.service.Volley.WebService
import mx.talrilix.service.Volley.WizzWebService
import mx.talrilix.service.TalriLixApiService
import mx.talrilix.util.MyUtils

import org.json.JSONObject

class PaymentPueblosActivity : WizzActivity(),
        ListaPaymentAdapter.PagosTarjetaAdapterDelegate,
        ListaPaymentAdapter.PagoCodiInterface,
        ListaItemPaymentAdapter.PagoTarjetasItemAdapterDelegate,
        View.OnClickListener,
        ConfirmarCancelarDialog.DialogConfirmarCancelarDelegate,
        DialogAyudaPagos.DidClickDialogDelegate,
        WebService.WebServiceDelegate,
        PayMitAdapter.DidSelectMitcardDelegate,
        DialogPickerTarjeta.DialogoFillTarjetaDelegate,
        WebResponseDelegate, GeneralRequester.GeneralRequesterDelegate {

    /**
     * The same object must reach both bindCustomTabsService in onCreate and unbindService in
     * onDestroy, so it is assigned once before binding.
     */
    lateinit var connection: CustomTabsServiceConnection
    var payPalUrl: String = ""
    lateinit var dialogPagoExito: DialogPagoExito
    lateinit var session: CustomTabsSession
    /**
     * One instance per activity: onSuccessRequest code 1 fills its payment fields, and
     * onFailureRequest code 1 adds the error message to it before it is handed to DialogPagoExito.
     */
    lateinit var ticketPago: TicketPago
    /**
     * Read from the SettingsPueblos.IS_DOMICILIACION extra. When false, onCreate switches the
     * layout to the card-payment header and buttons. didSelectPagoCodi also uses it to choose
     * between asking for a direct-debit URL and paying the balance.
     */
    var domiciliado = false

    lateinit var user: MyAccount

    lateinit var dialogAceptarCancelar: ConfirmarCancelarDialog
    lateinit var dialogWizzOK: WizzDIalog
    lateinit var dialogoInformativo: WizzDIalog
    lateinit var dialogCam: DialogCam

    lateinit var adapter: ListaPaymentAdapter
    lateinit var adapterMit: PayMitAdapter

    /**
     * Reset to an empty list at the start of each requestInformation call. pagar searches it for
     * the selected CvCyberToken.
     */
    var tarjetas: List<CvCyberToken>? = null

    /**
     * The card list behind both adapters. Only one entry should carry isSelected.
     * requestInformation swaps in a new list object, while onSuccessRequest code 0 clears and
     * refills the current one in place.
     */
    var mTarjetas: ArrayList<Tarjeta>? = null

    lateinit var service: WebService
    lateinit var webService: WizzWebService

    /**
     * Copied from "domiciliacionPaypal" in the code 0 response. didSelectPagoCodi refuses to
     * request another direct-debit URL while it is true. It is still false when passed to the
     * adapter constructor in onCreate.
     */
    var mDomiciliadoPayPal: Boolean = false

    var recyclerView: RecyclerView? = null

    lateinit var dialogPickerTarjeta: DialogPickerTarjeta

    /**
     * Starts true. The first payment failure (code 1) shows the result dialog with retry allowed
     * and then sets it false, so every later failure shows the dialog without retry.
     */
    var letUserReintentarPago = true
    var generalRequester: GeneralRequester? = null



    /**
     * 0.0 means "pay the whole cvLastBalance". Only validateNumber stores a value above zero, and
     * only one in the range [1, 13000). bPagar, didClickConfirmarEliminar and didClickOKPagar all
     * read it as "if > 0 use it, else the balance".
     */
    private var montoAnticipado = 0.0
    private lateinit var nuevoMonto: EditText
    private lateinit var editarMonto: Button
    private lateinit var aceptarMonto: Button
    private lateinit var cancelarMonto: Button
    private lateinit var deshacerMonto: Button


    /**
     * Request code 31. onActivityResult checks the result code, not the request code, so the card
     * list is refreshed only when NuevoTokenActivity finishes with result code 31.
     */
    override fun didselectAddCard() {
        startActivityForResult(Intent(this, NuevoTokenActivity::class.java), 31)
    }

    /**
     * Compares by token string, so the one card whose token matches becomes selected and every
     * other card is cleared. Two entries with the same token would both end up selected.
     */
    override fun didSelectCard(card: Tarjeta) {
        for (tarjeta in mTarjetas!!) {
            if (tarjeta.token == card.token) {
                tarjeta.isSelected = true
            } else {
                tarjeta.isSelected = false
            }
        }
        recyclerView!!.adapter?.notifyDataSetChanged()
    }

    /**
     * Passing the Tarjeta as extras sends the confirmation into the delete branch of
     * didClickConfirmarEliminar.
     */
    override fun didSelectDeleteCard(card: Tarjeta) {
        dialogAceptarCancelar = ConfirmarCancelarDialog.newInstance("¿Deseas eliminar esta tarjeta?")
        dialogAceptarCancelar.show(this.supportFragmentManager, "")
        dialogAceptarCancelar.extras = card
        dialogAceptarCancelar.delegate = this
    }

    /**
     * Besides building the views, this starts two status requests (cam status with code 8, promo
     * with code 5), wires the advance-amount controls and binds the custom-tabs service. The card
     * list itself is loaded in onResume, which runs after this.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        generalRequester = GeneralRequester(this, this)
        // An account must already be loaded in TalriLixApplication; the !! throws otherwise.
        user = TalriLixApplication.cuenta!!

        // The flag keeps its false default when the extra is absent.
        if (intent.hasExtra(SettingsPueblos.IS_DOMICILIACION)) {
            domiciliado = intent.extras!!.getBoolean(SettingsPueblos.IS_DOMICILIACION, false)
        }

        // Code 8. onSuccessRequest shows DialogCam only when response.transito is true. A failure
        // is only logged.
        generalRequester!!.getStatusCam(user.cvNumberAccount, 8, false)

        setContentView(R.layout.activity_payment_pueblos_nuevo)

        val isDialogoMitEnPresente: Boolean = MyUtils.getMySharedPreferences(this)?.getBoolean("IS_DIALOGO_MIT_PRESENTE", false)!!


        ticketPago = TicketPago()

        adapterMit = PayMitAdapter(this)

        mTarjetas = ArrayList()

        recyclerView = findViewById(R.id.recyclerPagos)
        recyclerView!!.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView!!.isNestedScrollingEnabled = false

        // The adapter gets the same mTarjetas object, so in-place changes made in onSuccessRequest
        // are visible to it after notifyDataSetChanged.
        adapter = ListaPaymentAdapter(this, mTarjetas, mDomiciliadoPayPal, domiciliado)
        adapter.setPagoCodiDelegate(this)

        recyclerView!!.adapter = adapter


        // Turns a fechaFactura written as day-month-year with dashes into the full month name in
        // the Spanish (Mexico) locale, which fills textMesPago.
        val sdf = SimpleDateFormat("dd-MM-yyyy")
        val sdf1 = SimpleDateFormat("MMMM", Locale("es", "MX"))

        val request = TokenRequest()

        // This local shadows the user property inside onCreate. It is nullable here, so the lines
        // below go through ?. calls.
        val user: MyAccount? = TalriLixApplication.cuenta
        // The month is shown only when fechaFactura is neither null nor empty. Otherwise
        // textMesPago keeps its layout text.
        if (user?.fechaFactura != null && user?.fechaFactura != "") {
            var fechaFactura = sdf1.format(sdf.parse(user?.fechaFactura))
            findViewById<TextView>(R.id.textMesPago).text = fechaFactura
        }

        request.account = TalriLixApplication.cuenta?.cvNumberAccount
        request.secret = TalriLixApplication.credentials?.secret
        request.user = TalriLixApplication.credentials?.user

        findViewById<TextView>(R.id.textTotal).text = "$ " + user?.cvLastBalance
        findViewById<TextView>(R.id.textPagarAntesDe).text = user?.fechaVencimiento

        findViewById<AppCompatButton>(R.id.bPagar).setOnClickListener(this)
        findViewById<AppCompatButton>(R.id.bDomiciliar).setOnClickListener(this)
        findViewById<AppCompatButton>(R.id.bAddCard).setOnClickListener(this)
        findViewById<ImageView>(R.id.imageBack).setOnClickListener{finish()}

        service = WebService(this)
        service.delegate = this

        // Code 5. When the response has promoActiva true, onSuccessRequest shows an informative
        // WizzDIalog whose pueblos flag depends on whether origen is "wizzpm".
        service.get5Megas(user!!.cvNumberAccount, 5);

        // In direct-debit mode the layout's default visibilities are left as they are. Otherwise
        // the card-payment header and buttons are shown and the direct-debit ones hidden.
        if (domiciliado) {
        } else {
            findViewById<LinearLayout>(R.id.headerTarjetero).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.headerDomiciliacion).visibility = View.GONE
            findViewById<LinearLayout>(R.id.botonesTarjetero).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.botonesDomiciliacion).visibility = View.GONE
            findViewById<TextView>(R.id.headerSeccion).setText("Pago en línea")
        }

        // Results from WizzWebService arrive in didFInish and didFinishWithError, not in
        // onSuccessRequest.
        webService = WizzWebService(this)
        webService.setmDelegate(this)

        // Once the service connects, it warms up the browser, keeps a session and hints a URL that
        // may be opened, so a later custom tab can start faster.
        connection = object : CustomTabsServiceConnection() {
            override fun onServiceDisconnected(p0: ComponentName?) {}
            override fun onCustomTabsServiceConnected(name: ComponentName, client: CustomTabsClient) {
                client.warmup(0L)
                session = getSession(client)
                session.mayLaunchUrl(Uri.parse("https://www.isp.example/home"), null, null)
            }
        }

        CustomTabsClient.bindCustomTabsService(this, CHROME_PACKAGE, connection)


        nuevoMonto = findViewById(R.id.totalEdit)
        editarMonto = findViewById(R.id.editarMonto)
        aceptarMonto = findViewById(R.id.aceptarMonto)
        cancelarMonto = findViewById(R.id.cancelarMonto)
        deshacerMonto = findViewById(R.id.deshacerMonto)
        // Keeps the field as "$" plus digits and dots. The listener removes itself before each
        // setText, because writing the field from inside afterTextChanged would otherwise call it
        // again without end. Example: typing "12a" strips to "12", validateNumber accepts it, and
        // the field shows "$12" with the cursor at the end. validateNumber's own setText runs
        // while the listener is detached, so its text is the one that stays.
        nuevoMonto.addTextChangedListener(object : TextWatcher{

            override fun afterTextChanged(s: Editable) {
                val str = s.toString()
                // An empty field returns early, so clearing the text from the reset handlers
                // leaves montoAnticipado as they set it.
                if (str.isEmpty()) {
                    return
                }
                val originalString = str.replace("[^0-9.]".toRegex(), "")
                val cadenaConSigno = "$$originalString"

                nuevoMonto.removeTextChangedListener(this)
                nuevoMonto.setText(cadenaConSigno)
                validateNumber(originalString)
                nuevoMonto.setSelection(nuevoMonto.text.length)
                nuevoMonto.addTextChangedListener(this)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

        // All four buttons stay hidden until didFInish reports success for PAGO_ANTICIPADO and
        // shows editarMonto.
        editarMonto.visibility = View.GONE
        aceptarMonto.visibility = View.GONE
        cancelarMonto.visibility = View.GONE
        deshacerMonto.visibility = View.GONE

        // Enters edit mode: the field is typed into, and aceptar/cancelar decide what happens to
        // the amount.
        editarMonto.setOnClickListener {
            nuevoMonto.isEnabled = true
            nuevoMonto.visibility = View.VISIBLE
            editarMonto.visibility = View.GONE
            deshacerMonto.visibility = View.GONE
            aceptarMonto.visibility = View.VISIBLE
            cancelarMonto.visibility = View.VISIBLE
        }

        // Three outcomes. An amount equal to the full balance is treated as no advance at all and
        // resets to full-balance mode. Any other amount above zero turns on advance mode: the
        // adapter gets forPagoAnticipado true, adding a card is hidden and deshacer is offered.
        // Zero resets as well.
        aceptarMonto.setOnClickListener {
            try{
                // Example: with cvLastBalance "350.00" and 350 typed, the values are equal, so
                // everything returns to full-balance mode with montoAnticipado 0. If the balance
                // is null or not numeric, the exception is swallowed and the checks below decide.
                if( montoAnticipado == user?.cvLastBalance!!.toDouble() ) {
                    (recyclerView!!.adapter as ListaPaymentAdapter).forPagoAnticipado = false
                    (recyclerView!!.adapter as ListaPaymentAdapter).notifyDataSetChanged()
                    findViewById<View>(R.id.bAddCard).visibility = View.VISIBLE
                    nuevoMonto.visibility = View.GONE
                    montoAnticipado = 0.0
                    nuevoMonto.setText("")
                    nuevoMonto.isEnabled = false
                    aceptarMonto.visibility = View.GONE
                    cancelarMonto.visibility = View.GONE
                    editarMonto.visibility = View.VISIBLE
                    deshacerMonto.visibility = View.GONE
                    return@setOnClickListener
                }
            }catch (e: Exception){ }

            if (montoAnticipado>0){
                (recyclerView!!.adapter as ListaPaymentAdapter).forPagoAnticipado = true
                (recyclerView!!.adapter as ListaPaymentAdapter).notifyDataSetChanged()
                findViewById<View>(R.id.bAddCard).visibility = View.GONE
                nuevoMonto.isEnabled = false
                aceptarMonto.visibility = View.GONE
                cancelarMonto.visibility = View.GONE
                editarMonto.visibility = View.VISIBLE
                deshacerMonto.visibility = View.VISIBLE
            }else{
                (recyclerView!!.adapter as ListaPaymentAdapter).forPagoAnticipado = false
                (recyclerView!!.adapter as ListaPaymentAdapter).notifyDataSetChanged()
                findViewById<View>(R.id.bAddCard).visibility = View.VISIBLE
                nuevoMonto.visibility = View.GONE
                montoAnticipado = 0.0
                nuevoMonto.setText("")
                nuevoMonto.isEnabled = false
                aceptarMonto.visibility = View.GONE
                cancelarMonto.visibility = View.GONE
                editarMonto.visibility = View.VISIBLE
                deshacerMonto.visibility = View.GONE
            }
        }

        // Leaves advance mode: montoAnticipado goes back to 0, the field is hidden and disabled,
        // and only editarMonto stays visible.
        cancelarMonto.setOnClickListener {
            (recyclerView!!.adapter as ListaPaymentAdapter).forPagoAnticipado = false
            (recyclerView!!.adapter as ListaPaymentAdapter).notifyDataSetChanged()
            findViewById<View>(R.id.bAddCard).visibility = View.VISIBLE
            editarMonto.visibility = View.VISIBLE
            aceptarMonto.visibility = View.GONE
            cancelarMonto.visibility = View.GONE
            nuevoMonto.visibility = View.GONE
            montoAnticipado = 0.0
            nuevoMonto.setText("")
            nuevoMonto.isEnabled = false
        }

        // Undoes an accepted advance amount. Unlike cancelar, it leaves editarMonto's visibility
        // and the field's enabled state as they are.
        deshacerMonto.setOnClickListener{
            (recyclerView!!.adapter as ListaPaymentAdapter).forPagoAnticipado = false
            (recyclerView!!.adapter as ListaPaymentAdapter).notifyDataSetChanged()
            findViewById<View>(R.id.bAddCard).visibility = View.VISIBLE
            deshacerMonto.visibility = View.GONE
            nuevoMonto.visibility = View.GONE
            montoAnticipado = 0.0
            nuevoMonto.setText("")
        }


        // Every non-null Token the ViewModel emits triggers a PAGO_ANTICIPADO request with that
        // token's accessToken. On success, didFInish reveals framePagoParcial, so the
        // advance-amount UI appears only after this call succeeds.
        val model = ViewModelProviders.of(this)[TokenView::class.java]

        model.token!!.observe(this, Observer<Token?> { token ->
            if (token != null) {
                // "wizzpm" accounts are sent as WIZZPM; every other origen, null included, is sent
                // as TALRILIX.
                val appType = if (user!!.origen == "wizzpm") "WIZZPM" else "TALRILIX"

                try {
                    // Any exception thrown while starting the request is printed and dropped, and
                    // the advance-amount frame stays hidden.
                    webService.performRequest(WizzWebService.Endpoint.PAGO_ANTICIPADO, null, String::class.java, appType, false, token.accessToken)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        })
    }


    /**
     * Reloads the cards with code 0 each time the screen returns to the foreground. The loader
     * shown here is closed in onSuccessRequest or onFailureRequest.
     */
    override fun onResume(){
        super.onResume()
        showLoader()
        service.getTokens(TalriLixApplication.cuenta?.cvNumberAccount, 0)
    }


    /**
     * Releases the custom-tabs binding made in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        unbindService(connection)
    }


    override fun onClick(v: View?) {
        val cuenta = TalriLixApplication.cuenta

        when(v?.id) {
            // Starts NuevoTokenActivity with request code 31 whenever mTarjetas is non-null,
            // whatever its size.
            R.id.textAddTarjeta -> {
                if (mTarjetas != null) {
                    if (mTarjetas!!.size >= 4) {
                       Toast.makeText(this, "Tienes demasiadas tarjetas agregadas, borra alguna para poder agregar otra", Toast.LENGTH_SHORT)

                        var intent = Intent(this, NuevoTokenActivity::class.java)
                        startActivityForResult(intent, 31)
                    }else{
                        var intent = Intent(this, NuevoTokenActivity::class.java)

                        startActivityForResult(intent, 31)
                    }
                }
            }
            // Allows at most four saved cards. Example: with 4 cards the toast appears and nothing
            // opens. With fewer cards and a balance of 0 or less, "Tu pago está al corriente" is
            // shown. Otherwise NuevoTokenActivity opens with IS_PAGAR_CON_TARJETA set to true.
            R.id.bAddCard -> {

                if (mTarjetas != null) {
                    if (mTarjetas!!.size >= 4) {
                        Toast.makeText(this, "Tienes demasiadas tarjetas agregadas, borra alguna para poder agregar otra", Toast.LENGTH_SHORT).show()
                    } else {
                        val montoPago = cuenta?.cvLastBalance!!.toDouble()
                        if (montoPago <= 0)
                            Toast.makeText(this, "Tu pago está al corriente", Toast.LENGTH_SHORT).show()
                        else {
                            val intent = Intent(this, NuevoTokenActivity::class.java)
                            intent.putExtra(IS_PAGAR_CON_TARJETA, true)
                            startActivityForResult(intent, 31)
                        }
                    }
                }
            }
            // Amount example: with a balance of 500 and montoAnticipado 200, 200 is used; with
            // montoAnticipado 0, 500 is used. If the amount is 0 or less, nothing is charged. If
            // several cards were flagged, the last one wins. Extras 666 sends the confirmation
            // into the payment branch of didClickConfirmarEliminar.
            R.id.bPagar -> {
                val montoPago = cuenta?.cvLastBalance!!.toDouble()
                val montoDomiciliado = if(montoAnticipado > 0) montoAnticipado else montoPago

                if (montoDomiciliado <= 0)
                    Toast.makeText(this, "Tu pago está al corriente", Toast.LENGTH_SHORT).show()
                else
                    try{
                        var tarjeta = Tarjeta()

                        for (t in mTarjetas!!) {
                            if (t.isSelected) {
                                tarjeta = t
                            }
                        }
                        if (tarjeta.isSelected) {
                            // The last four characters of the token form the card ending shown in
                            // the question. A token shorter than four characters throws here, and
                            // the catch below prints it.
                            dialogAceptarCancelar = ConfirmarCancelarDialog.newInstance("¿Deseas pagar con la tarjeta termicación ${tarjeta.token!!.substring(tarjeta.token!!.length - 4)}?")
                            dialogAceptarCancelar.extras = 666
                            dialogAceptarCancelar.delegate = this
                            dialogAceptarCancelar.show(this.supportFragmentManager, "")
                        }
                    }catch (e: Exception){e.printStackTrace()}
            }
            // Opens the picker in direct-debit mode for the selected card. Nothing happens when no
            // card is flagged, because the default Tarjeta() is not selected.
            R.id.bDomiciliar -> {
                var tarjeta = Tarjeta()
                for (t in mTarjetas!!) {
                    if (t.isSelected) {
                        tarjeta = t
                    }
                }
                if (tarjeta.isSelected) {
                    dialogPickerTarjeta = DialogPickerTarjeta.newInstance(tarjeta)
                    dialogPickerTarjeta.isDomiciliado = true
                    dialogPickerTarjeta.show(this.supportFragmentManager, "")
                    dialogPickerTarjeta.delegate = this
                }
            }

        }
    }

    /**
     * Any result code 31 rebuilds the credentials request and reloads the cards through
     * TalriLixApiService, in addition to the reload onResume does.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == 31) {
            var request = TokenRequest()
            request.account = TalriLixApplication.cuenta?.cvNumberAccount
            request.secret = TalriLixApplication.credentials?.secret
            request.user = TalriLixApplication.credentials?.user

            requestInformation(request)
        }

    }

    /**
     * CVV dialog for paying the whole balance through TalriLixApiService.
     */
    fun pagar(){
        try {
            val helpDialog = Dialog(this, android.R.style.Theme_Translucent)
            helpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            helpDialog.setCancelable(true)
            helpDialog.setContentView(R.layout.popupcode)
            helpDialog.show()

            val listo = helpDialog.findViewById<AppCompatButton>(R.id.listo)

            listo.supportBackgroundTintList = ContextCompat.getColorStateList(this, R.color.wizzAzul)

            // Validation order: the CVV must parse as an integer, then its length must be 4 for
            // cardType 3 and 3 for every other type. Example: "123" on a type 3 card shows
            // pop_error and sends nothing.
            listo.setOnClickListener  {
                var error = helpDialog.findViewById<TextView>(R.id.pop_error)
                var t = ""
                error.visibility = View.GONE
                try {
                    t = helpDialog.findViewById<EditText>(R.id.edCvv).text.toString()
                    Integer.parseInt(t)

                }catch (nfe: Exception){
                    error.visibility = View.VISIBLE
                    return@setOnClickListener
                }
                // Takes the last CvCyberToken flagged in tarjetas. The card type for the length
                // check comes from it, while the payment token below comes from
                // CardApapter.selectedTkn.
                var token : CvCyberToken? = null

                try {

                    for (i in 0 until tarjetas!!.size) {
                        val tarjeta = tarjetas?.get(i)!!
                        if (tarjeta.isSelected){
                            token = tarjeta
                        }
                    }

                }catch (e: Exception){e.printStackTrace()}

                if (Integer.parseInt(token!!.cardType) == 3) {
                    if (t.length != 4){
                        error.visibility = View.VISIBLE
                        return@setOnClickListener
                    }
                }else{
                    if (t.length != 3){
                        error.visibility = View.VISIBLE
                        return@setOnClickListener
                    }
                }

                val request = PaymentRequest()
                request.cvv = t
                request.token = CardApapter.selectedTkn?.subscriptionId
                // total = true asks for the whole balance, so montoAnticipado plays no part on
                // this path.
                request.total = true
                request.user = TalriLixApplication.credentials?.user
                request.secret = TalriLixApplication.credentials?.secret
                request.account = TalriLixApplication.cuenta?.cvNumberAccount
                showLoader()

                // A null origen is sent as "wizz". Any other origen is sent exactly as stored.
                val appType = if(TalriLixApplication.cuenta?.origen == null) "wizz" else TalriLixApplication.cuenta?.origen

                // The network call runs on the io scheduler and results come back on the main
                // thread. A non-empty error or error_description shows that description. Otherwise
                // the response is cast to PaymentResponse and its auth is passed to
                // PaymentOkActivity.
                TalriLixApiService.create()?.payAccount(appType!!, request)?.observeOn(AndroidSchedulers.mainThread())?.subscribeOn(Schedulers.io())?.subscribe(
                        { wizzResponse ->
                            closeLoader()
                            Log.i("pueblos", wizzResponse.toString())

                            if (wizzResponse.error!!.isNotEmpty() || wizzResponse.error_description!!.isNotEmpty()) {
                                showMessage(0, wizzResponse.error_description!!, false)
                            } else {

                                val intent = Intent(this, PaymentOkActivity::class.java)
                                val paymentResponse = wizzResponse.response as PaymentResponse
                                intent.putExtra("auth", paymentResponse.auth)
                                finish()
                                startActivity(intent)
                            }
                        },
                        {
                            e -> showMessage(0, "No Internet", false)
                            closeLoader()
                        }
                )


                // The dialog closes as soon as the request is sent, before any result arrives.
                helpDialog.dismiss()
            }

            // Cancelling only closes the dialog; no request is made.
            helpDialog.findViewById<AppCompatButton>(R.id.nop).supportBackgroundTintList = ContextCompat.getColorStateList(this, R.color.wizzMorado)
            helpDialog.findViewById<AppCompatButton>(R.id.nop).setOnClickListener{helpDialog.dismiss()}


        }catch (d: Exception){d.printStackTrace()}
    }

    /**
     * Fetches the cards through TalriLixApiService. On success it reveals bPagar with a bounce,
     * then either shows the error description or puts the returned list into mTarjetas and the
     * adapter. The response is cast to CardsResponse before the error check.
     */
    fun requestInformation(tokenRequest: TokenRequest){
        try {
            tarjetas = ArrayList()

            TalriLixApiService.create()?.getTokens(tokenRequest)?.observeOn(AndroidSchedulers.mainThread())?.subscribeOn(Schedulers.io())?.subscribe(
                    { wizzResponse ->

                        findViewById<AppCompatButton>(R.id.bPagar).visibility = View.VISIBLE

                        // Keyframes move the button up from 300px below, overshoot by 40px each
                        // way and settle at 0 within 650 ms.
                        val anim = ObjectAnimator.ofFloat(findViewById<AppCompatButton>(R.id.bPagar), "translationY", 300f, 0f, -40f, 0f, 40f, 0f)
                        anim.duration = 650
                        anim.start()

                        val cardsResponse = wizzResponse.response as CardsResponse

                        if (wizzResponse.error!!.isNotEmpty() || wizzResponse.error_description!!.isNotEmpty()) {
                            showMessage(0, wizzResponse.error_description!!, false)
                        } else {
                            // Replaces the list object. setTarjetas below gives the adapter the
                            // new list, but adapterMit keeps its old one.
                            mTarjetas = cardsResponse.tokens

                            if (cardsResponse.tokens!!.size == 0) {
                                mTarjetas = cardsResponse.tokens


                                adapter.setTarjetas(cardsResponse, domiciliado)
                                adapter.notifyDataSetChanged()
                            } else {



                                mTarjetas = cardsResponse.tokens

                                if (tarjetas?.size != 0) {
                                    tarjetas?.get(0)?.isSelected = true
                                }

                                adapter.setTarjetas(cardsResponse, domiciliado)
                                adapter.notifyDataSetChanged()
                            }
                        }

                    },
                    {
                        e -> showMessage(0, "No Internet", false)
                        closeLoader()
                    }
            )

        }catch (e: Exception){e.printStackTrace()}
    }

    /**
     * Deletes by subscriptionId through TalriLixApiService. On success it shows a WizzDIalog,
     * which didClickDialog(0) later closes, and reloads the cards with requestInformation.
     */
    fun deleteCard(token: CvCyberToken){
        dialogAceptarCancelar.dismiss()
        var t = DeleteToken()
        t.token = token.subscriptionId
        t.user = TalriLixApplication.credentials?.user
        t.secret = TalriLixApplication.credentials?.secret
        t.account = TalriLixApplication.cuenta?.cvNumberAccount
        showLoader()

        TalriLixApiService.create()?.deleteToken(t)?.observeOn(AndroidSchedulers.mainThread())?.subscribeOn(Schedulers.io())?.subscribe(
                { wizzResponse ->
                    closeLoader()
                    Log.i("tarjeta borrada", wizzResponse.toString())

                    if (wizzResponse.error!!.isNotEmpty() || wizzResponse.error_description!!.isNotEmpty()) {
                        showMessage(0, wizzResponse.error_description!!, false)
                    } else {
                        var request = TokenRequest()
                        request.account = TalriLixApplication.cuenta?.cvNumberAccount
                        request.secret = TalriLixApplication.credentials?.secret
                        request.user = TalriLixApplication.credentials?.user

                        dialogWizzOK = WizzDIalog.newInstance("Tu tarjeta ha sido borrada correctamente.")
                        dialogWizzOK.show(this.supportFragmentManager, "")
                        dialogWizzOK.delegate = this
                        requestInformation(request)
                    }
                },
                { e ->
                    showMessage(0, "No Internet", false)
                    closeLoader()
                }
        )
    }

    /**
     * Asks for confirmation showing the last four characters of the token. The Tarjeta extras send
     * a confirm into the delete branch of didClickConfirmarEliminar.
     */
    override fun willDeleteCard(tarjeta: Tarjeta) {

        val last4 = tarjeta.token!!.substring(tarjeta.token!!.length - 4)
        dialogAceptarCancelar = ConfirmarCancelarDialog.newInstance("¿Deseas eliminar la tarjeta termicación $last4?")
        dialogAceptarCancelar.delegate = this
        dialogAceptarCancelar.extras = tarjeta
        dialogAceptarCancelar.show(this.supportFragmentManager, "")
    }


    /**
     * Routes on what the dialog carries: a Tarjeta deletes it (code 2), PAGO_EXITO closes the
     * screen, PAGO_REINTENTAR or 666 charges the selected card (code 1), and any other value opens
     * the card picker.
     */
    override fun didClickConfirmarEliminar(extras: Any?) {
        // Borrar tarjeta
        if (extras is Tarjeta) {
            showLoader()
            service.deleteToken(TalriLixApplication.cuenta?.cvNumberAccount, extras.token, 2)
        } else if (extras == DialogPagoExito.PAGO_EXITO) {
            //Pago en linea con exito, return home
            finish()
        } else if (extras == DialogPagoExito.PAGO_REINTENTAR || extras == 666) {
            //reintentar pago en línea con la tarjeta seleccionada
            var tarjeta = Tarjeta()
            for (t in mTarjetas!!) {
                if (t.isSelected) {
                    tarjeta = t
                }
            }
            showLoader()
            // The same amount rule as bPagar: the advance amount when it is above zero, otherwise
            // the full balance, which must parse as a number.
            val montoDomiciliado = if(montoAnticipado > 0) montoAnticipado else user.cvLastBalance!!.toDouble()
            // Code 1: a success fills ticketPago and shows DialogPagoExito, and a failure goes
            // through the single-retry logic in onFailureRequest.
            service.postPayment(TalriLixApplication.cuenta?.cvNumberAccount, montoDomiciliado, tarjeta.cardType, tarjeta.expirationMonth, tarjeta.expirationYear, tarjeta.token, 1)

        } else {
            //mostrar el picker con la tarjeta seleccionada
            var tarjeta = Tarjeta()
            for (t in mTarjetas!!) {
                if (t.isSelected) {
                    tarjeta = t
                }
            }
            dialogAceptarCancelar.dismiss()
            dialogPickerTarjeta = DialogPickerTarjeta.newInstance(tarjeta)
            dialogPickerTarjeta.show(this.supportFragmentManager, "")
            dialogPickerTarjeta.delegate = this
        }

    }

    override fun didClickCancelar() {
        dialogAceptarCancelar.dismiss()
    }


    /**
     * Action 0 closes the delete-success dialog created in deleteCard. Every other action closes
     * the promo dialog from code 5.
     */
    override fun didClickDialog(accion: Int) {
        when (accion) {
            0 -> dialogWizzOK.dismiss()
            2 -> dialogoInformativo.dismiss()
            else ->{
                dialogoInformativo.dismiss()
            }
        }

    }


    /**
     * Clears every flag in mTarjetas and then flags the given card. Only adapterMit is refreshed.
     */
    override fun didSelectRowAt(tarjeta: Tarjeta, position: Int) {
        for (i in 0 until mTarjetas!!.size) {
            mTarjetas!![i].isSelected = false
        }
        tarjeta.isSelected = true
        adapterMit.notifyDataSetChanged()
    }

    /**
     * Only logs mes and ano. The charge uses the expiration stored on the selected card, and the
     * advance amount or full balance. Nothing happens if no card is flagged.
     */
    override fun didClickOKPagar(mes: String, ano: String, card: String, owner: String) {
        Log.d("APP", "mes " + mes + " , year " + ano)
        var tarjeta = Tarjeta()
        for (t in mTarjetas!!) {
            if (t.isSelected) {
                tarjeta = t
            }
        }
        if (tarjeta.isSelected){

            showLoader()
            val montoPagarAnticipado = if(montoAnticipado > 0) montoAnticipado else user.cvLastBalance!!.toDouble()
            service.postPayment(TalriLixApplication.cuenta?.cvNumberAccount,
                    montoPagarAnticipado,
                    tarjeta.cardType,
                    tarjeta.expirationMonth,
                    tarjeta.expirationYear,
                    tarjeta.token,
                    1)
        }

    }

    /**
     * The owner comes from the picker, and every other field comes from the last flagged card.
     * There is no selection check, so a default Tarjeta is sent if none is flagged. Code 4 reloads
     * the cards on success.
     */
    override fun didClickOkDomiciliar(mes: String, ano: String, card: String, owner: String) {
        showLoader()
        var tarjeta = Tarjeta()
        for (t in mTarjetas!!) {
            if (t.isSelected) {
                tarjeta = t
            }
        }
        service.uodateTarjetaDomiciliada(TalriLixApplication.cuenta?.cvNumberAccount, tarjeta.cardType, tarjeta.expirationMonth, tarjeta.expirationYear, owner, tarjeta.token, 4)

    }

    /**
     * Handles all WebService successes, routed by the code each request was given. The loader
     * closes first for every code.
     */
    override fun onSuccessRequest(json: JSONObject?, code: Int) {
        Log.d("APP", "OnSuccess!!!")
        closeLoader()
        when (code) {
            0 -> {
                // Rebuilds mTarjetas in place from the JSON tokens array. operationType "CR"
                // becomes CARGO_RECURRENTE, and any other value, null included, becomes
                // CARGO_UNICO. The adapter is handed the growing list and refreshed after each
                // card is added.
                mTarjetas?.clear()
                val tokens = json?.getJSONArray("tokens")

                mDomiciliadoPayPal = (json?.get("domiciliacionPaypal") as Boolean)

                for (i in 0 until tokens!!.length()) {
                    var token_: JSONObject = tokens.get(i) as JSONObject

                    var tarjeta: Tarjeta = Tarjeta()
                    tarjeta.token = (token_.get("token") as? String)
                    tarjeta.tipo = if ((token_.get("operationType") as? String).equals("CR")) Tarjeta.CARGO_RECURRENTE else Tarjeta.CARGO_UNICO
                    tarjeta.expirationMonth = (token_.get("expirationMonth") as? String)
                    tarjeta.expirationYear = token_.get("expirationYear") as? String
                    tarjeta.cardType = token_.get("cardType") as? String
                    mTarjetas?.add(tarjeta)

                    var cardsResponse = CardsResponse()

                    cardsResponse.tokens = mTarjetas
                    cardsResponse.domiciliacionPaypal = mDomiciliadoPayPal
                    adapter.setTarjetas(cardsResponse, domiciliado)
                    adapter.notifyDataSetChanged()
                }
                // With no cards, only the adapter's isRecurrentPaypal flag is updated so the
                // direct-debit state still shows.
                if (tokens.length() == 0) {
                    adapter.isRecurrentPaypal = mDomiciliadoPayPal
                    adapter.notifyDataSetChanged()
                }

                // Sorts by Tarjeta's natural order, then selects the first CARGO_UNICO card.
                // Recurring cards are never auto-selected. Example: after sorting [CR, CU, CU],
                // the second entry is selected. Because the list was rebuilt, any earlier choice
                // is lost on every reload.
                Collections.sort(mTarjetas!!)
                for (i in 0 until mTarjetas!!.size) {
                    val t = mTarjetas?.get(i)
                    if (t != null && t.tipo == Tarjeta.CARGO_UNICO) {
                        t.isSelected = true
                        break
                    }
                }

                adapterMit.setTarjetas(mTarjetas!!)
                adapterMit.notifyDataSetChanged()
            }
            // Copies the payment receipt fields into ticketPago and shows the result dialog. The
            // current letUserReintentarPago decides whether a retry is offered.
            1 -> {
                ticketPago.approvedDateTime = json?.getString("approvedDateTime")
                ticketPago.paymentAuthorization = json?.getString("paymentAuthorization")
                ticketPago.paymentFolio = json?.getString("paymentFolio")
                ticketPago.paymentReference = json?.getString("paymentReference")
                dialogPagoExito = DialogPagoExito.newInstance(ticketPago, letUserReintentarPago)
                dialogPagoExito.delegate = this
                dialogPagoExito.show(this.supportFragmentManager, "")

            }
            // A successful delete closes the confirmation dialog and reloads the cards through
            // code 0.
            2 -> {
                val cuenta = TalriLixApplication.cuenta?.cvNumberAccount
                dialogAceptarCancelar.dismiss()
                service.getTokens(cuenta, 0)
            }
            4 -> {
                //Se actualizo el método
                showLoader()
                val cuenta = TalriLixApplication.cuenta?.cvNumberAccount
                service.getTokens(cuenta, 0)
            }
            // Opens the returned URL in a custom tab, then reloads the cards so
            // domiciliacionPaypal reflects any change.
            6 -> {
                Log.d("APP", "Url de paypral para mostrar en chrome tab: " + json!!.getString("result"))
                var url: String = json!!.getString("result")
                openCustomTab(url)
                val cuenta = TalriLixApplication.cuenta?.cvNumberAccount
                service.getTokens(cuenta, 0)
            }
            5->{
                val promoActiva = json!!.getJSONObject("response").getBoolean("promoActiva")

                if (promoActiva) {
                    dialogoInformativo = WizzDIalog.newInstance("")
                    dialogoInformativo.megas5 = true
                    dialogoInformativo.pueblos = user.origen == "wizzpm"
                    dialogoInformativo.delegate = this
                    dialogoInformativo.show(this.supportFragmentManager, "")
                }
            }
            // The JSON parse is wrapped so a malformed cam status response is only logged.
            8 ->{
                try{
                    var response = json!!.getJSONObject("response")

                    if ( response.getBoolean("transito") ) {
                        shoDialogCam()
                    }
                }catch (e: Exception){ Log.d("Error en getStatusCam", e.toString()) }
            }
        }
    }


    /**
     * Handles WebService failures by code. The loader closes first for every code.
     */
    override fun onFailureRequest(errorNetwork: ErrorNetwork?, code: Int) {
        closeLoader()
        when (code) {
            // A failed delete still reloads the cards and closes the confirmation dialog.
            2 -> {
                //Chingo a su madre el delete
                Log.d("APP", "Chingo a su madre el delete Token")
                val cuenta = TalriLixApplication.cuenta?.cvNumberAccount
                service.getTokens(cuenta, 0)
                dialogAceptarCancelar.dismiss()
            }
            // The first failure saves the error message in ticketPago and offers a retry, then
            // turns retries off. Later failures show the dialog without retry, keeping the message
            // from the first failure.
            1 -> {
                if (letUserReintentarPago) {

                    ticketPago.message = errorNetwork?.message

                    dialogPagoExito = DialogPagoExito.newInstance(ticketPago, letUserReintentarPago)
                    dialogPagoExito.delegate = this
                    dialogPagoExito.show(this.supportFragmentManager, "")
                    letUserReintentarPago = false

                } else {

                    dialogPagoExito = DialogPagoExito.newInstance(ticketPago, letUserReintentarPago)
                    dialogPagoExito.delegate = this
                    dialogPagoExito.show(this.supportFragmentManager, "")
                }

            }
            6 -> {

                Log.d("APP", "Ocurrio un error al obtener la url de PayPal")
                Toast.makeText(this, "Ocurrio un error al pagar con PayPal", Toast.LENGTH_SHORT).show()

            }
            8 ->{
                Log.d("APP", "Ocurrio un error al obtener status cam")
            }
        }
        Log.d("APP", errorNetwork?.message!!)
        Log.d("APP", "Nunca va a entrar aqui porq soy la verga")

    }

    /**
     * In direct-debit mode it asks for a URL with amount "0", unless direct debit is already
     * active, in which case it shows a toast. Otherwise it asks for a URL to pay the full
     * cvLastBalance; montoAnticipado is not used. Both requests use code 6.
     */
    override fun didSelectPagoCodi() {
        try {
            if (domiciliado) {
                if (!mDomiciliadoPayPal) {
                    service.postPayPalUrl(TalriLixApplication.cuenta?.cvNumberAccount, "0", "", 6)
                } else {
                    Log.d("APP", "No se obtien url de paypal, ya cuenta con domiciliacion")
                    Toast.makeText(this, "Ya cuenta con domiciliación PayPal", Toast.LENGTH_SHORT).show()
                }
            } else {
                service.postPayPalUrl(TalriLixApplication.cuenta?.cvNumberAccount, user.cvLastBalance, "", 6)

            }
        }catch (e: Exception){e.printStackTrace()}

    }

    /**
     * Opens the URL with a default CustomTabsIntent. Launch exceptions are printed and the user
     * sees nothing.
     */
    private fun openCustomTab(url: String){
        try{
            val customTabsIntent = CustomTabsIntent.Builder().build()
            customTabsIntent.launchUrl(this, Uri.parse(url))
        }catch (e: Exception){e.printStackTrace()}
    }

    /**
     * The empty callback ignores tab navigation events.
     */
    private fun getSession(customTabsClient: CustomTabsClient): CustomTabsSession {
        return customTabsClient.newSession(object : CustomTabsCallback() {})!!
    }

    /**
     * PAGO_ANTICIPADO success reveals the advance-amount frame. Any other endpoint's response is
     * cast to MobileResponse<String>, and its payload is opened as a URL in a custom tab.
     */
    override fun didFInish(response: Any?, endpoint: Any?) {
        if(endpoint === WizzWebService.Endpoint.PAGO_ANTICIPADO){
            findViewById<View>(R.id.framePagoParcial).visibility = View.VISIBLE
            editarMonto.visibility = View.VISIBLE
        }else {
            val accessToken = response as MobileResponse<String>
            Log.d("APP", "ENTRAAA AQUIIIIII " + accessToken.response as String)
            this.openCustomTab(accessToken.response as String)
        }

    }

    /**
     * Every WizzWebService error shows the same payment toast, whichever endpoint failed.
     */
    override fun didFinishWithError(endpoint: Any?, response: Any?, errorCode: Int) {
        Log.d("APP", "Ocurrio un error al obtener la url de PayPal")
        Toast.makeText(this, "Ocurrio un error al pagar con PayPal", Toast.LENGTH_SHORT).show()

    }


    /**
     * Normalizes the typed amount and stores it only if it lies in [1, 13000). First it resets
     * montoAnticipado, then keeps at most two decimals, drops everything from a second dot onward,
     * and treats a lone "." as 0. Examples: "12.345" becomes "12.34" and is accepted; "1.2.3"
     * becomes "1.2." and then "1.2", so 1.2 is stored; "0.5" and "13000" show the toast and clear
     * the field.
     */
    private fun validateNumber(originalStringg: String) {
        montoAnticipado = 0.0

        var originalString = originalStringg
        val posFirst: Int = originalString.indexOf('.')
        if (posFirst != -1) {
            if (originalString.length - posFirst > 3) {
                originalString = originalString.substring(0, posFirst + 3)
            }
        }

        // When there is no first dot, posFirst is -1, so the search starts at index 0 and finds
        // nothing.
        val posSec: Int = originalString.indexOf('.', posFirst + 1)
        if (posSec != -1) {
            originalString = originalString.substring(0, posSec)
        }
        if (originalString == ".") {
            originalString = "0"
        }

        if (originalString.isNotEmpty()) {
            val number = originalString.toDouble()

            if (number < 1 || number >= 13000) {
                Toast.makeText(this, "Ingrese un monto mínimo de $1 y menor a $13,000", Toast.LENGTH_SHORT)
                        .show();
                nuevoMonto.setText("")
            } else {
                montoAnticipado = number
                nuevoMonto.setText("$$originalString");
            }
        } else {
            nuevoMonto.setText("")
        }
    }

    /**
     * Shown only from code 8 when the account reports transito.
     */
    private fun shoDialogCam(){
        dialogCam = DialogCam()
        dialogCam.show(this.supportFragmentManager, "")
    }



    /**
     * IS_PAGAR_CON_TARJETA is the extra key bAddCard puts on the NuevoTokenActivity intent.
     * CHROME_PACKAGE names the browser package that onCreate binds the custom-tabs service to.
     */
    companion object {

        val IS_PAGAR_CON_TARJETA = "pagarConTarjeta"
        val CHROME_PACKAGE = "com.android.chrome"
    }
}
