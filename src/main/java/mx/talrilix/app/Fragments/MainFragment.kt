/*
 * Shows the home screen for the signed-in account: its name, account number, a logo, a child user
 * list, the profile photo and a technician-tracking card. onCreateView wires the views and
 * observes the token LiveData. A null token clears the stored account and credentials and finishes
 * the activity. A real token starts two requests: a technician-tracking request through
 * WizzWebService, answered in didFInish or didFinishWithError, and an account-info request through
 * GeneralRequester, answered in onSuccessRequest or onFailureRequest with code 1. The urlMitec,
 * modelStringMiTec and placaStringMiTec fields are filled by didFInish and read by the map card's
 * click listener, while onResume reloads the profile photo each time the fragment returns.
 */
package mx.talrilix.app.Fragments

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProviders

import com.activeandroid.query.Delete
import com.google.android.material.appbar.AppBarLayout
import com.mikhaellopez.circularimageview.CircularImageView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_main.view.*

import mx.talrilix.app.Database.POJO.Token
import mx.talrilix.app.Database.ViewModel.TokenView
import mx.talrilix.app.Dialogs.WizzDialogOK
import mx.talrilix.app.R
import mx.talrilix.app.SettingsPueblos
import mx.talrilix.app.TalriLixApplication
import mx.talrilix.app.hotspot.HostpostMapActivity
import mx.talrilix.model.MobileResponse
import mx.talrilix.model.MyAccount
import mx.talrilix.model.ProfilePhoto
import mx.talrilix.model.UserRequestInfo
import mx.talrilix.model.WizzCredentials
import mx.talrilix.model.mitecnico.MiTecnicoResponse
import mx.talrilix.service.Volley.ErrorNetwork
import mx.talrilix.service.Volley.GeneralRequester
import mx.talrilix.service.Volley.WebResponseDelegate
import mx.talrilix.service.Volley.WizzWebService
import mx.talrilix.service.TalriLixApiService

import org.json.JSONObject

import kotlin.math.abs

class MainFragment : Fragment(), View.OnClickListener, AppBarLayout.OnOffsetChangedListener, WebResponseDelegate, GeneralRequester.GeneralRequesterDelegate {

    /**
     * Request code sent with the image-capture intent from onClick.
     */
    val REQUEST_TAKE_PHOTO = 1

    private lateinit var requester: GeneralRequester
    /**
     * Set from the account-info response in onSuccessRequest; true triggers the payment dialog,
     * and any parse failure resets it to false.
     */
    private var codigoHard = false
    lateinit var userListFragment: Fragment
    lateinit var manager: FragmentManager
    var tokenView: TokenView? = null
    /**
     * Name text size in pixels as inflated, kept as the base that onOffsetChanged scales from
     * while the app bar collapses.
     */
    var initialFontSize: Float = 0f
    lateinit var token: Token
    lateinit var imagePerfil : CircularImageView
    lateinit var webService: WizzWebService
    /**
     * Tracking URL, car model and plate from the last "200" tracking response; they stay null
     * until then, and the map card shows a toast instead of opening.
     */
    var urlMitec: String? = null
    var modelStringMiTec: String? = null
    var placaStringMiTec: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val rootView: View = inflater.inflate(R.layout.fragment_main, container, false)
        userListFragment = UserListFragment()
        manager = childFragmentManager
        // Uses the child fragment manager so the user list lives inside this fragment's
        // fragmentUserContainer.
        manager.beginTransaction().replace(R.id.fragmentUserContainer, userListFragment).commit()
        initialFontSize = rootView.mTNombre.textSize
        // Requires the fragment's context to be an Activity; results come back through
        // onSuccessRequest and onFailureRequest.
        requester = GeneralRequester(context as Activity, this)

        rootView.app_bar.addOnOffsetChangedListener(this)
        rootView.mBConfiguracion.setOnClickListener(this)
        rootView.mBHotspot.setOnClickListener(this)
        imagePerfil = rootView.findViewById(R.id.mImPerfil)

        var userRequestInfo = UserRequestInfo()
        userRequestInfo.secret = TalriLixApplication.credentials?.secret
        userRequestInfo.user = TalriLixApplication.credentials?.user
        userRequestInfo.account = TalriLixApplication.cuenta?.cvNumberAccount

        // String templates print null parts as the text null, so a missing account or field shows
        // up that way in the name.
        rootView.mTNombre.text = "${TalriLixApplication.cuenta?.nombreContacto} ${TalriLixApplication.cuenta?.apellidoPaterno} ${TalriLixApplication.cuenta?.apellidoMaterno}"
        rootView.mTNumeroCuenta.text = TalriLixApplication.cuenta?.cvNumberAccount

        val cuenta = TalriLixApplication.cuenta
        // Only the origin value "wizzpm" selects logo_wizz; any other origin, or no account, gets
        // logo_wizz2.
        if(cuenta?.origen == "wizzpm"){
            rootView.findViewById<ImageView>(R.id.imageLogomain).setImageDrawable(activity?.resources?.getDrawable(R.drawable.logo_wizz))
        }else{
            rootView.findViewById<ImageView>(R.id.imageLogomain).setImageDrawable(activity?.resources?.getDrawable(R.drawable.logo_wizz2))
        }


