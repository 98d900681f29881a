/*
 * Runs an account settings screen with a header profile photo that moves and shrinks as the app
 * bar collapses, above a list of account rows built from the stored account. On create, the photo
 * is fetched from the API as Base64 and decoded into the header image. A photo taken with the
 * camera is shown at once and then uploaded. Tapping a row opens another screen, opens the
 * password dialog or closes the session. A password change goes through the dialog and then the
 * web service, and the service's delegate callbacks close the loader and dismiss the dialog.
 */
package mx.talrilix.app

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.activeandroid.query.Delete
import com.google.android.material.appbar.AppBarLayout

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.ByteArrayOutputStream

import kotlinx.android.synthetic.main.activity_settings_pueblos.*

import mx.talrilix.app.Adapters.MyInterfaces
import mx.talrilix.app.Adapters.UserInfoAdapter
import mx.talrilix.app.Database.ViewModel.ModemInfoView
import mx.talrilix.app.Dialogs.DialogChangePassword
import mx.talrilix.app.Dialogs.DidClickCustomDialog
import mx.talrilix.app.Extensores.ExtensorHolder
import mx.talrilix.app.menuOpciones.TvGuideActivity
import mx.talrilix.model.GenericError
import mx.talrilix.model.MobileResponse
import mx.talrilix.model.MyAccount
import mx.talrilix.model.ProfilePhoto
import mx.talrilix.model.RecyclerModel.UsuarioConfigModel
import mx.talrilix.model.UserPhotoRequest
import mx.talrilix.model.UserRequestInfo
import mx.talrilix.model.WizzCredentials
import mx.talrilix.service.Volley.WebResponseDelegate
import mx.talrilix.service.Volley.WizzWebService
import mx.talrilix.service.TalriLixApiService
import mx.talrilix.util.ConnectionManager

import org.json.JSONObject

class SettingsPueblos : WizzActivity(), AppBarLayout.OnOffsetChangedListener, MyInterfaces.MyClickDelegate, View.OnClickListener, DidClickCustomDialog, WebResponseDelegate {


    /**
     * Y of the profile image, taken once after the first layout. onOffsetChanged always adds its
     * offset to this base, so moves never pile up across scroll events.
     */
    var yConstantValue = 0f
    /**
     * Base Y of the camera icon, captured at the same moment as yConstantValue.
     */
    var yCamara = 0f
    /**
     * Holds the activity so the anonymous layout listener, where this is the listener, can
     * register it as the offset listener.
     */
    lateinit var act: SettingsPueblos
    /**
     * Request code given to the camera intent and matched again in onActivityResult.
     */
    val REQUEST_TAKE_PHOTO = 1
    lateinit var userAdapter: UserInfoAdapter

    lateinit var avisoFragment: Fragment
    /**
     * Kept so didFInish and didFinishWithError can dismiss the dialog once the request ends; it
     * stays null until the password row is tapped.
     */
    var dialogCambiaPassword: DialogChangePassword? = null

    /**
     * Created in onCreate with this activity as delegate; results of CHANGEPASSWORD come back
     * through didFInish or didFinishWithError.
     */
    lateinit var webService: WizzWebService

    var modemInfoView: ModemInfoView? = null

    companion object {
        /**
         * Extra key set to true when the Opciones de Pago row opens PaymentPueblosActivity.
         */
        val IS_DOMICILIACION = "Domiciliacion"
    }

    /**
     * Backing list of the rows. The adapter gets this same list and didClick indexes it by adapter
     * position, so the two orders must match.
     */
    private  var infoUsuarioArray : ArrayList<UsuarioConfigModel>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        try {
            modemInfoView = ViewModelProviders.of(this).get(ModemInfoView::class.java)
            webService = WizzWebService(this)
            webService.setmDelegate(this)
            // The synthetic view properties used below, such as toolbar, mImPerfil and
            // recyclerUser, resolve only after the layout is set.
            setContentView(R.layout.activity_settings_pueblos)
            act = this
            setSupportActionBar(toolbar)
            // View Y values are only real after layout. The listener removes itself so the bases
            // are captured once, and the offset listener is added only then, so onOffsetChanged
            // never starts from zero bases.
            mImPerfil.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener
            {
                override fun onGlobalLayout()
                {
                    mImPerfil.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    yConstantValue = mImPerfil.getY()
                    yCamara = mImCamara.getY()
                    app_bar.addOnOffsetChangedListener(act)
                }
            })

