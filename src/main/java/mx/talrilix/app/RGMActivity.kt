/*
 * Shows the account's modem Wi-Fi networks and lets the user rename the 2.4 network, change either
 * band's password and turn the network on or off. A LiveData from ModemInfoView feeds modemInfo,
 * and each emission refills the name, password, switch and QR views for one or two networks. Each
 * user action first passes both GlobalTimer checks. Then sendCommand or sendCommand_5G posts an
 * UPDATE_MODEM request and records the command, band index and value in comandoMandado, redMandada
 * and mGenericValue. The web service reports back through didFInish or didFinishWithError, which
 * read those fields to update the cached entry, upDateWirelessInfo and the views.
 */
package mx.talrilix.app

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import mx.talrilix.app.Database.POJO.ModemInfo
import mx.talrilix.app.Database.ViewModel.ModemInfoView
import mx.talrilix.app.Dialogs.DialogBottomWifi
import mx.talrilix.model.GenericError
import mx.talrilix.model.MobileResponse
import mx.talrilix.model.MyAccount
import mx.talrilix.service.Volley.WebResponseDelegate
import mx.talrilix.service.Volley.WizzWebService
import mx.talrilix.util.GlobalTimer
import mx.talrilix.util.MyUtils

import org.json.JSONObject

/**
 * Registers itself as the WebResponseDelegate of its own WizzWebService, so every modem command
 * sent here is answered in didFInish or didFinishWithError.
 */
class RGMActivity : WizzActivity(), WebResponseDelegate {

