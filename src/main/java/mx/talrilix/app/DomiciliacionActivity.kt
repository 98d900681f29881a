/*
 * Screen that lists the account's saved card tokens in a horizontal zooming carousel and lets the
 * user choose one for recurring charges. onResume asks the WebService for tokens with code 0, and
 * onSuccessRequest rebuilds mTarjetas, sorts it, preselects the first card and refreshes the
 * adapter. Selection lives in the isSelected flag of each Tarjeta in that shared list, and
 * didSelectRowAt keeps at most one flag set. Tapping bDomiciliar opens DialogPickerTarjeta for the
 * selected card. Its OK callback sends the update with code 4, and a successful reply reloads the
 * list with code 0.
 */
package mx.talrilix.app

import android.content.Intent
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import com.mig35.carousellayoutmanager.CarouselLayoutManager
import com.mig35.carousellayoutmanager.CarouselZoomPostLayoutListener

import java.util.ArrayList
import java.util.Collections

import mx.talrilix.app.Adapters.PayMitAdapter
import mx.talrilix.app.Dialogs.DialogPickerTarjeta
import mx.talrilix.model.Tarjeta
import mx.talrilix.service.Volley.ErrorNetwork
import mx.talrilix.service.Volley.WebService
import mx.talrilix.util.MyUtils

import org.json.JSONArray
import org.json.JSONObject