            // Filled from the global credentials and account; when no one is logged in these
            // fields are simply null.
            val request = UserRequestInfo()
            request.secret = TalriLixApplication.credentials?.secret
            request.user = TalriLixApplication.credentials?.user
            request.account = TalriLixApplication.cuenta?.cvNumberAccount
            val endpoint = TalriLixApiService.create()
            // The network call runs on the io scheduler and results arrive on the main thread, so
            // setImageBitmap is called from the UI thread. On an error field, a decode exception
            // or a failed request the existing image is kept.
            endpoint?.getUserImage(request)?.observeOn(AndroidSchedulers.mainThread())?.subscribeOn(Schedulers.io())?.subscribe( Consumer {
                try {
                    if (it.error.isEmpty()
                            && it.error_description.isEmpty()) {
                        // On success the payload is a ProfilePhoto whose photo field holds Base64
                        // image bytes.
                        val image = it.response as ProfilePhoto

                        val decodedPhoto = Base64.decode(image.photo, Base64.DEFAULT)
                        val bitmap = BitmapFactory.decodeByteArray(decodedPhoto, 0, decodedPhoto.count())

                        mImPerfil.setImageBitmap(bitmap)
                    }
                } catch (ex: Exception) {

                }

            }, Consumer<Throwable> { })

            // Must exist before createModel runs, because rows are added through a safe call and
            // would be dropped on a null list.
            infoUsuarioArray = ArrayList()

            createModel()

            // The adapter also gets the account itself, next to the row list given on the
            // following lines.
            userAdapter = UserInfoAdapter(this, TalriLixApplication.cuenta)
            userAdapter.setDelegate(this)
            userAdapter.setInfoUsuario(infoUsuarioArray)

            recyclerUser.adapter = userAdapter
            recyclerUser.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

            mImPerfil.setOnClickListener(this)
            mImCamara.setOnClickListener(this)
            imageBackSettings.setOnClickListener { finish() }

