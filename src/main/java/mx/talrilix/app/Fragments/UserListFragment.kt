/*
 * Shows the account home screen as a list of action rows, built from the logged-in account, modem
 * data, mobile-line data and streaming-service flags, and sends each tapped row to a screen or
 * dialog. onCreateView wires the RecyclerView and adapter, sends the ISIZZIMOVIL request and
 * observes TokenView, ModemInfoView and UserInfoVM. Answers come back through didFInish and
 * didFinishWithError from WizzWebService, and through onSuccessRequest and onFailureRequest from
 * GeneralRequester. Most handlers set a field (modemInfo, userInfo, netflix, disney, edye, vix),
 * rebuild the list with createDataActions, hand it to adapter.mUserInfoActions and call
 * notifyDataSetChanged. The ISIZZIMOVIL outcome leads to getHotspotConfig, then hotspotConfig,
 * whose hotspot answer is passed to ConnectionManager.
 */
package mx.talrilix.app.Fragments

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.telecom.TelecomManager
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.activeandroid.Cache
import com.activeandroid.query.Delete
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.Gson

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale

import mx.talrilix.app.Adapters.MainActionsAdapter
import mx.talrilix.app.Adapters.MyInterfaces
import mx.talrilix.app.ChatActivity
import mx.talrilix.app.Database.POJO.ModemInfo
import mx.talrilix.app.Database.POJO.Token
import mx.talrilix.app.Database.POJO.UserInfo
import mx.talrilix.app.Database.ViewModel.ModemInfoView
import mx.talrilix.app.Database.ViewModel.TokenView
import mx.talrilix.app.Database.ViewModel.UserInfoVM
import mx.talrilix.app.Dialogs.DialogActivaVix
import mx.talrilix.app.Dialogs.DialogAyudaPagos
import mx.talrilix.app.Dialogs.DialogDisney
import mx.talrilix.app.Dialogs.DialogIzziMovil
import mx.talrilix.app.Dialogs.DialogPreventaTv
import mx.talrilix.app.Dialogs.DidClickCustomDialog
import mx.talrilix.app.GestionTelefonoActivity
import mx.talrilix.app.LoginWizzActivity
import mx.talrilix.app.PaymentPueblosActivity
import mx.talrilix.app.R
import mx.talrilix.app.RGMActivity
import mx.talrilix.app.Tramites.HomeTramites
import mx.talrilix.app.TalriLixApplication
import mx.talrilix.app.disney.ActivarDisneyActivity
import mx.talrilix.app.disney.DisneyEstatusResponse
import mx.talrilix.model.ConfigHotspot
import mx.talrilix.model.DexterModemInfo
import mx.talrilix.model.HotspotConfigResponsse
import mx.talrilix.model.MobileResponse
import mx.talrilix.model.MyAccount
import mx.talrilix.model.RecyclerModel.UserInfoAction
import mx.talrilix.model.RefresUserParams
import mx.talrilix.model.RefreshUser
import mx.talrilix.model.WifiModels.ModemResponse
import mx.talrilix.model.WizzCredentials
import mx.talrilix.model.account.IsIzziMovilReponse
import mx.talrilix.service.Volley.ErrorNetwork
import mx.talrilix.service.Volley.GeneralRequester
import mx.talrilix.service.Volley.WebResponseDelegate
import mx.talrilix.service.Volley.WizzWebService
import mx.talrilix.service.TalriLixApiService
import mx.talrilix.util.ConnectionManager
import mx.talrilix.util.MyUtils

import org.json.JSONObject

/**
 * Acts as the delegate for every callback source the screen uses: row taps (MyClickDelegate),
 * pull-to-refresh, the payment-help dialog, WizzWebService answers, custom dialog buttons and
 * GeneralRequester answers. Callbacks arrive on this one instance and share its fields.
 */
class UserListFragment : Fragment(), MyInterfaces.MyClickDelegate, SwipeRefreshLayout.OnRefreshListener, DialogAyudaPagos.DidClickDialogDelegate, WebResponseDelegate, DidClickCustomDialog, GeneralRequester.GeneralRequesterDelegate {
    /**
     * Assigned only inside the TokenView observers when a non-null token arrives. Reading it
     * before that throws UninitializedPropertyAccessException.
     */
    lateinit var token: Token

    lateinit var swipeRefresh: SwipeRefreshLayout
    /**
     * Assigned only in onCreateView, after the login check. Every list rebuild writes into it, so
     * those paths expect onCreateView to have gone past the early return.
     */
    lateinit var adapter: MainActionsAdapter
    /**
     * Replaced by a new list on each rebuild instead of being cleared. The adapter keeps the old
     * reference until mUserInfoActions is assigned again, which is why each rebuild ends with that
     * assignment and notifyDataSetChanged.
     */
    lateinit var userInfoActions: ArrayList<UserInfoAction>
    /**
     * Read from TalriLixApplication.cuenta in onCreateView and again after a successful refresh. A
     * null value means the login redirect ran.
     */
    var user: MyAccount? = null

    /**
     * Parsed as the URI of the ACTION_VIEW intent opened for button code 2 in
     * didSelectDialogButton.
     */
    var vixUrl: String? = ""
    /**
     * The four flags below switch the optional link rows (indices 4 to 7) in createDataActions.
     * netflix and disney follow the GeneralRequester answers; edye and vix follow the VIX_STATUS
     * answer.
     */
    var disney: Boolean = false
    var edye:Boolean = false
    var netflix: Boolean = false
    var vix:Boolean = false