    /**
     * Code of the last command sent, one of the companion constants, or 0 before any request. Only
     * one command is tracked at a time, so a second send before the first reply overwrites it,
     * along with redMandada and mGenericValue.
     */
    var comandoMandado: Int = 0
    /**
     * Index in the wireless list of the network the last command was for: 0 for the 2.4 band, 1
     * for 5.0. Kept like comandoMandado.
     */
    var redMandada: Int = 0
    /**
     * Latest value from the observer, null until the first emission. didFInish changes it in place
     * after a confirmed command.
     */
    var modemInfo: ModemInfo? = null
    var modemInfoView: ModemInfoView? = null
    var user: MyAccount? = null
    lateinit var webService: WizzWebService
    /**
     * While true, a change of the switch sends no request and opens no dialog. When the observer
     * turns the switch on, the listener runs with this still true and only updates the label. It
     * becomes false after the first allowed change, or as soon as the network is found off.
     */
    private var firstTime: Boolean = true
    /**
     * Value of the last command (new name, new password, or "1"/"0"), which didFInish writes into
     * the cache once the server confirms.
     */
    var mGenericValue: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rgm)

        // sendCommand and sendCommand_5G dereference this with !!, so a null account makes any
        // command throw.
        user = TalriLixApplication.getCuenta()
        webService = WizzWebService(this)
        webService.setmDelegate(this)
        modemInfoView = ViewModelProviders.of(this).get(ModemInfoView::class.java)

        // Runs on every emission while the activity is started, so the views always reflect the
        // latest stored ModemInfo. Null emissions are ignored.
        modemInfoView?.getModemInfo()!!.observe(this, Observer { modem ->
            if (modem != null) {
                modemInfo = modem
                // With exactly two entries, index 0 fills the 2.4 fields (nombre, cuenta) and
                // index 1 fills the 5G row (nombre5g, pass5g). Any other count is handled as a
                // single network.
                if (modemInfo!!.getWireless()!!.size == 2){
                    findViewById<LinearLayout>(R.id.layout_red5g).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.nombre).text  = modemInfo!!.getWireless()!!.get(0).getWifiName().toString()
                    findViewById<TextView>(R.id.nombre5g).text  = modemInfo!!.getWireless()!!.get(1).getWifiName().toString()
                    // A null or blank password is shown as an empty field.
                    if(!modemInfo!!.getWireless()!!.get(0).getWifiPass().isNullOrBlank()){
                        findViewById<TextView>(R.id.cuenta).text = modemInfo!!.getWireless()!!.get(0).getWifiPass()
                    } else {
                        findViewById<TextView>(R.id.cuenta).text = ""
                    }
                    if(!modemInfo!!.getWireless()!!.get(1).getWifiPass().isNullOrBlank()){
                        findViewById<TextView>(R.id.pass5g).text = modemInfo!!.getWireless()!!.get(1).getWifiPass()
                    } else {
                        findViewById<TextView>(R.id.pass5g).text = ""
                    }

                    var WifiOn : Boolean? = null
                    if (modemInfo != null) {
                        WifiOn = modemInfo!!.wifiStatus
                    }
                    // The label names the action the switch would perform: on shows "Apagar Mi
                    // Red", off shows "Prender Mi Red".
                    if (WifiOn!!) {
                        findViewById<Switch>(R.id.wifiSwtch).isChecked = true
                        findViewById<TextView>(R.id.status).text = "Apagar Mi Red"
                    } else {
                        findViewById<Switch>(R.id.wifiSwtch).isChecked = false
                        findViewById<TextView>(R.id.status).text = "Prender Mi Red"
                        // Clearing firstTime here means that when the network starts off, the
                        // user's first switch to on sends a request right away.
                        firstTime = false
                    }
                    // The QR rows are hidden only when the 2.4 password is exactly the empty
                    // string. Otherwise they stay visible.
                    if (modemInfo!!.getWireless()!!.get(0).getWifiPass() == ""){
                        findViewById<LinearLayout>(R.id.textoQR).setVisibility(View.GONE)
                        findViewById<LinearLayout>(R.id.linearQR).setVisibility(View.GONE)
                    }else{
                        findViewById<LinearLayout>(R.id.textoQR).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.linearQR).visibility = View.VISIBLE
                    }
                }else{
                    // One network or none: the 5G row is hidden, and with an empty or null list no
                    // other view is touched.
                    findViewById<LinearLayout>(R.id.layout_red5g).visibility = View.GONE
                    if (modemInfo!!.getWireless() != null && modemInfo!!.getWireless()!!.size > 0) {
                        findViewById<TextView>(R.id.nombre).text  = modemInfo!!.getWireless()!!.get(0).getWifiName().toString()
                        if (modemInfo?.getWireless() != null && modemInfo!!.getWireless()!!.size > 0) {
                            if(!modemInfo!!.getWireless()!!.get(0).getWifiPass().isNullOrBlank()){
                                findViewById<TextView>(R.id.cuenta).text = modemInfo!!.getWireless()!!.get(0).getWifiPass()
                            } else {
                                findViewById<TextView>(R.id.cuenta).text = ""
                            }
                        }

                        var WifiOn : Boolean? = null
                        if (modemInfo != null) {
                            WifiOn = modemInfo!!.wifiStatus
                        }
                        if (WifiOn!!) {
                            findViewById<Switch>(R.id.wifiSwtch).isChecked = true
                            findViewById<TextView>(R.id.status).text = "Apagar Mi Red"
                        } else {
                            findViewById<Switch>(R.id.wifiSwtch).isChecked = false
                            findViewById<TextView>(R.id.status).text = "Prender Mi Red"
                            firstTime = false
                        }
                        if (modemInfo!!.getWireless()!!.get(0).getWifiPass() == ""){
                            findViewById<LinearLayout>(R.id.textoQR).setVisibility(View.GONE)
                            findViewById<LinearLayout>(R.id.linearQR).setVisibility(View.GONE)
                        }else{
                            findViewById<LinearLayout>(R.id.textoQR).visibility = View.VISIBLE
                            findViewById<LinearLayout>(R.id.linearQR).visibility = View.VISIBLE
                        }
                    }
                }
            }
        })

        // Shared by both buttons of the turn-off confirmation. The GlobalTimer checks are repeated
        // here because the dialog can stay open while they change.
        val listener = DialogInterface.OnClickListener { dialog, which ->
            if(GlobalTimer.isIsAvalibleChanges() && GlobalTimer.isIsAvalibleRestart()) {
                when (which) {
                    // Only this path turns the network off. Unchecking the switch by itself just
                    // opens the dialog.
                    DialogInterface.BUTTON_POSITIVE -> {
                        turnWifiOnOff(false)
                        findViewById<TextView>(R.id.status).text = "Prender Mi Red"
                    }

                    // Putting the switch back on re-enters the check listener. If entry 0 is
                    // cached as ENABLED, no request is sent. Otherwise the listener sends a
                    // turn-on command.
                    DialogInterface.BUTTON_NEGATIVE -> {
                        findViewById<Switch>(R.id.wifiSwtch).isChecked = true
                    }
                }
            }else{
                showMessage(0, "Espere unos minutos, su modem acaba de realizar un cambio.", false)
                // When changes are blocked, the switch and label are reset from entry 0's cached
                // wirelessStatus rather than from the user's choice.
                if (modemInfo?.getWireless() != null && modemInfo!!.getWireless()!!.size > 0) {
                    if (modemInfo?.getWireless()!![0].getWirelessStatus() == "ENABLED") {
                        findViewById<Switch>(R.id.wifiSwtch).isChecked = true
                        findViewById<TextView>(R.id.status).text = "Apagar Mi Red"
                    } else {
                        findViewById<Switch>(R.id.wifiSwtch).isChecked = false
                        findViewById<TextView>(R.id.status).text = "Prender Mi Red"
                        firstTime = false
                    }
                }
            }
        }

        val animatableView = findViewById<RelativeLayout>(R.id.animatableView)
        MyUtils.animateView(animatableView)

        // Until the observer has delivered modemInfo, the network counts as not ENABLED and the
        // switch is not put back.
        findViewById<Switch>(R.id.wifiSwtch).setOnCheckedChangeListener { buttonView, isChecked ->
            if(GlobalTimer.isIsAvalibleChanges() && GlobalTimer.isIsAvalibleRestart()) {
                // Turning on sends "1" only after the first change and only if entry 0 is not
                // cached as ENABLED. Example: the cache says DISABLED and the user switches on, so
                // turnWifiOnOff(true) is called. The cache already says ENABLED, so only the track
                // and label change.
                if (isChecked) {
                    findViewById<Switch>(R.id.wifiSwtch).trackDrawable = ContextCompat.getDrawable(this, R.drawable.custom_track2)
                    var wifiStatus = false;
                    if (modemInfo?.getWireless() != null && modemInfo!!.getWireless()!!.size > 0) {
                        if (modemInfo?.getWireless()!![0].getWirelessStatus() == "ENABLED") {
                            wifiStatus = true
                        }
                    }
                    if (!firstTime)
                        if (!wifiStatus){
                            turnWifiOnOff(true)
                        }
                    findViewById<TextView>(R.id.status).text = "Apagar Mi Red"

                } else {
                    // Turning off never sends a request directly; it asks for confirmation, and
                    // only the positive button calls turnWifiOnOff(false).
                    findViewById<Switch>(R.id.wifiSwtch).trackDrawable = ContextCompat.getDrawable(this, R.drawable.custom_track)
                    if (!firstTime)
                        AlertDialog.Builder(this).setMessage("Si apagas tu Red, todos tus dispositivos perderán conexión WiFi").setPositiveButton("Aceptar", listener).setNegativeButton("Cancelar", listener).show()
                }

                // Cleared after any allowed change, so every later toggle acts.
                firstTime = false
            }else{
                showMessage(0, "Espere unos minutos, su modem acaba de realizar un cambio.", false)
                // Blocked changes put the switch back to the state cached for entry 0.
                if (modemInfo?.getWireless() != null && modemInfo!!.getWireless()!!.size > 0) {
                    if (modemInfo?.getWireless()!![0].getWirelessStatus() == "ENABLED") {
                        findViewById<Switch>(R.id.wifiSwtch).isChecked = true
                        findViewById<TextView>(R.id.status).text = "Apagar Mi Red"
                    } else {
                        findViewById<Switch>(R.id.wifiSwtch).isChecked = false
                        findViewById<TextView>(R.id.status).text = "Prender Mi Red"
                        firstTime = false
                    }
                }
            }
        }
        // The QR row opens DialogBottomWifi as a bottom dialog. No command is sent from here.
        findViewById<LinearLayout>(R.id.linearQR).setOnClickListener {
            DialogBottomWifi().show(supportFragmentManager, "")
        }

    }

    /**
     * Only opens the AyudaInternet screen. No modem command is sent.
     */
    fun sendReset(view: View) {
        startActivity(Intent(this,AyudaInternet::class.java))
    }

    /**
     * Sends a command for the 2.4 band. The command is stored in comandoMandado (and the network's
     * index in redMandada) before the request is made, and the loader is closed by either didFInish
     * or didFinishWithError.
     */
    fun sendCommand(command: Int, value: String) {
        showLoader()
        val params = JSONObject()
        params.put("numeroCuenta", user!!.getCvNumberAccount())
        params.put("banda","2.4")
        params.put("value", value)
        comandoMandado = command
        redMandada = 0
        params.put("comando", command)
        // The reply comes back through the delegate set in onCreate, to didFInish or
        // didFinishWithError.
        webService.performRequest(WizzWebService.Endpoint.UPDATE_MODEM, params, String::class.java, "", false, null)
    }

    /**
     * Same request as sendCommand, except that banda is "5.0" and redMandada is 1.
     */
    fun sendCommand_5G(command: Int, value: String) {
        showLoader()
        val params = JSONObject()
        params.put("numeroCuenta", user!!.getCvNumberAccount())
        params.put("banda","5.0")
        params.put("value", value)
        comandoMandado = command
        redMandada = 1
        params.put("comando", command)
        webService.performRequest(WizzWebService.Endpoint.UPDATE_MODEM, params, String::class.java, "", false, null)
    }

    /**
     * Opens the rename dialog for the 2.4 network, or shows the wait message if either GlobalTimer
     * check fails.
     */
    fun changessid(view: View) {
        if (!GlobalTimer.isIsAvalibleChanges()){
            showMessage(0, "Espere unos minutos, su modem acaba de realizar un cambio.", false)
            return
        }
        if (!GlobalTimer.isIsAvalibleRestart()){
            showMessage(0, "Espere unos minutos, su modem acaba de realizar un cambio.", false)
            return
        }
        try {
            // Translucent, untitled dialog. With dimAmount at 0 the dim flag leaves the background
            // undimmed.
            val dialog = Dialog(this, android.R.style.Theme_Translucent)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setCancelable(true)
            dialog.setContentView(R.layout.popupssid)

            val WMLP = dialog.window!!.attributes
            WMLP.dimAmount = 0.0f;
            dialog.window!!.attributes = WMLP;
            dialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            dialog.show()

            val listo = dialog.findViewById(R.id.listo) as LinearLayout
            listo.setOnClickListener {
                val error = dialog.findViewById(R.id.pop_error) as TextView
                error.visibility = View.GONE
                val result: String

                try {
                    result = dialog.findViewById<EditText>(R.id.edCvv).text.toString()
                } catch (e: Exception) {
                    error.visibility = View.VISIBLE
                    return@setOnClickListener
                }

                // Names shorter than 4 characters show pop_error and keep the dialog open. For
                // example, "abc" is rejected and "abcd" is sent. There is no upper limit.
                if (result.length < 4) {
                    error.visibility = View.VISIBLE
                    return@setOnClickListener
                }

                // Stored so that didFInish can write the confirmed name into entry 0 and the
                // nombre view.
                this.mGenericValue = result
                sendCommand(CHANGE_SSID, result)
                dialog.dismiss()
            }

            dialog.findViewById<View>(R.id.cancelar).setOnClickListener { dialog.dismiss() }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same gate and dialog flow as changessid, but it sends CHANGE_PASSWORD for the 2.4 band using
     * the popuppass layout.
     */
    fun changepass(view: View) {
        if (!GlobalTimer.isIsAvalibleChanges()){
            showMessage(0, "Espere unos minutos, su modem acaba de realizar un cambio.", false)
            return
        }
        if (!GlobalTimer.isIsAvalibleRestart()){
            showMessage(0, "Espere unos minutos, su modem acaba de realizar un cambio.", false)
            return
        }
        try {
            val dialog = Dialog(this, android.R.style.Theme_Translucent)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setCancelable(true)
            dialog.setContentView(R.layout.popuppass)

            val WMLP = dialog.window!!.attributes
            WMLP.dimAmount = 0.0f;
            dialog.window!!.attributes = WMLP;
            dialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            dialog.show()

            val listo = dialog.findViewById(R.id.listo) as LinearLayout
            listo.setOnClickListener {
                val error = dialog.findViewById(R.id.pop_error) as TextView
                error.visibility = View.GONE
                val result: String

                try {
                    result = dialog.findViewById<EditText>(R.id.edCvv).text.toString()
                } catch (e: Exception) {
                    error.visibility = View.VISIBLE
                    return@setOnClickListener
                }

                if (result.length < 4) {
                    error.visibility = View.VISIBLE
                    return@setOnClickListener
                }

                sendCommand(CHANGE_PASSWORD, result)
                mGenericValue = result
                // The new password is shown right away, before the server replies. didFInish sets
                // the same text again on success.
                findViewById<TextView>(R.id.cuenta).text = result
                dialog.dismiss()
            }

            dialog.findViewById<View>(R.id.cancelar).setOnClickListener { dialog.dismiss() }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 5G version of changepass. It reuses the popuppass layout, sends through sendCommand_5G and
     * writes to pass5g, so didFInish updates entry 1.
     */
    fun changePass_5G(view: View){
        if (!GlobalTimer.isIsAvalibleChanges()){
            showMessage(0, "Espere unos minutos, su modem acaba de realizar un cambio.", false)
            return
        }
        if (!GlobalTimer.isIsAvalibleRestart()){
            showMessage(0, "Espere unos minutos, su modem acaba de realizar un cambio.", false)
            return
        }
        try {
            val dialog = Dialog(this, android.R.style.Theme_Translucent)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setCancelable(true)
            dialog.setContentView(R.layout.popuppass)

            val WMLP = dialog.window!!.attributes
            WMLP.dimAmount = 0.0f;
            dialog.window!!.attributes = WMLP;
            dialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            dialog.show()

            val listo = dialog.findViewById(R.id.listo) as LinearLayout
            listo.setOnClickListener {
                val error = dialog.findViewById(R.id.pop_error) as TextView
                error.visibility = View.GONE
                val result: String

                try {
                    result = dialog.findViewById<EditText>(R.id.edCvv).text.toString()
                } catch (e: Exception) {
                    error.visibility = View.VISIBLE
                    return@setOnClickListener
                }

                if (result.length < 4) {
                    error.visibility = View.VISIBLE
                    return@setOnClickListener
                }

                sendCommand_5G(CHANGE_PASSWORD, result)
                mGenericValue = result
                findViewById<TextView>(R.id.pass5g).text = result
                dialog.dismiss()
            }

            dialog.findViewById<View>(R.id.cancelar).setOnClickListener { dialog.dismiss() }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A null status is treated as off, so "0" is sent. Only true sends "1". The value is kept in
     * mGenericValue for didFInish.
     */
    private fun turnWifiOnOff(status: Boolean?) {
        // Used by didFInish to tell on from off: "1" marks the cache ENABLED, "0" marks it
        // DISABLED.
        mGenericValue = if (status == true) "1" else "0"
        if (status == true) sendCommand(CHANGE_WIFI_ON_OFF, "1")
        else sendCommand(CHANGE_WIFI_ON_OFF, "0")
    }

    /**
     * Updates the cached entry (index 0, or redMandada for a password) and the views only after
     * the server confirms. CHANGE_WIFI_ON_OFF updates the cached status in memory only.
     */
    override fun didFInish(result: Any?, cmd: Any?) {
        // The loader is closed for any result, but the cache and views change only when the result
        // is a MobileResponse.
        closeLoader()
        if(result is MobileResponse<*>){
            val messageSuccess = result.getMessage()
            showMessage(0, messageSuccess, false)

            // A rename always applies to entry 0, matching sendCommand, which sets redMandada to
            // 0.
            if(comandoMandado == CHANGE_SSID){
                modemInfo?.getWireless()!![0].setWifiName(mGenericValue)
                findViewById<TextView>(R.id.nombre).text  = modemInfo?.getWireless()!!.get(0).getWifiName().toString()
                if(modemInfoView != null) modemInfoView?.upDateWirelessInfo(modemInfo?.getWireless()!![0])
            }else if (comandoMandado == CHANGE_PASSWORD){
                // redMandada chooses the entry and the view. After changePass_5G it is 1, so entry
                // 1 and pass5g receive mGenericValue. After changepass it is 0, so entry 0 and
                // cuenta receive it.
                modemInfo?.getWireless()!![redMandada].setWifiPass(mGenericValue)
                if(modemInfoView != null) modemInfoView?.upDateWirelessInfo(modemInfo?.getWireless()!![redMandada])
                findViewById<TextView>(if (redMandada == 0) R.id.cuenta else R.id.pass5g).text = mGenericValue
            }else if (comandoMandado == CHANGE_WIFI_ON_OFF){
                // Both wifiStatus and entry 0's wirelessStatus are updated, because the observer
                // reads the first and the switch handlers read the second.
                modemInfo?.wifiStatus = mGenericValue == "1"
                modemInfo?.getWireless()?.getOrNull(0)?.wirelessStatus = if (mGenericValue == "1") "ENABLED" else "DISABLED"
            }
        }
    }

    /**
     * On error only the loader is closed and a GenericError message shown. The cache is not
     * changed, so a password already typed into a label stays there.
     */
    override fun didFinishWithError(cmd: Any?, message: Any?, error: Int) {
        closeLoader()

        when (message) {
            is GenericError -> showMessage(0, message.getMessage(), false)
        }
    }

    /**
     * These codes are sent as "comando" in the request and compared against comandoMandado in
     * didFInish.
     */
    companion object {
        val CHANGE_SSID = 1
        val CHANGE_PASSWORD = 2
        val CHANGE_WIFI_ON_OFF = 3
    }

}