        webService = WizzWebService(activity)
        webService.setmDelegate(this);

        tokenView = ViewModelProviders.of(this).get(TokenView::class.java)
        // Runs on every token emission while the fragment's lifecycle is active; the !! throws if
        // the ViewModel exposes no token LiveData.
        tokenView?.token!!.observe(this, androidx.lifecycle.Observer { token ->
            if(token == null){
                //logOut
                try {
                    // Logout path: removes the stored account and credential rows, clears the
                    // in-memory copies, then closes the host activity; any exception is only
                    // printed.
                    Delete().from(MyAccount::class.java).execute<MyAccount>()
                    Delete().from(WizzCredentials::class.java).execute<WizzCredentials>()
                    TalriLixApplication.cuenta = null
                    TalriLixApplication.credentials = null
                    activity!!.finish()
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }else{
                this.token = token
                val body:JSONObject = JSONObject()
                // A null rpt is sent as "000", so the body becomes {"rpt":"000"}; cuenta!! throws
                // if no account is loaded.
                body.put("rpt","${cuenta!!.rpt ?: "000"}")

                // The result arrives in didFInish, or in didFinishWithError on failure.
                webService.performRequestTecnico(WizzWebService.Endpoint.SIGUE_TECNICO,
                    body, MiTecnicoResponse::class.java, "", false, token.accessToken)

                // Tag 1 lets onSuccessRequest and onFailureRequest recognise this account-info
                // call.
                requester.getInfoAccount(token.accessToken, 1, false);


            }
        })

        // All tracking cards start hidden until didFInish decides which to show.
        rootView.findViewById<CardView>(R.id.linearMensajeMiTec)?.visibility = View.GONE
        rootView.findViewById<CardView>(R.id.botonMiTec)?.visibility = View.GONE
        rootView.findViewById<CardView>(R.id.verMapaMiTec)?.visibility = View.GONE

        // The open state lives only in the button label: "Abrir" means the message is closed, so a
        // tap sets "Cerrar" and shows it, and the next tap reverses both.
        rootView.findViewById<CardView>(R.id.botonMiTec).setOnClickListener(){
            Log.d("wizz pueblos", "HOLISSSSSA TECNICO")
            if(rootView.findViewById<TextView>(R.id.textoBotonMiTec).text.toString() == "Abrir") {
                rootView.findViewById<TextView>(R.id.textoBotonMiTec).text = "Cerrar"
                rootView.findViewById<CardView>(R.id.linearMensajeMiTec).visibility = View.VISIBLE
            }else{
                rootView.findViewById<TextView>(R.id.textoBotonMiTec).text = "Abrir"
                rootView.findViewById<CardView>(R.id.linearMensajeMiTec).visibility = View.GONE
            }
        }

        // Passes the tracking URL, model and plate to the tracking web view, then collapses the
        // message card so it is closed on return.
        rootView.findViewById<CardView>(R.id.verMapaMiTec).setOnClickListener(){
            if (urlMitec != null) {
                val intent = Intent(context, SigueTecnicoWebView::class.java)
                intent.putExtra("URL", urlMitec)
                intent.putExtra("MODELO", modelStringMiTec)
                intent.putExtra("PLACA", placaStringMiTec)
                startActivity(intent)
                try {
                    rootView.findViewById<TextView>(R.id.textoBotonMiTec).text = "Abrir"
                    rootView.findViewById<CardView>(R.id.linearMensajeMiTec).visibility = View.GONE
                }catch (e: Exception){

                }
            } else Toast.makeText(context, "No hay url de rastreo.", Toast.LENGTH_SHORT).show()
        }

        return rootView
    }

    override fun onResume() {
        super.onResume()
        var userRequestInfo = UserRequestInfo()
        userRequestInfo.secret = TalriLixApplication.credentials?.secret
        userRequestInfo.user = TalriLixApplication.credentials?.user
        userRequestInfo.account = TalriLixApplication.cuenta?.cvNumberAccount

        // Fetches on the io scheduler and delivers on the main thread so the ImageView can be
        // updated directly.
        TalriLixApiService.Factory.create()?.getUserImage(userRequestInfo)?.
            observeOn(AndroidSchedulers.mainThread())?.subscribeOn(Schedulers.io())?.subscribe({
                try{
                    // Decodes only when both error fields are empty: the photo is Base64 text
                    // turned into bytes, then into a bitmap; any exception, including a failed
                    // cast, leaves the current image in place.
                    if(it.error.length <= 0 && it.error_description.length <= 0){
                        val imageBytes = Base64.decode((it.response as ProfilePhoto).photo,Base64.DEFAULT)
                        val decodedImage = BitmapFactory.decodeByteArray(imageBytes,0,imageBytes.size)
                        imagePerfil.setImageBitmap(decodedImage)
                    }
                }catch (e:Exception){}

        }, {})

    }