class DomiciliacionActivity : AppCompatActivity(), View.OnClickListener,
                              PayMitAdapter.DidSelectMitcardDelegate, WebService.WebServiceDelegate,
                              DialogPickerTarjeta.DialogoFillTarjetaDelegate {
    /**
     * Filled only by the code-0 reply; the adapter is handed this list here in onCreate and again
     * after each reload.
     */
    var mTarjetas: java.util.ArrayList<Tarjeta>? = null
    lateinit var adapterMit: PayMitAdapter
    lateinit var service: WebService
    /**
     * Set to TRUE when any returned token has type CARGO_RECURRENTE; only onCreate sets it back to
     * FALSE, so a reload never clears it.
     */
    var tieneTarjetaDomiciliada: Boolean? = null
    lateinit var dialogPickerTarjeta: DialogPickerTarjeta

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_domiciliacion)

        findViewById<View>(R.id.bDomiciliar).setOnClickListener(this)
        tieneTarjetaDomiciliada = java.lang.Boolean.FALSE
        adapterMit = PayMitAdapter(this)
        adapterMit.setDelegate(this)
        mTarjetas = ArrayList()
        adapterMit.setTarjetas(mTarjetas)
        adapterMit.setIsdomiciliado(true)
        service = WebService(this)
        service.setDelegate(this)

        // Cards scroll horizontally, and the zoom listener resizes each one by its distance from
        // the centre of the carousel.
        val layoutManager = CarouselLayoutManager(LinearLayoutManager.HORIZONTAL)
        layoutManager.setPostLayoutListener(CarouselZoomPostLayoutListener())
        findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerDomiciliar).setLayoutManager(layoutManager)

        findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerDomiciliar).setAdapter(adapterMit)
        
        findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerDomiciliar).setHasFixedSize(true)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back from AddCardMitActivity or from the dialog reloads
        // the cards; code 0 routes the reply to the list branch of onSuccessRequest.
        service.getTokens(TalriLixApplication.cuenta?.cvNumberAccount, 0)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.bDomiciliar -> {
                // If no card is flagged, selected stays this new Tarjeta and the check below
                // decides on its own flag; when several are flagged the loop keeps the last one,
                // as didClickOkDomiciliar does.
                var selected = Tarjeta()
                run {
                    var i = 0
                    val len = mTarjetas!!.size
                    while (i < len) {
                        val t = mTarjetas!![i]
                        if (t.isSelected) selected = t
                        i++
                    }
                }
                if (selected.isSelected) {
                    dialogPickerTarjeta = DialogPickerTarjeta.newInstance(
                            selected)
                    dialogPickerTarjeta.isDomiciliado = true
                    dialogPickerTarjeta.show(supportFragmentManager, "")
                    // The delegate is what receives didClickOkDomiciliar when the user confirms in
                    // the dialog.
                    dialogPickerTarjeta.delegate = this
                }
            }

            // Adding is capped below four cards: with 3 cards AddCardMitActivity opens with
            // request code 31, with 4 nothing happens. The new card appears through the reload in
            // onResume.
            R.id.textAddTarjeta ->
                if (mTarjetas != null && mTarjetas!!.size < 4) {
                    startActivityForResult(
                            Intent(this, AddCardMitActivity::class.java), 31)
                }
            R.id.addTarjeta -> if (mTarjetas != null && mTarjetas!!.size < 4) {
                startActivityForResult(
                        Intent(this, AddCardMitActivity::class.java), 31)
            }
        }
    }

    /**
     * Deleting a card has no effect on this screen.
     */
    override fun willDeleteCard(tarjeta: Tarjeta) {
    }

    /**
     * Clears every flag first and then sets the tapped card, so exactly one card ends up selected
     * before the adapter redraws.
     */
    override fun didSelectRowAt(tarjeta: Tarjeta, position: Int) {
        var i = 0
        val len = mTarjetas!!.size
        while (i < len) {
            mTarjetas!!.get(i).isSelected = false
            i++
        }
        tarjeta.isSelected = true
        adapterMit.notifyDataSetChanged()
    }

    /**
     * ESTE ES EL FRAGMENT QUE SE MOSTRARA SOBRE ESTA PANTALLA AL OPRIMIR EL BOTON DE PAGAR,
     * LOS DATOS QUE SOLICITE DE PREFERENCIAS SERAN GUARDADOS EN OBJETOS Y ENVIADOS AQUI
     */
    override fun didClickOkDomiciliar(mes: String, ano: String, card: String,
                                      owner: String) {
        // The picker shows the selected card, so its stored type, expiry and token are sent; the
        // reply is code 4.
        val selected = mTarjetas!!.last { it.isSelected }
        service.uodateTarjetaDomiciliada(TalriLixApplication.cuenta?.cvNumberAccount, selected.cardType, selected.expirationMonth, selected.expirationYear, owner, selected.token, 4)
    }

    override fun didClickOKPagar(mes: String, ano: String, card: String,
                                 owner: String) {
        TODO("not implemented")
    }

    override fun onSuccessRequest(json: JSONObject?, code: Int) {
        when (code) {
            /* SOLICITAMOS LISTA DE TARJETAS */
            0 -> {
                mTarjetas?.clear()
                // getJSONArray throws JSONException when the reply has no "tokens" key.
                val tokens: JSONArray? = json?.getJSONArray("tokens")

                var i = 0
                // len is the last index, so the loop covers 0..len inclusive: 3 tokens give len 2
                // and indices 0, 1, 2; an empty array gives -1 and no iterations.
                val len = tokens!!.length() - 1
                while (i <= len) {
                    val obj = tokens.get(i) as JSONObject
                    val to = Tarjeta()
                    to.setToken(obj.get("token") as? String)
                    // Only operationType "CR" maps to CARGO_RECURRENTE; any other text, or a value
                    // that isn't a string (the safe cast gives null), maps to CARGO_UNICO.
                    to.setTipo(if ((obj.get(
                                    "operationType") as? String).equals(
                                    "CR"))
                        Tarjeta.CARGO_RECURRENTE else Tarjeta.CARGO_UNICO)
                    to.setExpirationMonth(obj.get("expirationMonth") as? String)
                    to.setExpirationYear(obj.get("expirationYear") as? String)
                    to.setCardType(obj.get("cardType") as? String)

                    if (to.getTipo() == Tarjeta.CARGO_RECURRENTE) tieneTarjetaDomiciliada =
                            java.lang.Boolean.TRUE
                    mTarjetas?.add(to)
                    i++
                }
                // Sorting uses Tarjeta's own ordering, which decides which card lands at index 0
                // and is preselected next.
                Collections.sort<Tarjeta>(mTarjetas)
                if (mTarjetas!!.size > 0 && mTarjetas!!.size > 0) mTarjetas?.get(
                        0)?.isSelected = true
                adapterMit.setTarjetas(mTarjetas)
                adapterMit.notifyDataSetChanged()
                // With no cards the default message is shown and animated; otherwise INVISIBLE
                // hides it but keeps its space in the layout.
                if (mTarjetas!!.size == 0) {
                    findViewById<View>(R.id.textDefaultDomiciliado).setVisibility(
                            View.VISIBLE)
                    MyUtils.animateView(
                            findViewById<View>(R.id.textDefaultDomiciliado))
                } else findViewById<View>(R.id.textDefaultDomiciliado).setVisibility(
                        View.INVISIBLE)
            }

            // A successful update reloads the list, which refreshes the cards and the recurring
            // flag.
            4 -> {
                Log.d("APP", "Funciono el domiciliar")
                service.getTokens(TalriLixApplication.cuenta?.cvNumberAccount, 0)
            }
        }
    }

    override fun onFailureRequest(errorNetwork: ErrorNetwork?, code: Int) {
        when (code) {
            // On a failed list request the cards from the last load stay in place and the default
            // message is shown over them.
            0 -> if (findViewById<View>(R.id.textDefaultDomiciliado) != null) findViewById<View>(
                    R.id.textDefaultDomiciliado).setVisibility(View.VISIBLE)
            // A failed update is only logged; the list is not reloaded.
            4 -> {
                Log.d("APP", "Chingo a su madre el domiciliar ")
                Log.d("APP", errorNetwork?.message!!)
            }
        }
    }
}