            // Origin "wizzpm" selects logo_wizz. Any other origin, including a null account,
            // selects logo_wizz2.
            if (TalriLixApplication.cuenta?.origen == "wizzpm") {
                val drawable = resources?.getDrawable(R.drawable.logo_wizz)
                imageLogo.setImageDrawable(drawable)
            } else {
                val drawable = resources?.getDrawable(R.drawable.logo_wizz2)
                imageLogo.setImageDrawable(drawable)
            }

        }
        catch (ex: Exception)
        {

        }
    }

    /**
     * Builds models for indexes 0 to 10 but skips 8, so the list holds ten rows and list positions
     * drift from i after that point: i = 9 lands at position 8 and i = 10 at position 9. Action
     * strings set here must match the ones compared in didClick exactly. Rows without an action
     * are only shown.
     */
    fun createModel() {
        val userInfo = TalriLixApplication.cuenta
        for(i in 0..10)
        {
            var model = UsuarioConfigModel()
            when(i)
            {
                0-> {
                    model.categoria = "Legales"
                }
                1 -> {model.categoria = "Nombre"
                model.valor = userInfo?.nombreContacto}

                2 -> {model.categoria = "Número de Cuenta"
                    model.valor = userInfo?.cvNumberAccount}

                3 -> {model.categoria = "Correo Electrónico"
                    model.valor = userInfo?.correoContacto}

                4 -> {
                    model.categoria = "Contraseña"
                    model.action = "Contraseña"
                    model.editable = true
                }

                5-> {model.categoria = "Dirección"
                    model.valor = ""}
                6 ->
                {
                    model.categoria = "Guía de programación"
                    model.valor = ""
                    model.action = "Guía de programación"
                }
                7 -> {model.categoria = "Opciones de Pago"
                    model.valor = ""
                    model.action = "Domiciliacion"}
                8 -> {model.categoria = "Pago de extensor"
                    model.valor = ""
                    model.action = "Extensor"}
                9 -> {model.categoria = "Pago de Equipos"
                    model.valor = ""
                    model.action= "Pago de Equipos"}
                10-> {model.categoria = "Cerrar sesión de"
                    model.valor = userInfo?.nombreContacto
                    model.action = "Cierra Sesion"}
            }

            // The extensor payment entry is never listed
            if(i != 8) {

                infoUsuarioArray?.add(model)
            }
        }
    }

    /**
     * Deletes the network entry in its own try, so a failure there still lets the local data be
     * cleared. It then empties the view model tables, deletes the stored account and credentials,
     * nulls the globals and returns to FirstActivity. If any step throws, the remaining steps are
     * skipped and the stack trace is printed.
     */
    fun closeSession() {
        try {
            ConnectionManager.deleteRed(this)
        } catch (e: Exception) {

        }

        try {
            modemInfoView?.deleteAllTables()
            Delete().from(MyAccount::class.java).execute<MyAccount>()
            Delete().from(WizzCredentials::class.java).execute<WizzCredentials>()
            TalriLixApplication.cuenta = null
            TalriLixApplication.credentials = null
            finish()
            startActivity(Intent(this, FirstActivity::class.java))
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Permission requests use code 0, which onRequestPermissionsResult checks. With the permission
     * already granted, the camera opens straight away.
     */
    fun takePhoto() {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(this, Array(1) {
                    Manifest.permission.CAMERA
                }, 0
                )
            } else {
                // Refused before: explain, then ask again.
                Toast.makeText(this, "Debes otorgar permisos de cámara para poder cambiar la foto de perfil.", Toast.LENGTH_LONG).show()
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), 0)
            }
        } else {
            startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_TAKE_PHOTO)
        }

    }

    // Moves and shrinks the profile picture while the app bar collapses
    override fun onOffsetChanged(appBarLayout: AppBarLayout? , verticalOffset: Int)
    {

        // Only logged. Example: totalScrollRange 400 and offset -100 give |100 - 400| / 400 =
        // 0.75.
        var maxValue = Math.abs(Math.abs(verticalOffset) - app_bar.totalScrollRange) * 1.0 / Math.abs(app_bar.totalScrollRange)
        Log.d("wizz pueblos","maxValue: " + maxValue)
        Log.d("wizz pueblos","offset: " + verticalOffset)
        Log.d("wizz pueblos","totalRange: " + app_bar.totalScrollRange)
        // Fraction collapsed, 0 when expanded and 1 when fully collapsed. Example: offset -100
        // over range 400 gives 0.25.
        var normalized = Math.abs(verticalOffset).toFloat()/app_bar.totalScrollRange *1.0
        Log.d("wizz pueblos","normalized: " + normalized)


        // Threshold offset where the photo starts to follow the collapse. Example: range 400,
        // toolbar 56 and photo 120 give 400 - 176 = 224.
        var difference  = app_bar.totalScrollRange - (toolbar.height + mImPerfil.height)
        // With the same numbers, distance is 400 - 120 + 56 - 10 = 326 and cameraDistance is 280.
        // At normalized 0.75 the photo sits 244.5 px below its base.
        var distance =  app_bar.totalScrollRange - mImPerfil.height + toolbar.height - 10
        var cameraDistance =   app_bar.totalScrollRange - mImPerfil.height

        Log.d("wizz pueblos","difference: " + difference)
        Log.d("wizz pueblos","Otherdifference: " + distance)
        Log.d("wizz pueblos","el valor de y " + mImPerfil.y)

        // Position, scale and alpha are only written once the offset passes the threshold.
        if(Math.abs(verticalOffset) > difference)
        {

            val rect = Rect()

            mImPerfil.getGlobalVisibleRect(rect)

            Log.d("wizz pueblos","llamate!!")
            mImPerfil.y = yConstantValue + distance * normalized.toFloat()
            mImCamara.y = yCamara + cameraDistance * normalized.toFloat()

            // Scale is 1.3 minus the fraction. At 0.75 collapsed the photo is drawn at 0.55, and
            // fully collapsed at 0.3.
            var scaleFactor:Float = normalized.toFloat()
            Log.d("wizz pueblos","Scalefactor " + ( scaleFactor + 0.3f ) )
            mImPerfil.scaleX = 1 - scaleFactor + 0.3f
            mImPerfil.scaleY =  1 - scaleFactor + 0.3f

            // The camera icon fades linearly and is fully transparent when the bar is fully
            // collapsed.
            mImCamara.alpha = 1 - scaleFactor
            mImCamara.alpha = 1 - scaleFactor
        }

    }




    /**
     * Position 0 opens the legal screen by index, and the other rows are matched by their action
     * string. Rows with no action, such as Nombre, Número de Cuenta, Correo Electrónico and
     * Dirección, do nothing when tapped.
     */
    override fun didClick(view: View?, position: Int) {

        val data = infoUsuarioArray?.get(position)

        if(position == 0)
            startActivity(Intent(this, LegalesV2Activity::class.java))

        if(data?.action == "Cierra Sesion")
            closeSession()

        if(data?.action == "Domiciliacion") {
            val intent = Intent(this, PaymentPueblosActivity::class.java)
            intent.putExtra(IS_DOMICILIACION, true )
            startActivity(intent)
        }

        if(data?.action == "Contraseña"){
            dialogCambiaPassword = DialogChangePassword()
            // The delegate is set right after show, so the confirm button reports to
            // didSelectDialogButton.
            dialogCambiaPassword!!.show(supportFragmentManager, "")
            dialogCambiaPassword!!.delegate = this
        }

        if(data?.action == "Extensor"){
            val intent = Intent(this, ExtensorHolder::class.java)
            intent.putExtra(ExtensorHolder.TIPO_EQUIPO, ExtensorHolder.TIPO_EXTENSOR)
            startActivity(intent)
        }

        if(data?.action == "Pago de Equipos"){
            val intent = Intent(this, ExtensorHolder::class.java)
            intent.putExtra(ExtensorHolder.TIPO_EQUIPO, ExtensorHolder.TIPO_TELEFONO)
            startActivity(intent)
        }

        if(data?.action == "Guía de programación"){
            val intent = Intent(this, TvGuideActivity::class.java)
            startActivity(intent)
        }
    }

    /**
     * PNG is lossless, so the quality argument of 100 has no effect. Base64.DEFAULT output
     * contains line breaks.
     */
    fun encodeImage(bm: Bitmap): String {
        val baos = ByteArrayOutputStream()
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos)
        val b = baos.toByteArray()
        return Base64.encodeToString(b, Base64.DEFAULT)
    }


    /**
     * ACTION_IMAGE_CAPTURE without an output URI returns a small bitmap in the "data" extra. If
     * that extra is missing or not a Bitmap, nothing changes. The image is shown before the upload
     * result is known.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK) {
            val extras = data?.getExtras()

            val imageBitmap = extras?.get("data") as? Bitmap ?: return
            mImPerfil.setImageBitmap(imageBitmap)

            val request = UserPhotoRequest()

            request.secret = TalriLixApplication.credentials?.secret
            request.user = TalriLixApplication.credentials?.user
            request.account = TalriLixApplication.cuenta?.cvNumberAccount
            request.photo = encodeImage(imageBitmap)

            val apiService = TalriLixApiService.create()
            // A failed upload is reported; the new photo stays shown.
            apiService?.setUserImage(request)?.observeOn(AndroidSchedulers.mainThread())?.subscribeOn(Schedulers.io())?.subscribe( Consumer {
                // On success nothing is shown. Only an error description from the server is
                // displayed.
                if (it.error.isEmpty()
                        && it.error_description.isEmpty()) {

                } else {
                    showMessage(0, it.error_description, false)
                }
            } ,  Consumer<Throwable> { showMessage(0, "Revisa tu conexión a internet", false) })

        }
    }

    /**
     * Only code 0 with a granted first result opens the camera. A denial, or any other code, shows
     * the permission toast.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray)
    {

        if(requestCode ==  0 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_TAKE_PHOTO)
        }
        else
        {
            Toast.makeText(this, "Debes otorgar permisos de cámara para poder cambiar la foto de perfil.", Toast.LENGTH_LONG).show()
        }

    }

    /**
     * Registered on both the profile image and the camera icon, so tapping either one starts
     * takePhoto.
     */
    override fun onClick(v: View?) {
        takePhoto()
    }

    /**
     * Acts only on the confirm code. It reads passwordNuevo and passwordViejo from the dialog's
     * JSON and sends them with the account number. The path is "wizz" for origin "wizzpm" and
     * "talrilix" otherwise. The loader shown here is closed by didFInish or didFinishWithError.
     */
    override fun didSelectDialogButton(code: Int, response: Any?) {
        if(code == DialogChangePassword.confirmarChangePassword){

            val jsonResponse = response as? JSONObject
            val params = JSONObject()

            val userInfo = TalriLixApplication.cuenta
            val path = if(userInfo?.origen == "wizzpm"){
                "wizz"
            } else {
                "talrilix"
            }

            params.put("newPass", jsonResponse?.get("passwordNuevo"))
            params.put("oldPass", jsonResponse?.get("passwordViejo"))
            params.put("noContrato", userInfo?.cvNumberAccount)

            showLoader()
            webService?.performRequest(WizzWebService.Endpoint.CHANGEPASSWORD, params,
                    String::class.java, path, false, null)

        }
    }

    /**
     * Shows the server message from a MobileResponse. For any other response type the toast text
     * is null. For CHANGEPASSWORD the dialog is dismissed before the loader closes.
     */
    override fun didFInish(response: Any?, code: Any?) {

        val serverResponse = response as? MobileResponse<*>
        Toast.makeText(this, serverResponse?.message, Toast.LENGTH_LONG).show()

        when (code as WizzWebService.Endpoint) {
            WizzWebService.Endpoint.CHANGEPASSWORD -> {
                dialogCambiaPassword?.dismiss()
            }
            else -> {}
        }
        closeLoader()
    }

    /**
     * Closes the loader first, dismisses the password dialog for CHANGEPASSWORD, then shows the
     * message from a GenericError response.
     */
    override fun didFinishWithError(endpoint: Any?, response: Any?, code: Int) {
        closeLoader()

        when(endpoint as WizzWebService.Endpoint){
            WizzWebService.Endpoint.CHANGEPASSWORD ->{
                dialogCambiaPassword?.dismiss()
            }
            else -> {}
        }

        val errorResponse = response as? GenericError
        Toast.makeText(this, errorResponse?.message, Toast.LENGTH_LONG).show()
    }
}