    override fun onClick(v: View?) {
        // Dispatches by the id of the clicked view; ids with no branch do nothing.
        when(v?.id){
            R.id.mBConfiguracion ->{
                startActivity(Intent(activity, SettingsPueblos::class.java))
            }
            R.id.mBHotspot ->{
                startActivity(Intent(activity, HostpostMapActivity::class.java))
            }
            R.id.mImPerfil ->{
                val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {

        activity?.runOnUiThread(Runnable {
            // Fraction of the app bar still expanded. With a scroll range of 300, offset 0 gives
            // 1.0, offset -150 gives 0.5 and offset -300 gives 0.0.
            val percentage = abs(abs(verticalOffset) - requireView().app_bar.totalScrollRange * 1.0) / abs(requireView().app_bar.totalScrollRange)
            // Threshold beyond which the name shrinks: range 300 with a 100-pixel toolbar gives
            // 200, so only offsets past -200 resize.
            val collapsingToolBarHeigh = requireView().app_bar.totalScrollRange - requireView().toolbar.height
            if(abs(verticalOffset) > collapsingToolBarHeigh){
                // Dividing by scaledDensity turns the pixel size into sp for the textSize setter;
                // the factor runs from about 0.83 at the threshold down to 0.5 when fully
                // collapsed, e.g. offset -250 with range 300 gives (50/300 + 0.5) ≈ 0.67.
                requireView().mTNombre.textSize = ((percentage + 0.5) * (initialFontSize / resources.displayMetrics.scaledDensity)).toFloat()
                // Moves the layout beside the hotspot button, offset by fixed pixel amounts.
                requireView().relativeLayout2.x = requireView().mBHotspotLayout.width.toFloat() + 45
                requireView().relativeLayout2.y = requireView().mBHotspotLayout.height.toFloat() -48
            }
        })
    }
    override fun didFinishWithError(endpoint: Any?, response: Any?, code: Int) {
        // INVISIBLE hides the tracking button but keeps its layout space.
        view?.findViewById<CardView>(R.id.botonMiTec)?.visibility = View.INVISIBLE
    }

    override fun didFInish(response: Any?, code: Any?) {
        // The cast throws if the response is not a MobileResponse; the message is shown whatever
        // the code is.
        val mResponse:MobileResponse<MiTecnicoResponse> = response as MobileResponse<MiTecnicoResponse>
        val value: MiTecnicoResponse? = mResponse.response
        val mensaje: String? = mResponse.message
        view?.findViewById<TextView>(R.id.mensajeMiTec)?.text = mensaje
        if(mResponse.code != null){
            when (mResponse.code) {
                "200" -> {
                    view?.findViewById<CardView>(R.id.botonMiTec)?.visibility = View.VISIBLE
                    view?.findViewById<LinearLayout>(R.id.linearMiTec)?.visibility = View.VISIBLE
                    view?.findViewById<CardView>(R.id.verMapaMiTec)?.visibility = View.VISIBLE
                    urlMitec = value?.resourceLocation?.urlTacking
                    modelStringMiTec = value?.resourceDetails?.coche
                    placaStringMiTec = value?.resourceDetails?.placas
                    placaStringMiTec = placaStringMiTec ?: "--"
                    view?.findViewById<CardView>(R.id.verMapaMiTec)?.visibility = View.VISIBLE
                    return
                }
                "201" -> {
                    view?.findViewById<LinearLayout>(R.id.linearMiTec)?.visibility = View.GONE
                    view?.findViewById<CardView>(R.id.botonMiTec)?.visibility = View.GONE
                    return
                }
                "202","203" -> {
                    view?.findViewById<LinearLayout>(R.id.linearMiTec)?.visibility = View.VISIBLE
                    view?.findViewById<CardView>(R.id.botonMiTec)?.visibility = View.VISIBLE
                    return
                }
            }
        }

        // Reached for a null code or any code not listed above, and hides the section.
        view?.findViewById<LinearLayout>(R.id.linearMiTec)?.visibility = View.GONE
        view?.findViewById<CardView>(R.id.botonMiTec)?.visibility = View.GONE

    }
    override fun onSuccessRequest(json: JSONObject?, code: Int) {
        // Only the account-info request tagged 1 is handled here.
        if(code == 1){
            try{
                // A null json or a missing response or codigoHard key throws, and the catch sets
                // codigoHard to false.
                val codeHardResponse = json!!.getJSONObject("response").getBoolean("codigoHard")
                codigoHard = codeHardResponse
                if(codigoHard){
                    val validateDialog = WizzDialogOK()
                    validateDialog.setParameters("<font color=\"#848484\">Lo sentimos<br><br>No fue posible realizar el cargo domiciliado de tu mensualidad, permite que uno de nuestros asesores valide tu pago vía WhatsApp.</font>", "OK", 18.0f)
                    val manager = fragmentManager
                    // fragmentManager is null when the fragment is detached, and then the dialog
                    // is skipped.
                    if(manager != null) {
                        validateDialog.show(manager, "")

                    }
                }
            }catch (e:Exception){
                codigoHard = false
            }
        }
    }

    override fun onFailureRequest(error: ErrorNetwork?, code: Int) {
        // Failures of the account-info request are only logged; codigoHard keeps its previous
        // value.
        if(code == 1){
            Log.d("error en codigo hard", error.toString())
        }
    }

}
