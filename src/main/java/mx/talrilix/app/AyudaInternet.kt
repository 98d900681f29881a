/*
 * Internet troubleshooting screen that lists two problems in a RecyclerView, animates its title
 * and footer, and offers call and chat shortcuts. When the list adapter reports a dialog click,
 * didClickDialog sends an UPDATE_MODEM request through WizzWebService. The outcome comes back
 * through the WebResponseDelegate callbacks and is shown as a message. The account and the web
 * service are both set in onCreate, before the adapter is created and can report any click.
 */
package mx.talrilix.app

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.activity_ayuda_internet.*

import mx.talrilix.app.Adapters.ListaAyudaRecycler
import mx.talrilix.app.Dialogs.DialogAyudaPagos
import mx.talrilix.model.AyudaProblemaItems
import mx.talrilix.model.GenericError
import mx.talrilix.model.MobileResponse
import mx.talrilix.model.MyAccount
import mx.talrilix.service.Volley.WebResponseDelegate
import mx.talrilix.service.Volley.WizzWebService
import mx.talrilix.util.MyUtils

import org.json.JSONObject

class AyudaInternet : WizzActivity(), WebResponseDelegate, DialogAyudaPagos.DidClickDialogDelegate {

    /**
     * Copied from the application-wide account in onCreate, and didClickDialog dereferences it
     * with !!, so it must be non-null by the time a dialog is confirmed.
     */
    var user: MyAccount? = null
    lateinit var webService: WizzWebService

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        user = TalriLixApplication.cuenta
        setContentView(R.layout.activity_ayuda_internet)

        webService = WizzWebService(this)
        // Registering the delegate routes request outcomes to didFInish and didFinishWithError
        // below.
        webService.setmDelegate(this)


        var items = ArrayList<AyudaProblemaItems>()
        items.add(
            AyudaProblemaItems(
                R.drawable.noint,
                "No puedo navegar",
                false,
                "Para resolver tu problema es necesario reiniciar tu equipo.\n\nLos usuarios actuales serán desconectados momentáneamente.",
                R.drawable.fondonointernet,
                R.color.wizzMorado
            )
        )
        items.add(
            AyudaProblemaItems(
                R.drawable.slowint,
                "Mi internet está lento",
                false,
                "Para resolver tu problema es necesario reiniciar tu equipo.\n\nLos usuarios actuales serán desconectados momentáneamente.",
                R.drawable.fondoslowinternet,
                R.color.wizzAzul
            )
        )
        var listAdapter = ListaAyudaRecycler(this@AyudaInternet, items)
        // This activity implements DialogAyudaPagos.DidClickDialogDelegate, so clicks the adapter
        // reports arrive in didClickDialog.
        listAdapter.setDelegate(this)
        listaProblemas.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        listaProblemas.adapter = listAdapter
        animaciones()
    }

    fun chatea(view: View) {
        var obj = Intent(this, ChatActivity::class.java)
        startActivity(obj)
    }

    fun llama(view: View) {
        // Unlike AyudaActivity.callme, there is no permission check first; the SecurityException
        // raised when CALL_PHONE is not granted is caught and shown as a message instead.
        try {
            val intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:8005550100"))
            startActivity(intent)
        } catch (error: java.lang.SecurityException) {
            showMessage(0, "No se puede realizar la llamada", false)
        }
    }

    fun animaciones() {

        val texto = findViewById<TextView>(R.id.titulo)
        MyUtils.animateView(texto)


        // Seven values spread evenly over the 900 ms duration, 150 ms apart. The footer starts 800
        // px right of its place, moves 300 px in the first step, then 100 px per step back to 0.
        val moveCircu = PropertyValuesHolder.ofFloat(
            View.TRANSLATION_X,
            800f, 500f, 400f, 300f, 200f, 100f, 0f
        )
        var animCircle = ObjectAnimator.ofPropertyValuesHolder(
            findViewById<LinearLayout>(R.id.footer), moveCircu
        )
        animCircle.interpolator = AccelerateDecelerateInterpolator()
        animCircle.duration = 900
        animCircle.startDelay = 0
        animCircle.start()

    }

    /**
     * The action value is not read, so every dialog click sends the same request for the current
     * account: band 2.4, command 5 and an empty value.
     */
    override fun didClickDialog(action: Int) {
        var param = JSONObject()
        param.put("numeroCuenta", user!!.cvNumberAccount)
        param.put("banda", "2.4")
        param.put("value", "")
        param.put("comando", 5)
        webService.performRequest(WizzWebService.Endpoint.UPDATE_MODEM, param, String::class.java, "", false, null)

    }

    /**
     * Only MobileResponse results show a message, and the code and any other response type are
     * ignored.
     */
    override fun didFInish(response: Any?, code: Any?) {
        if (response is MobileResponse<*>) {
            showMessage(0, response.message, false)
        }
    }

    /**
     * Likewise, only a GenericError produces a message, and the endpoint and code are not used.
     */
    override fun didFinishWithError(endpoint: Any?, response: Any?, code: Int) {
        if (response is GenericError) {
            showMessage(0, response.message, false)
        }
    }
}
