/*
 * Shows the balance, due date and billing month of TalriLixApplication.cuenta, loads the user's
 * saved card tokens into a list, and pays the balance with the card the user taps. init fills the
 * header and fetches the tokens, and its row-click handler stores the chosen card in the shared
 * CardApapter.selectedTkn, which payAccount reads once the CVV popup is confirmed. payAccount,
 * deleteCard and init all build their requests from the same TalriLixApplication credentials and
 * account number. They send them through TalriLixApiService on the io scheduler and handle the
 * result on the main thread, with the loader shown until a response or failure arrives. A
 * successful delete, or an activity result of 31, reruns init to refresh the screen.
 */
package mx.talrilix.app

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale
import mx.talrilix.controls.CardApapter
import mx.talrilix.model.CvCyberToken
import mx.talrilix.model.DeleteToken
import mx.talrilix.model.PaymentRequest
import mx.talrilix.model.PaymentResponse
import mx.talrilix.model.TokenRequest
import mx.talrilix.service.TalriLixApiService

class PaymentsActivity : WizzActivity() {
    /**
     * Read by onActivityResult to decide whether to close the screen when the card list is empty.
     */
    var tarjetas: List<CvCyberToken>? = null
    /**
     * Replaced on every successful token load; the row-click handler reads items from whichever
     * adapter is current at tap time.
     */
    var adapter: CardApapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payments)
        // Loading starts as soon as the layout is set, so the header and card list are requested
        // on every creation.
        init()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Opens the CVV popup; its Listo button validates the CVV against the selected card's type
     * and, if it passes, requests payment for CardApapter.selectedTkn. The surrounding try covers
     * only building and showing the dialog, not the click handlers, which run later.
     */
    fun payAccount(v: View) {

        try {


            val dialog = Dialog(this, android.R.style.Theme_Translucent)

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setCancelable(true)
            dialog.setContentView(R.layout.popupcode)

            val wmlp = dialog.window!!.attributes!!

            // With a dim amount of 0 the FLAG_DIM_BEHIND effect is invisible, so the translucent
            // popup appears without darkening the screen.
            wmlp.dimAmount = 0f
            dialog.window!!.attributes = wmlp
            dialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

            dialog.show()
            val view = dialog.findViewById<LinearLayout>(R.id.listo)

            view.setOnClickListener {

                val valide = dialog.findViewById<TextView>(R.id.pop_error)
                // Hides the error left by a previous attempt before validating again.
                valide.visibility = View.GONE
                var cvv: String
                try {
                    val editText = dialog.findViewById<EditText>(R.id.edCvv)
                    cvv = editText.text.toString()
                    // parseInt throws on empty or non-numeric input, which shows pop_error and
                    // keeps the popup open; the parsed number itself is not kept.
                    Integer.parseInt(cvv)
                } catch (e: Exception) {
                    valide.visibility = View.VISIBLE
                    return@setOnClickListener
                }

                // cardType is stored as a string and parsed for the length rule below, e.g. type 3
                // with "123" fails, while type 1 with "123" passes.
                val tipo = Integer.parseInt(CardApapter.selectedTkn!!.cardType!!)

                // Card type 3 takes a 4-digit CVV, every other type a 3-digit one
                if (tipo == 3 && cvv.length != 4) {
                    valide.visibility = View.VISIBLE
                    return@setOnClickListener
                } else if (tipo != 3 && cvv.length != 3) {
                    valide.visibility = View.VISIBLE
                    return@setOnClickListener
                }

                val resquest = PaymentRequest()
                resquest.cvv = cvv
                resquest.token = CardApapter.selectedTkn?.subscriptionId
                resquest.total  = true
                resquest.user = TalriLixApplication.credentials?.user
                resquest.secret = TalriLixApplication.credentials?.secret
                resquest.account = TalriLixApplication.cuenta?.cvNumberAccount

                // The loader stays up until either subscribe callback calls closeLoader.
                showLoader()

                var amount: Double? = null;

                if (TalriLixApplication.cuenta?.cvLastBalance != null) {
                    amount = TalriLixApplication.cuenta?.cvLastBalance?.toDouble()
                }

                var bAmount = BigDecimal(-1.0)

                try {
                    bAmount = BigDecimal.valueOf(amount!!)
                } catch (e: Exception) {

                }

                var origen: String? = null;

                if (TalriLixApplication.cuenta != null) {
                    origen = TalriLixApplication.cuenta?.origen;
                }

                TalriLixApiService.Factory.create()
                        ?.payAccount(origen!!, resquest)
                        ?.observeOn(AndroidSchedulers.mainThread())
                        ?.subscribeOn(Schedulers.io())
                        ?.subscribe(
                                { response ->
                                    closeLoader()
                                    // A response counts as failed when either error field is
                                    // non-empty; the message shown is error_description.
                                    if (response.error.length > 0 || response.error_description.length > 0) {
                                        showMessage(0, response.error_description, false)
                                    } else {
                                        // The authorization from the PaymentResponse goes to
                                        // PaymentOkActivity under the "auth" extra, and finish()
                                        // removes this screen so Back does not return to the paid
                                        // balance.
                                        val intent = Intent(this, PaymentOkActivity::class.java)
                                        intent.putExtra("auth", (response.response as PaymentResponse).auth)
                                        finish()
                                        startActivity(intent)
                                    }
                                },
                                {
                                    // Any stream error, not only a lost connection, shows the same
                                    // "No Internet" message.
                                    showMessage(0, "No Internet", false)
                                    closeLoader()
                                }
                        )

                // Dismissed as soon as the request is issued, without waiting for the response;
                // the loader covers the wait, and after a failed payment the user must reopen the
                // popup.
                dialog.dismiss()
            }
            val cancel = dialog.findViewById<View>(R.id.cancelar)
            cancel.setOnClickListener {
                dialog.dismiss()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Removes the given card's token on the server, identified by its subscriptionId plus the
     * current credentials and account. On success init reloads the header and list, so the card
     * disappears and the add-card icon is recomputed.
     */
    fun deleteCard(token: CvCyberToken) {
        val request = DeleteToken()
        request.token = token.subscriptionId
        request.user = TalriLixApplication.credentials?.user
        request.secret = TalriLixApplication.credentials?.secret
        request.account = TalriLixApplication.cuenta?.cvNumberAccount
        showLoader()
        TalriLixApiService.Factory.create()
                ?.deleteToken(request)
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribeOn(Schedulers.io())
                ?.subscribe(
                        { response ->
                            closeLoader()
                            if (response.error.length > 0 || response.error_description.length > 0) {
                                showMessage(0, response.error_description, false)
                            } else {
                                init()
                            }
                        },
                        {
                            showMessage(0, "No Internet", false)
                            closeLoader()
                        }
                )
    }

    fun addCard(view: View) {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Result code 31 reloads the cards; any other result closes this screen only when tarjetas
        // holds an empty list, and a null tarjetas keeps it open.
        if (resultCode == 31) {
            init()
        } else if (tarjetas != null && tarjetas!!.size == 0) {
            finish()
        }
    }

    /**
     * Fills the header from TalriLixApplication.cuenta and loads the card tokens. fechaFactura
     * must be dd-MM-yyyy. Its month is shown as a Spanish (Mexico) month name, so a March date
     * gives "marzo".
     */
    fun init() {

        val parseador = SimpleDateFormat("dd-MM-yyyy")
        val formateador = SimpleDateFormat("MMMM", Locale("es", "MX"))

        val request = TokenRequest()
        // parse throws when fechaFactura does not match dd-MM-yyyy, before any view is filled or
        // the token request is sent.
        val fecha = parseador.parse(TalriLixApplication.cuenta?.fechaFactura)
        val mes = formateador.format(fecha)

        request.account = TalriLixApplication.cuenta?.cvNumberAccount
        request.secret = TalriLixApplication.credentials?.secret
        request.user = TalriLixApplication.credentials?.user
        val textView = findViewById<TextView>(R.id.monto)
        // The balance is shown as stored, with a "$ " prefix and no number formatting.
        textView.text = "$ " + TalriLixApplication.cuenta?.cvLastBalance

        val textView2 = findViewById<TextView>(R.id.antes)
        textView2.text = TalriLixApplication.cuenta?.fechaVencimiento

        val textView3 = findViewById<TextView>(R.id.textTitulo)
        textView3.text = mes

        showLoader()
        TalriLixApiService.Factory.create()
                ?.getTokens(request)
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribeOn(Schedulers.io())
                ?.subscribe(
                        { response ->
                            closeLoader()
                            if (response.error.length > 0 || response.error_description.length > 0) {
                                showMessage(0, response.error_description, false)
                            } else {
                                // With no cards it empties the list and returns early, leaving
                                // the add-card icon as it was.
                                if (response.response.tokens != null && response.response.tokens!!.size == 0) {
                                    findViewById<ListView>(R.id.cardlist).adapter = null
                                    return@subscribe
                                }
                                // One or two cards show the addcrd icon and three or more hide it,
                                // e.g. 2 tokens make it visible and 3 make it gone.
                                if (response.response.tokens?.size!! < 3) {
                                    val imageView = findViewById<ImageView>(R.id.addcrd)
                                    imageView.visibility = View.VISIBLE;
                                } else {
                                    val imageView = findViewById<ImageView>(R.id.addcrd)
                                    imageView.visibility = View.GONE;
                                }
                                // Each server token is converted with CvCyberToken.of into the
                                // list the adapter shows.
                                adapter = CardApapter(ArrayList(response.response.tokens!!.map { CvCyberToken.of(it) }), this, this)
                                val listView = findViewById<ListView>(R.id.cardlist)
                                listView.adapter = adapter
                                val listView2 = findViewById<ListView>(R.id.cardlist)
                                // The listener only logs and returns false, so the list still
                                // handles scrolling and item clicks itself.
                                listView2.setOnTouchListener { v, event ->
                                    Log.e("ListView", "OnTouch")
                                    false
                                }
                                val listView3 = findViewById<ListView>(R.id.cardlist)
                                // Moves the "bolita" marker from the row stored in the shared
                                // CardApapter.lastView to the tapped row, whose card is then paid.
                                listView3.setOnItemClickListener { parent, view, position, id ->
                                    CardApapter.selectedTkn = adapter!!.getItem(position)
                                    CardApapter.lastView?.findViewById<View>(R.id.bolita)?.visibility = View.GONE
                                    view.findViewById<View>(R.id.bolita).visibility = View.VISIBLE
                                    CardApapter.lastView = view
                                }
                            }
                        },
                        {
                            showMessage(0, "No Internet", false)
                            closeLoader()
                        }
                )
    }
}
