/*
 * Builds a settings screen that lists the account's fields in a RecyclerView, loads the current
 * profile photo from the server, and lets the user replace it with a camera snapshot or sign out.
 * onCreate fills infoUsuarioArray through createModel, hands it to UserInfoAdapter with this
 * activity as click delegate, then requests the photo with getUserImage and decodes the Base64
 * reply into the circular image. Tapping that image checks the camera permission and starts
 * capture, and onActivityResult uploads the new thumbnail as Base64 PNG. Row clicks return through
 * didClick, where the row tagged "Cierra Sesion" runs closeSession, which clears network settings,
 * the ModemInfoView tables and the stored account before opening FirstActivity.
 */
package mx.talrilix.app

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.activeandroid.Model
import com.activeandroid.query.Delete
import com.google.android.material.appbar.AppBarLayout
import com.mikhaellopez.circularimageview.CircularImageView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.ByteArrayOutputStream

import mx.talrilix.app.Adapters.MyInterfaces
import mx.talrilix.app.Adapters.UserInfoAdapter
import mx.talrilix.app.Database.ViewModel.ModemInfoView
import mx.talrilix.model.MyAccount
import mx.talrilix.model.ProfilePhoto
import mx.talrilix.model.RecyclerModel.UsuarioConfigModel
import mx.talrilix.model.UserPhotoRequest
import mx.talrilix.model.UserRequestInfo
import mx.talrilix.model.WizzCredentials
import mx.talrilix.service.TalriLixApiService
import mx.talrilix.util.ConnectionManager