    /**
     * Captured once, when the fragment is constructed, unlike user, which is re-read later. Both
     * the token observer and hotspotConfig dereference it with !!.
     */
    val usuario: MyAccount? = TalriLixApplication.cuenta

    /**
     * Non-null only once onCreateView has gone past the login check. onResume uses it to decide
     * whether to animate and rebuild.
     */
    var recyclerV: RecyclerView? = null
    var tokenView: TokenView? = null
    var modemInfoView: ModemInfoView? = null
    var modemInfo: ModemInfo? = null
    var userInfoMV: UserInfoVM? = null
    var userInfo: UserInfo? = null
    var dialogPreventaTv: DialogPreventaTv? = null
    var dialogIzziMovil: DialogIzziMovil? = null
    var dialogActivaVix: DialogActivaVix? = null
    var dialogDisney: DialogDisney? = null

    /**
     * Created in onCreateView. The index passed with each request (0 or 1) comes back as the code
     * in onSuccessRequest and onFailureRequest.
     */
    var generalRequester: GeneralRequester? = null
    /**
     * Its delegate is this fragment, so every request made through it is answered in didFInish or
     * didFinishWithError.
     */
    lateinit var webService: WizzWebService

    /**
     * Builds the view and, when an account exists, starts all data sources. The three ViewModel
     * observers and the ISIZZIMOVIL request may answer in any order, and each answer rebuilds the
     * list on its own.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_recycler, container, false)

        this.user = TalriLixApplication.cuenta
        userInfoActions = ArrayList()

        // With no account the host activity is finished and login is started. Returning here
        // leaves adapter, swipeRefresh and webService unset, which is why onResume checks user
        // first.
        if (user == null) {
            activity?.finish()
            startActivity(Intent(activity, LoginWizzActivity::class.java))
            return view
        }


        // First build, before any answer has arrived: modemInfo and userInfo are null and all four
        // flags are false. The list then holds payment, phone (if present), TV (if allowed),
        // services and tramites, each as a header plus an action row.
        createDataActions()
        val mRecyclerView = view.findViewById<RecyclerView>(R.id.mRecycler)
        mRecyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        // activity!! throws if the fragment is not attached when the view is created.
        adapter = MainActionsAdapter(activity!!)
        // The adapter and the fragment share this list reference until the next rebuild replaces
        // it.
        adapter.mUserInfoActions = userInfoActions
        adapter.delegate = this
        view.findViewById<RecyclerView>(R.id.mRecycler).adapter = adapter

        recyclerV = view.findViewById<RecyclerView>(R.id.mRecycler)

        view.findViewById<SwipeRefreshLayout>(R.id.refreshWizz).isEnabled = true
        swipeRefresh = view.findViewById<SwipeRefreshLayout>(R.id.refreshWizz)
        swipeRefresh.setOnRefreshListener(this)
        webService = WizzWebService(activity)
        webService.setmDelegate(this)
        // Receives the host context cast to Activity; its answers come back through
        // onSuccessRequest and onFailureRequest.
        generalRequester = GeneralRequester(context as Activity?, this)
        var objeto = JSONObject()
        objeto.put("numeroCuenta", user!!.cvNumberAccount)
        // Sends the account number. A successful IsIzziMovilReponse is handled in didFInish; a 409
        // error is handled in didFinishWithError. Both paths go on to getHotspotConfig.
        webService.performRequest(WizzWebService.Endpoint.ISIZZIMOVIL, objeto, IsIzziMovilReponse::class.java, "", true, null)

        // Each non-null token emission starts the Netflix check with index 0 and the Disney check
        // with index 1. Any exception while registering is swallowed.
        try {
            val tokenV = ViewModelProviders.of((this)).get(TokenView::class.java)
            tokenV.token.observe(this, Observer { token ->

                if (token != null) {
                    val accessT = token.accessToken
                    generalRequester!!.getInfoNetflix(token.accessToken, 0)
                    generalRequester!!.getDisneyStatus(token.accessToken, 1)
                }

            })
        } catch (ex: Exception) {

        }

        // ViewModelProviders.of(this) returns one instance per ViewModel class for this fragment,
        // so this TokenView is the same object used in the block above.
        modemInfoView = ViewModelProviders.of((this)).get(ModemInfoView::class.java)
        tokenView = ViewModelProviders.of((this)).get(TokenView::class.java)
        // A null token is treated as logged out: the stored MyAccount and WizzCredentials rows are
        // deleted, both app-wide fields are nulled and the activity is finished. A non-null token
        // is stored and starts the VIX_STATUS request.
        tokenView?.getToken()!!.observe(this, Observer { token ->
            if (token == null) {
                try {
                    Delete().from(MyAccount::class.java).execute<MyAccount>()
                    Delete().from(WizzCredentials::class.java).execute<WizzCredentials>()
                    TalriLixApplication.cuenta = null
                    TalriLixApplication.credentials = null
                    activity!!.finish()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }

            } else {
                this.token = token
                // Throws if TalriLixApplication.cuenta was null when the fragment was constructed.
                var usuario = this.usuario!!
                // Accounts whose origen is "wizzpm" use the "wizz" path segment; all others use
                // "talrilix".
                var path = "talrilix"
                if (usuario.origen == "wizzpm") {
                    path = "wizz"
                }

                try {
                    // The DisneyEstatusResponse answer is handled in didFInish, where it may set
                    // vix or edye.
                    webService.performRequest(WizzWebService.Endpoint.VIX_STATUS, null, DisneyEstatusResponse::class.java, path, true, token.accessToken)
                } catch (eE: Exception) {
                    eE.printStackTrace()
                }

            }
        })


        // modemInfo is reset to an empty ModemInfo before the null check. A null emission
        // therefore leaves an object whose mac is unset, which hides the Wi-Fi row on the next
        // rebuild, but it does not rebuild the list itself.
        modemInfoView?.getModemInfo()!!.observe(this, Observer { modemInfoR ->
            userInfoActions = ArrayList()
            modemInfo = ModemInfo()
            if (modemInfoR != null) {
                modemInfo = modemInfoR
                createDataActions()
                adapter.mUserInfoActions = userInfoActions
                adapter.notifyDataSetChanged()
            }
        })
        // Works like the modem observer: userInfo becomes an empty UserInfo first and is replaced
        // only by a non-null emission, and only that case rebuilds the list.
        userInfoMV = ViewModelProviders.of((this)).get(UserInfoVM::class.java)
        userInfoMV?.getUserInfo()!!.observe(this, Observer { userInfo ->
            Log.d("APP", "isIzziMovil observer " + Gson().toJson(userInfo))
            this.userInfo = UserInfo()
            if (userInfo != null) {
                this.userInfo = userInfo
                createDataActions()
                adapter.mUserInfoActions = userInfoActions
                adapter.notifyDataSetChanged()
            }
        })
        Log.d("APP", "ONCREATE UserList Fragment")
        return view
    }

    /**
     * recyclerV is null until onCreateView has run. The WIFIINFO request is sent on every resume,
     * and its ModemResponse is handled in didFInish. Without an account onCreateView only sent the
     * user to log in, so nothing runs here.
     */
    override fun onResume() {
        super.onResume()
        if (user == null) return

        if (recyclerV != null) {
            // The animation is scheduled before notifyDataSetChanged, so the layout pass that the
            // rebuild triggers plays it.
            runLayoutAnimation(recyclerV!!)
            try {
                userInfoActions = ArrayList()
                createDataActions()
                adapter.mUserInfoActions = userInfoActions
                adapter.notifyDataSetChanged()
            } catch (ex: Exception) {

            }

        }

        val objeto = JSONObject()
        objeto.put("numeroCuenta", user!!.cvNumberAccount)
        // Asks for fresh modem data on every resume. The ModemResponse branch of didFInish stores
        // it and rebuilds the list.
        webService.performRequest(WizzWebService.Endpoint.WIFIINFO, objeto, ModemResponse::class.java, "", false, "")
    }

    /**
     * Loads the layout_fall controller and schedules it, so the next layout of the RecyclerView
     * animates its children.
     */
    private fun runLayoutAnimation(recyclerView: RecyclerView) {
        val context = recyclerView.context
        val controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_fall)
        recyclerView.layoutAnimation = controller
        recyclerView.scheduleLayoutAnimation()
    }

    /**
     * Registers a new TokenView observer on each call. LiveData gives the current value to a new
     * active observer, so with a token already loaded the request goes out at once. A null token
     * triggers the same logout as in onCreateView. The clientType string picks the endpoint, and
     * the answer is handled in didFInish.
     */
    fun hotspotConfig(clientType: String, fcm: String) {

        modemInfoView = ViewModelProviders.of((this)).get(ModemInfoView::class.java)
        tokenView = ViewModelProviders.of((this)).get(TokenView::class.java)
        tokenView?.getToken()!!.observe(this, Observer { token ->
            if (token == null) {
                try {
                    Delete().from(MyAccount::class.java).execute<MyAccount>()
                    Delete().from(WizzCredentials::class.java).execute<WizzCredentials>()
                    TalriLixApplication.cuenta = null
                    TalriLixApplication.credentials = null
                    activity!!.finish()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }

            } else {
                this.token = token
                var usuario = this.usuario!!

                if (usuario.origen == "wizzpm") {

                }


                var objeto = JSONObject()
                // Cache.getContext() is ActiveAndroid's stored context, used here to read
                // ANDROID_ID as the device identifier.
                objeto.put("genericId", Settings.Secure.getString(Cache.getContext().contentResolver, Settings.Secure.ANDROID_ID))
                objeto.put("OSversion", "Android")
                objeto.put("origin", "Android")
                objeto.put("userName", user?.cvEmail)
                // Needs stored credentials and a token. After the null-token branch clears
                // TalriLixApplication.credentials, this line throws.
                objeto.put("password", TalriLixApplication.credentials!!.secret)
                objeto.put("tokenFCM", fcm)
                // With a null user the value is null, and org.json's put with a null value removes
                // the key instead of storing it.
                objeto.put("numeroCuenta", user?.cvNumberAccount ?: null)
                objeto.put("user_class", clientType)
                objeto.put("os_version", Build.VERSION.RELEASE)
                // Sends the installed versionName of this package.
                objeto.put("app_version", activity!!.applicationContext.packageManager.getPackageInfo(activity!!.applicationContext.packageName, 0).versionName)

                // Must equal exactly the string getHotspotConfig passes. "izzi movil" goes to
                // HOTSPOT_CONFIGURATION_2, and any other value goes to HOTSPOT_CONFIGURATION.
                if(clientType == "izzi movil") {

                    webService.performRequest(WizzWebService.Endpoint.HOTSPOT_CONFIGURATION_2, objeto,
                            HotspotConfigResponsse::class.java, "", true, token.accessToken)

                }else
                {
                    webService.performRequest(WizzWebService.Endpoint.HOTSPOT_CONFIGURATION, objeto,
                            HotspotConfigResponsse::class.java, "", true, token.accessToken)

                }

                }
        })
    }

    /**
     * Rebuilds userInfoActions by walking indices 0 to 11 in fixed order. Each section that
     * applies adds a header row (type 4) and then one action row. A section whose condition fails
     * uses continue@loop, so it adds neither row. Action types: payment 0, Wi-Fi 1 or 7, TV 2,
     * services 3, phone 5, mobile 6, link rows 9, 11, 12 and 13, tramites 10. Example: no phone,
     * no modem MAC, isDisplayTV false, all flags false and userInfo null gives rows for 0, 9 and
     * 11, which is six entries.
     */
    fun createDataActions() {
        userInfoActions = ArrayList()
        loop@ for (i in 0..11) {
            // A new action is made on each pass and added after the when. The continue@loop
            // branches skip that add.
            var action = UserInfoAction()
            when (i) {
                0 -> {
                    val header = UserInfoAction()
                    header.type = 4
                    header.titulo = "Pago en Línea"
                    userInfoActions.add(header)
                    val sdf = SimpleDateFormat("dd-MM-yyyy")
                    val month_date = SimpleDateFormat("MMMM", Locale("es", "MX"))
                    action.titulo = "$ " + user?.cvLastBalance

                    action.categoria = "Tu saldo"

                    // Compares the balance as a string: only exactly "0.0" shows the up-to-date
                    // message. "0" or "0.00" show the pay-by text instead. A null user makes
                    // equals return false.
                    action.valor = if (user?.cvLastBalance.equals("0.0")) "Tu cuenta está al corriente, gracias por tu pago." else "Pagar antes de " + user?.fechaVencimiento

                    action.categoria2 = "Pagar antes de"
                    action.valor2 = user?.fechaVencimiento

                    action.action = 0
                    action.type = 0
                }
                1 -> {
                    // A null or empty main phone hides the phone section.
                    if (!user?.telefonoPrincipal.isNullOrEmpty()) {

                        val header = UserInfoAction()
                        header.type = 4
                        header.titulo = "Mi Teléfono"

                        userInfoActions.add(header)
                        action.titulo = ""
                        action.tituloValue = ""
                        action.categoria = "Teléfono"
                        action.valor = user?.telefonoPrincipal ?: "No disponible"

                        action.type = 5
                    } else
                        continue@loop
                }
                2 -> {
                    // The Wi-Fi section needs a non-empty MAC, which only a ModemResponse or a
                    // ModemInfoView emission provides.
                    if (modemInfo?.mac != null && modemInfo?.mac!!.isNotEmpty()) {

                        val header = UserInfoAction()
                        header.type = 4
                        header.titulo = "Mi Wifi"

                        userInfoActions.add(header)
                        // With exactly two wireless entries, the whole modemInfo goes into the row
                        // as type 7. Otherwise a type 1 row shows the first network's name,
                        // password and peer count.
                        if (modemInfo?.wireless!!.size == 2) {
                            action.type = 7
                            action.someObject = modemInfo
                        } else {
                            val usuario = TalriLixApplication.cuenta
                            val todo: DexterModemInfo? = usuario?.dexter
                            action.titulo = "Red:"
                            if (modemInfo?.wireless != null && modemInfo?.wireless?.size!! > 0) {
                                action.tituloValue = modemInfo?.wireless!![0].wifiName.toString()
                            }

                            action.categoria = "Contraseña"
                            action.categoria2 = "Disp conectados: "
                            // Set first from the account's dexter data. It is overwritten below by
                            // the first wireless entry's peer count whenever the list is
                            // non-empty.
                            action.valor2 = todo?.wifiPeers.toString()
                            if (modemInfo?.wireless != null && modemInfo?.wireless?.size!! > 0) {
                                // A null or blank password is shown as an empty string.
                                if (!modemInfo?.wireless!![0].wifiPass.isNullOrBlank()) {
                                    action.valor = modemInfo?.wireless!![0].wifiPass
                                } else {
                                    action.valor = ""
                                }
                            }
                            if (modemInfo?.wireless != null && modemInfo?.wireless?.size!! > 0) {
                                action.valor2 = modemInfo?.wireless!![0].wifiPeers.toString()
                            }

                            action.type = 1
                        }
                    } else
                        continue@loop
                }
                3 -> {
                    // Uses the same origen test as the VIX_STATUS path choice: "wizzpm" accounts
                    // never get the TV section.
                    if (TalriLixApplication.cuenta != null && TalriLixApplication.cuenta!!.isDisplayTV && user?.origen != "wizzpm") {

                        val header = UserInfoAction()
                        header.type = 4
                        header.titulo = "Mis TV"

                        userInfoActions.add(header)
                        action.titulo = "Mis equipos de Video"
                        action.categoria = "Equipos:"
                        action.valor = if (TalriLixApplication.cuenta != null) TalriLixApplication.cuenta!!.noEquiposVideo else null
                        action.action = 0

                        action.type = 2
                    } else
                        continue@loop

                }
                4 -> {
                    if(netflix) {

                        val header = UserInfoAction()
                        header.type = 4
                        header.titulo = "Vincular Netflix"

                        userInfoActions.add(header)
                        action.titulo = "Vincular Netflix"

                        action.type = 9
                    } else
                        continue@loop
                }
                5 -> {
                    if(disney) {

                        val header = UserInfoAction()
                        header.type = 4
                        header.titulo = "Vincular Disney"

                        userInfoActions.add(header)
                        action.titulo = "Vincular Disney"

                        action.type = 11
                    } else
                        continue@loop
                }
                6 -> {
                    if(edye) {

                        val header = UserInfoAction()
                        header.type = 4
                        header.titulo = "Vincular Edye"

                        userInfoActions.add(header)
                        action.titulo = "Vincular Edye"

                        action.type = 12
                    } else
                        continue@loop
                }
                7 ->{
                    if(vix) {
                        val header = UserInfoAction()
                        header.type = 4
                        header.titulo = "Vincular Vix"

                        userInfoActions.add(header)
                        action.titulo = "Vincular Vix"

                        action.type = 13
                    } else
                        continue@loop
                }
                8 -> {
                    // Shown only after userInfo.isMobile is true, which the ISIZZIMOVIL success
                    // answer or the UserInfoVM observer sets.
                    if (userInfo != null && userInfo?.isMobile!!) {

                        val header = UserInfoAction()
                        header.type = 4
                        header.titulo = "izzi movil"

                        userInfoActions.add(header)
                        action.valor = "Consulta de mi servicio"

                        action.type = 6

                    } else
                        continue@loop
                }
                // Index 10 always adds nothing. The tramites row at index 11 uses action type 10.
                10 -> continue@loop
                9 -> {
                    // Always added unless an exception is thrown. A null plan name becomes an
                    // empty categoria.
                    val nombrePlan = TalriLixApplication.cuenta?.nombreComercial
                    try {

                        val header = UserInfoAction()
                        header.type = 4
                        header.titulo = "Mis Servicios"

                        userInfoActions.add(header)
                        action.categoria = if (nombrePlan != null) nombrePlan else ""
                        action.titulo = "Modifica tu paquete"

                        action.type = 3
                    } catch (ex: Exception) {
                        continue@loop
                    }
                }

                11 -> {

                    val header = UserInfoAction()
                    header.type = 4
                    header.titulo = "Mis tramites"

                    userInfoActions.add(header)
                    action.titulo = "Mis tramites"

                    action.type = 10

                }
            }
            userInfoActions.add(action)
        }

    }

    /**
     * The case numbers match the action type values that createDataActions assigns. Values with no
     * case (2, 4, 6 through the header type, 8 and others) fall through and do nothing.
     */
    override fun didClick(view: View?, position: Int) {
        Log.i("pueblos", "posicion del elemento $position")
        when (position) {
            0//PAGO AL línea
            -> startActivity(Intent(activity, PaymentPueblosActivity::class.java))
            // Cases 1 and 7 (both Wi-Fi row types) open RGMActivity only when the first wireless
            // network is not "DISABLED". With a null modemInfo or an empty wireless list nothing
            // happens.
            1//RGM
            -> if (modemInfo != null) {
                if (modemInfo!!.wireless != null && modemInfo!!.wireless!!.size > 0) {
                    if (modemInfo?.wireless!![0].wirelessStatus == "DISABLED") {
                        Toast.makeText(activity!!.applicationContext, "La red de tu modem está apagada", Toast.LENGTH_LONG).show()
                        return
                    }
                    startActivity(Intent(activity, RGMActivity::class.java))
                }

            }
            // The dialog's buttons come back through didClickDialog, because its delegate is this
            // fragment.
            3 -> {
                val preventaTv = DialogAyudaPagos()
                preventaTv.text = "¿Quieres modificar tus servicios?"
                preventaTv.delegate = this
                preventaTv.show(fragmentManager!!, "")
            }

            5 -> startActivity(Intent(activity, GestionTelefonoActivity::class.java))
            6 -> startActivity(Intent(activity, ContrataIzziMovilFragment::class.java))
            7 -> if (modemInfo != null) {
                if (modemInfo!!.wireless != null && modemInfo!!.wireless!!.size > 0) {
                    if (modemInfo?.wireless!![0].wirelessStatus == "DISABLED") {
                        Toast.makeText(activity!!.applicationContext, "La red de tu modem está apagada", Toast.LENGTH_LONG).show()
                        return
                    }
                    startActivity(Intent(activity, RGMActivity::class.java))
                }

            }
            // The four link row types all open ActivarDisneyActivity and differ only in the
            // productType extra.
            9 -> {
                val intent = Intent(activity, ActivarDisneyActivity::class.java)
                intent.putExtra("productType", "NETFLIX");
                startActivity(intent)
            }

            11 -> {
                val intent = Intent(activity, ActivarDisneyActivity::class.java)
                intent.putExtra("productType", "DISNEY")
                startActivity(intent)

            }

            12-> {
                val intent = Intent(activity, ActivarDisneyActivity::class.java)
                intent.putExtra("productType", "EDYE")
                startActivity(intent)
            }
            13 -> {
                val intent = Intent(activity, ActivarDisneyActivity::class.java)
                intent.putExtra("productType", "VIX")
                startActivity(intent)
            }

            10 -> startActivity(Intent(activity, HomeTramites::class.java))
        }
    }


    /**
     * Needs a non-null user, since user!! runs before any check. The account refresh runs only
     * with network available, but the WIFIINFO request and the token observer below run either
     * way.
     */
    override fun onRefresh() {

        println("Refrescando")
        val param = RefresUserParams()
        param.setUsuario(user!!.cvEmail)
        param.setAccount(user!!.cvNumberAccount)

        if (MyUtils.isNetworkAvailable(activity!!.applicationContext)) {
            val talrilixService = TalriLixApiService.Factory.create()
            // The request runs on the io scheduler and the result is delivered on the main thread,
            // so the adapter and swipeRefresh are touched only on the UI thread.
            talrilixService?.refreshUserAccount(param)?.observeOn(AndroidSchedulers.mainThread())?.subscribeOn(Schedulers.io())?.subscribe({ response ->
                try {
                    // If the payload is not a RefreshUser, the cast throws, and the catch only
                    // stops the spinner.
                    val user2 = (response.response as RefreshUser).toString()
                    println(user2)
                    user!!.cvLastBalance = (response.response as RefreshUser).cvLastBalance
                    user!!.fechaLimite = (response.response as RefreshUser).fechaLimite
                    user!!.fechaFactura = (response.response as RefreshUser).fechaFactura
                    user!!.fechaVencimiento = (response.response as RefreshUser).fechaVencimiento
                    user!!.fechaUltimoPago = (response.response as RefreshUser).fechaUltimoPago
                    // MyAccount is an ActiveAndroid model, so save() writes the five updated
                    // fields to the local table.
                    user!!.save()

                    // The list is rebuilt from `user` after the five fields are copied, and only
                    // then is `user` re-read from TalriLixApplication.cuenta.
                    userInfoActions = ArrayList()
                    createDataActions()
                    user = TalriLixApplication.cuenta
                    adapter.mUserInfoActions = userInfoActions
                    adapter.notifyDataSetChanged()
                    swipeRefresh.isRefreshing = false
                } catch (ex: Exception) {
                    swipeRefresh.isRefreshing = false
                }
            }) { e ->
                try {
                    val error = e.toString()
                    swipeRefresh.isRefreshing = false
                } catch (ex: Exception) {
                }
            }


        }

        // Sends the modem request again, so a pull refreshes the Wi-Fi row through didFInish.
        var objeto = JSONObject()
        objeto.put("numeroCuenta", user!!.cvNumberAccount)
        webService.performRequest(WizzWebService.Endpoint.WIFIINFO, objeto, ModemResponse::class.java, "", false, null)


        // Registers another token observer on each refresh. LiveData hands it the current token at
        // once, so the Netflix and Disney checks run again now.
        try {
            val tokenV = ViewModelProviders.of((this)).get(TokenView::class.java)
            tokenV.token.observe(this, Observer { token ->

                if (token != null) {
                    val accessT = token.accessToken
                    generalRequester!!.getInfoNetflix(token.accessToken, 0)
                    generalRequester!!.getDisneyStatus(token.accessToken, 1)
                }

            })
        } catch (ex: Exception) {

        }

    }

    /**
     * Action 0 places a phone call when CALL_PHONE is granted. Otherwise it shows a toast and asks
     * for the permission with request code 1. Action 1 opens the chat.
     */
    override fun didClickDialog(action: Int) {
        var intent: Intent? = null
        when (action) {
            0 -> {

                if (ContextCompat.checkSelfPermission(activity!!.applicationContext, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    // ACTION_CALL dials at once without the dialer screen, which is why the
                    // CALL_PHONE check above is needed.
                    intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:5550100200"))
                    startActivity(intent)
                } else {
                    Toast.makeText(activity!!.applicationContext, "Activa los permisos para realizar llamadas", Toast.LENGTH_LONG).show()
                    ActivityCompat.requestPermissions(activity as Activity, arrayOf<String>(Manifest.permission.CALL_PHONE), 1)
                }

            }
            1 -> startActivity(Intent(activity, ChatActivity::class.java))
        }

    }


    /**
     * Handles WizzWebService successes. It unwraps a MobileResponse and branches on the payload
     * type and on the endpoint identity (===). Any t that is not a MobileResponse is ignored. More
     * than one block can run for the same answer; for ISIZZIMOVIL both the update block and the
     * final insert run.
     */
    override fun didFInish(t: Any?, from: Any?) {
        var response: MobileResponse<*>? = null
        if (t is MobileResponse<*>) {
            response = t
            // Takes any ModemResponse without checking the endpoint, which covers the WIFIINFO
            // requests from onResume and onRefresh.
            if (response!!.response != null && response.response is ModemResponse) {
                Log.d("APP", "CAYO AQUIIIIIIIIIIIIII")
                val modemResponse = response.response as ModemResponse
                val mInfo = ModemInfo()
                mInfo.mac = modemResponse.modem?.mac ?: ""
                mInfo.model = modemResponse.modem?.model ?: ""
                mInfo.wifiStatus = modemResponse.wifiStatus
                modemInfo = mInfo

                if (modemInfoView != null) {
                    // Only mac, model and wifiStatus go into the ModemInfo object. The wireless
                    // list is passed to the ViewModel as a separate copied ArrayList.
                    modemInfoView!!.insertModemInfo(mInfo, modemResponse.wireless?.let { ArrayList(it) })
                }

                userInfoActions = ArrayList()
                createDataActions()
                adapter.mUserInfoActions = userInfoActions
                adapter.notifyDataSetChanged()

            }

            // Stores the mobile result in userInfo, creating it if it is absent, and sets the
            // preference to "izzi movil" before getHotspotConfig reads it. apply() updates the
            // in-memory preferences at once, so that read already sees the new value.
            if (response!!.response is IsIzziMovilReponse && from === WizzWebService.Endpoint.ISIZZIMOVIL) {
                val reponse = response.response as IsIzziMovilReponse
                Log.d("APP", "Response isIzziMovil chingon")
                userInfo = (userInfo ?: UserInfo()).also { it.isMobile = reponse.valid }
                val sp = context!!.getSharedPreferences("IZZI_MOVIL", Context.MODE_PRIVATE)
                val editor = sp.edit()
                editor.putString("izzi_movil", "izzi movil")
                editor.apply()

                getHotspotConfig()



                userInfoActions = ArrayList()
                createDataActions()
                adapter.mUserInfoActions = userInfoActions
                adapter.notifyDataSetChanged()
                // This and the insert at the end of this method both run for ISIZZIMOVIL; the answer
                // may come before the UserInfoVM observer has set userInfo.
                userInfoMV?.updateUserInfo(userInfo!!)

            }

            if (response!!.response is HotspotConfigResponsse && from === WizzWebService.Endpoint.HOTSPOT_CONFIGURATION) {
                val responsse = response.response as HotspotConfigResponsse

                if (responsse.configurations != null && !responsse.configurations.isEmpty()) {
                    var configurations = responsse.configurations[0]

                    var usuario = this.user?.cvEmail?.lowercase(Locale.getDefault())
                    var pass = TalriLixApplication.credentials?.secret

                    // Uses the lowercased email and the stored secret as credentials.
                    // this.userInfo must already be set, which the ISIZZIMOVIL path does before
                    // the hotspot request.
                    var hotspot = ConfigHotspot("*.hotspot-auth.example", "izzi WiFi Seguro", true, usuario, pass, this.userInfo!!.isMobile!!)
                    ConnectionManager.addNetwork(activity, fragmentManager, hotspot)


                }
            }

            // The mobile variant connects twice with the same credentials, changing only the ssid
            // between the two calls.
            if (response!!.response is HotspotConfigResponsse && from === WizzWebService.Endpoint.HOTSPOT_CONFIGURATION_2) {
                val responsse = response.response as HotspotConfigResponsse

                if (responsse.configurations != null && !responsse.configurations.isEmpty()) {
                    var configurations = responsse.configurations[0]

                    var usuario = this.user?.cvEmail?.lowercase(Locale.getDefault())
                    var pass = TalriLixApplication.credentials?.secret

                    var hotspot = ConfigHotspot("*.hotspot-auth.example", "izzi WiFi Seguro", true, usuario, pass, this.userInfo!!.isMobile!!)
                    ConnectionManager.conect(hotspot, activity)
                    hotspot.ssid = "izzi WiFi Movil"
                    ConnectionManager.conect(hotspot, activity)
                }
            }

            // Two independent checks: vixStatus "PENDING" turns on the vix row, and an empty
            // edyeId together with a non-empty edyeURL turns on the edye row. Each rebuilds the
            // list. Any exception is swallowed.
            if (response!!.response is DisneyEstatusResponse && from === WizzWebService.Endpoint.VIX_STATUS) {
                try {
                    var data = t as MobileResponse<*>
                    var estatus = data.response as DisneyEstatusResponse
                    if (estatus.vixStatus == "PENDING") {
                        Log.d("APP", "Status de vix PENDING")
                        vix = true

                        userInfoActions = ArrayList()
                        createDataActions()
                        adapter.mUserInfoActions = userInfoActions
                        adapter.notifyDataSetChanged()


                    }
                    // Kotlin's String?.equals returns false for a null receiver, so a null edyeId
                    // never sets edye.
                    if (estatus.edyeId.equals("") && !estatus.edyeURL.equals(""))
                    {
                        Log.d("APP", "Status de edye sin activar")
                        edye = true

                        userInfoActions = ArrayList()
                        createDataActions()
                        adapter.mUserInfoActions = userInfoActions
                        adapter.notifyDataSetChanged()
                    }
                }catch (ex: Exception){

                }

            }
            // Runs after the branches above, so for ISIZZIMOVIL it inserts the userInfo whose
            // isMobile was just set.
            if (from === WizzWebService.Endpoint.PREVENTA_TV || from === WizzWebService.Endpoint.ISIZZIMOVIL) {
                userInfoMV?.insertUserInfo(userInfo!!)

            }
        }
    }

    /**
     * Only a 409 from ISIZZIMOVIL is acted on. A VIX_STATUS error is only logged, and all other
     * errors are ignored.
     */
    override fun didFinishWithError(from: Any?, error: Any?, code: Int) {
        if (from === WizzWebService.Endpoint.ISIZZIMOVIL && code == 409) {
            Log.d("APP", "Response isIzziMovil error")
            val sp = context!!.getSharedPreferences("IZZI_MOVIL", Context.MODE_PRIVATE)
            val editor = sp.edit()
            editor.putString("izzi_movil", "izzi internet")
            editor.apply()

            // Marks the account as not mobile and updates the ViewModel before showing
            // DialogIzziMovil, whose buttons come back through didSelectDialogButton.
            if(userInfo == null) userInfo = UserInfo()
            userInfo?.isMobile = false
            userInfoMV?.updateUserInfo(userInfo!!)
            val movil = DialogIzziMovil()
            dialogIzziMovil = movil
            movil.show(fragmentManager!!, "")
            dialogIzziMovil?.delegate = this

            // The preference was just set to "izzi internet", so getHotspotConfig's condition
            // fails and hotspotConfig is called with "izzi internet", which uses
            // HOTSPOT_CONFIGURATION.
            getHotspotConfig()

        }
        if (from === WizzWebService.Endpoint.VIX_STATUS) {
            Log.d("APP", "Ocurrio un error al consultar status de Vix Premium")

        }
    }

    /**
     * Code 1 opens the portal page in a browser, code 2 opens vixUrl, and code 22 opens the Edye
     * activation. Other codes do nothing.
     */
    override fun didSelectDialogButton(code: Int, object_: Any?) {

        when (code) {
            1 -> {

                val browserIntent = Intent(Intent.ACTION_VIEW)
                browserIntent.data = Uri.parse("https://www.carrier-portal.example/inicio")
                startActivity(browserIntent)

            }

            2 -> {
                val vixUrl: String? = this.vixUrl
                var intentV = Intent(Intent.ACTION_VIEW)
                intentV.setData(Uri.parse(vixUrl));
                startActivity(intentV)

            }
            22 -> {
                val intent = Intent(activity, ActivarDisneyActivity::class.java)
                intent.putExtra("productType", "EDYE");
                startActivity(intent)
            }
        }
    }

    /**
     * Works out the FCM token and a client type, then calls hotspotConfig with "izzi movil" or
     * "izzi internet". The choice also stores that label in the IZZI_MOVIL preferences, which
     * later calls read back.
     */
    fun getHotspotConfig() {

        FirebaseInstanceId.getInstance().token
        val android_id = Settings.Secure.getString(context!!.contentResolver,
                Settings.Secure.ANDROID_ID)
        var FCM = FirebaseInstanceId.getInstance().token

        // Without a Firebase token, "FCM" followed by ANDROID_ID is used.
        if(FCM == null) FCM = "FCM$android_id"

        var CountryZipCode: String
        try {
            // With READ_PHONE_STATE granted, the first call-capable phone account's id is read,
            // and its characters at indices 4 to 6 become CountryZipCode. Without the permission,
            // a request with code 100 is made and "0" is used. Any exception also gives "0".
            val manager = context!!.getSystemService(Context.TELECOM_SERVICE) as TelecomManager
            if (ActivityCompat.checkSelfPermission(context!!, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                @SuppressLint("MissingPermission") val handle = manager.callCapablePhoneAccounts.listIterator().next()
                val icc_id = handle.id
                CountryZipCode = icc_id.substring(4, 7)
            } else {
                ActivityCompat.requestPermissions(context as Activity, arrayOf(Manifest.permission.READ_PHONE_STATE), 100)
                CountryZipCode = "0"
            }
        } catch (e: Exception) {
            CountryZipCode = "0"
        }

        // getNetworkOperator returns MCC followed by MNC. For example, "12345" gives mcc2 123 and
        // mnc2 45. An empty string leaves both at 0.
        val manager = context!!.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val carrierName = manager.getNetworkOperatorName()
        val operator = manager.networkOperator


        var mcc2 = 0
        var mnc2 = 0
        if (!TextUtils.isEmpty(operator)) {
            val mcc2S = operator.substring(0, 3)
            mcc2 = Integer.parseInt(mcc2S)
            val mnc2S = operator.substring(3)
            mnc2 = Integer.parseInt(mnc2S)
        }


        // The value "0" converts to 0, which matches none of the client type values tested below.
        var clientType = CountryZipCode.toInt()

        // The stored label must already be "izzi movil", as written by an earlier successful
        // ISIZZIMOVIL answer, for the mobile path to be taken.
        val sp = context!!.getSharedPreferences("IZZI_MOVIL", Context.MODE_PRIVATE)
        val izziM = sp?.getString("izzi_movil",null)

        // An izzi mobile line is recognized by its network codes; otherwise the client is treated as izzi internet
        if ((mcc2 == 334 && (clientType == 160 || mnc2 == 160) ||
                carrierName.contains("izzi") && (clientType == 20 || clientType == 50 || clientType == 90 || clientType == 160 ||
                        mnc2 == 20 || mnc2 == 50 || mnc2 == 90 || mnc2 == 160)) &&
                izziM == "izzi movil") {

                // Example: carrierName contains "izzi", mnc2 is 50 and the stored label is "izzi
                // movil", so this path runs and keeps the label unchanged.
                try {
                val sp = context!!.getSharedPreferences("IZZI_MOVIL", Context.MODE_PRIVATE)
                val editor = sp.edit()
                editor.putString("izzi_movil","izzi movil")
                    editor.apply()
            }catch (ex:Exception){}
                hotspotConfig("izzi movil", FCM);

        }else {

                // Stores "izzi internet", so later calls keep taking this path until an
                // ISIZZIMOVIL success writes "izzi movil" again.
                try {
                val sp = context!!.getSharedPreferences("IZZI_MOVIL", Context.MODE_PRIVATE)
                val editor = sp.edit()
                editor.putString("izzi_movil","izzi internet")
                editor.apply()
            }catch (ex:Exception){}
                hotspotConfig("izzi internet", FCM);
        }
    }

    /**
     * The code is the index passed with the request: 0 for getInfoNetflix and 1 for
     * getDisneyStatus. The JSON body is not read; a success alone turns the row on.
     */
    override fun onSuccessRequest(json: JSONObject?, code: Int) {
        if (code == 0) {
            netflix = true

            userInfoActions = ArrayList()
            createDataActions()
            adapter.mUserInfoActions = userInfoActions
            adapter.notifyDataSetChanged()

        }

        if (code == 1) {
            disney = true

            userInfoActions = ArrayList()
            createDataActions()
            adapter.mUserInfoActions = userInfoActions
            adapter.notifyDataSetChanged()
        }

    }

    /**
     * A failed Netflix request (codeIndex 0) clears the `netflix` flag. `disney` is never cleared
     * here.
     */
    override fun onFailureRequest(error: ErrorNetwork?, codeIndex: Int) {
        if (codeIndex == 0) netflix = false
        // Rebuilds for either index, so a failed Disney check still refreshes the list with its
        // flag unchanged.
        userInfoActions = ArrayList()
        createDataActions()
        adapter.mUserInfoActions = userInfoActions
        adapter.notifyDataSetChanged()
    }
}