class ConfiguracionActivity : AppCompatActivity(), AppBarLayout.OnOffsetChangedListener, MyInterfaces.MyClickDelegate, View.OnClickListener {
    /**
     * Rows shown by the adapter, in the order createModel adds them; didClick looks rows up here
     * by adapter position.
     */
    private var infoUsuarioArray: ArrayList<UsuarioConfigModel>? = null
    lateinit var userAdapter: UserInfoAdapter
    /**
     * Obtained from ViewModelProviders in onCreate and used only by closeSession to delete its
     * tables.
     */
    var modemInfoView: ModemInfoView? = null

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_configuracion)
        modemInfoView = ViewModelProviders.of(this).get(ModemInfoView::class.java)
        val toolbar = findViewById(R.id.toolbar) as Toolbar
        var cuenta = TalriLixApplication.getCuenta()
        infoUsuarioArray = ArrayList()
        createModel()
        userAdapter = UserInfoAdapter(this, cuenta)
        userAdapter.setDelegate(this)
        userAdapter.setInfoUsuario(infoUsuarioArray)
        (findViewById(R.id.recyclerUser) as RecyclerView).adapter = userAdapter
        (findViewById(R.id.recyclerUser) as RecyclerView).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        setSupportActionBar(toolbar)
        var info = UserRequestInfo()
        info.secret = TalriLixApplication.getCredentials()?.secret
        info.user = TalriLixApplication.getCredentials()?.user
        info.account = TalriLixApplication.getCuenta()?.cvNumberAccount
        var service =  TalriLixApiService.Factory.create()

        // Fetches the current photo on the io scheduler and handles the reply on the main thread;
        // an error code, a non-empty error description or a network error leaves the image
        // untouched, and exceptions from the cast or the Base64 decode are swallowed.
        service?.getUserImage(info)?.observeOn(AndroidSchedulers.mainThread())?.subscribeOn(Schedulers.io())?.subscribe(
                {wizzResponse ->
                    if (wizzResponse!!.error.length > 0) {
                    } else {
                        if (wizzResponse!!.error_description.length > 0){
                        } else {
                            try{
                                // The reply is expected to be a ProfilePhoto whose photo field
                                // holds Base64 image bytes; any other type raises a
                                // ClassCastException that the empty catch absorbs.
                                val modem = wizzResponse!!.response as ProfilePhoto
                                val decodedString = Base64.decode(modem!!.photo, Base64.DEFAULT)
                                val decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
                                (findViewById(R.id.circularImageView) as CircularImageView).setImageBitmap(decodedByte)
                            } catch (Ex :Exception){
                            }

                        }


                    }
                },
                { error ->
                })

        (findViewById(R.id.circularImageView) as CircularImageView).setOnClickListener(this)
    }

    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        Log.i("APP", "vertical offsset: " + verticalOffset)
    }

    /**
     * Compares the row's action text rather than its position, so signing out follows the row
     * createModel tags with "Cierra Sesion", which is index 6.
     */
    override fun didClick(view: View, position: Int) {
        if (infoUsuarioArray?.get(position)?.action == "Cierra Sesion") {
            closeSession()
        }
    }

    /**
     * Adds seven rows, one for each i from 0 to 6 inclusive, each pairing a Spanish label with a
     * value; values read from the account become null when no account is stored. For example, i =
     * 1 gives the label "Número de Cuenta" with the account number as value.
     */
    fun createModel() {
        val cuenta = TalriLixApplication.getCuenta()
        for (i in 0..6) {
            var info = UsuarioConfigModel()
            when (i) {
                0 -> {
                    info.categoria = "Nombre"
                    info.valor = if (cuenta != null) cuenta!!.nombreContacto else null
                }

                1 -> {
                    info.categoria = "Número de Cuenta"
                    info.valor = if (cuenta != null) cuenta!!.cvNumberAccount else null
                }

                2 -> {
                    info.categoria = "Correo Electrónico"
                    info.valor = if (cuenta != null) cuenta!!.correoContacto else null
                }

                3 -> {
                    info.categoria = "Contraseña"
                    // Requires stored credentials: getCredentials is dereferenced with !!, so
                    // onCreate throws if none are held.
                    info.valor = TalriLixApplication.getCredentials()!!.secret
                }

                4 -> {
                    info.categoria = "Dirección"
                    info.valor = if (cuenta != null) cuenta!!.cvMailAddres else null
                }

                5 -> {
                    info.categoria = "Domiciliación"
                    info.valor = "¿Quieres"
                }

                6 -> {
                    info.categoria = "Cerrar sesión de"
                    info.valor = if (cuenta != null) cuenta!!.nombreContacto else null
                    info.action = "Cierra Sesion"
                }
            }
            // Adds through a safe call, so rows are skipped if the list is null; onCreate creates
            // the list before calling createModel.
            infoUsuarioArray?.add(info)
        }

    }

    /**
     * Encodes the bitmap as lossless PNG, ignoring the quality value, and returns wrapped Base64
     * text for UserPhotoRequest.photo.
     */
    fun encodeImage(bm: Bitmap): String {
        val baos = ByteArrayOutputStream()
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos)
        val b = baos.toByteArray()
        return Base64.encodeToString(b, Base64.DEFAULT)
    }

    /**
     * Clearing network settings has its own try so a failure there does not stop sign-out; the
     * remaining steps share one try, so an exception partway through skips the later steps and
     * keeps this screen open.
     */
    fun closeSession() {
        try {
            ConnectionManager.deleteRed(this)
        } catch (ex: Exception) {
        }

        try {
            modemInfoView?.deleteAllTables()
            Delete().from(MyAccount::class.java).execute<Model>()
            Delete().from(WizzCredentials::class.java).execute<Model>()
            TalriLixApplication.setCuenta(null)
            TalriLixApplication.setCredentials(null)
            finish()
            startActivity(Intent(this, FirstActivity::class.java))
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Request code for the camera intent started in onClick and checked in onActivityResult.
     */
    val REQUEST_TAKE_PHOTO = 1

    /**
     * Every click on the circular image arrives here. When camera permission is denied, the user
     * only gets a toast asking them to enable it in settings; the permission is not requested from
     * here.
     */
    override fun onClick(v: View) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            Toast.makeText(this, "ve a configuraciones y activa los permisos de cámara para usar esta funcionalidad.", Toast.LENGTH_SHORT).show()
        } else {
            startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_TAKE_PHOTO)
        }
    }

    /**
     * Shows the returned thumbnail at once and then uploads it as Base64 PNG with the user, secret
     * and account number; server errors show error_description in a long toast, and a network
     * failure shows a connection message.
     */
    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Make sure the request was successful
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
            val imageView = findViewById(R.id.circularImageView) as CircularImageView
            // With no output URI, the camera returns only a thumbnail in the "data" extra; a
            // missing or non-Bitmap extra returns before anything is shown or sent.
            val imageBitmap = data?.extras?.get("data") as? Bitmap ?: return
            imageView.setImageBitmap(imageBitmap)
            var request = UserPhotoRequest()
            request.secret = TalriLixApplication.getCredentials()?.secret
            request.user = TalriLixApplication.getCredentials()?.user
            request.account = TalriLixApplication.getCuenta()?.cvNumberAccount
            request.photo = encodeImage(imageBitmap)
            var service =  TalriLixApiService.Factory.create()
            service?.setUserImage(request)?.observeOn(AndroidSchedulers.mainThread())?.subscribeOn(Schedulers.io())?.subscribe(
                    {wizzResponse ->
                        if (wizzResponse!!.error.length > 0) {
                            Toast.makeText(this, wizzResponse.error_description, Toast.LENGTH_LONG).show()
                        } else if (wizzResponse!!.error_description.length > 0){
                            Toast.makeText(this, wizzResponse.error_description, Toast.LENGTH_LONG).show()
                        } else {
                        }
                    },
                    { error ->
                        Toast.makeText(this, "Revisa tu conexión a internet", Toast.LENGTH_LONG).show()
                    })
        }
    }
}
