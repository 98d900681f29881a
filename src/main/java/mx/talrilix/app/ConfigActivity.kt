/*
 * Shows the signed-in account's details on a settings screen, lets the user sign out or move to
 * other screens, and uploads a camera snapshot as the profile photo. Every value shown is read
 * from the account and credentials held by TalriLixApplication when init runs from onCreate.
 * takePhoto starts the camera under REQUEST_TAKE_PHOTO, and onActivityResult takes the returned
 * thumbnail, shows it, encodes it as Base64 PNG and sends it with the user, secret and account
 * number through setUserImage. closeSession deletes the stored account and credential rows and
 * clears the application's copies before opening FirstActivity.
 */
package mx.talrilix.app

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
import android.view.View
import android.widget.TextView

import com.activeandroid.Model
import com.activeandroid.query.Delete
import com.mikhaellopez.circularimageview.CircularImageView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException

import mx.talrilix.model.MyAccount
import mx.talrilix.model.UserPhotoRequest
import mx.talrilix.model.UserRequestInfo
import mx.talrilix.model.WizzCredentials
import mx.talrilix.service.TalriLixApiService

class ConfigActivity : WizzActivity(), View.OnClickListener {

    /**
     * Request code passed to startActivityForResult in takePhoto and checked in onActivityResult
     * to recognise the camera result.
     */
    val REQUEST_TAKE_PHOTO = 1
    var photo_uri = ""
    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_config)

        init()

    }

    fun init() {
        // Every field is read through safe calls, so with no stored account the views receive null
        // text instead of failing.
        var cuenta = TalriLixApplication.getCuenta()
        (findViewById(R.id.nombre) as TextView).text = cuenta?.cvNameAccount
        (findViewById(R.id.cuenta) as TextView).text = cuenta?.cvNumberAccount
        (findViewById(R.id.email) as TextView).text = cuenta?.cvEmail
        (findViewById(R.id.password) as TextView).text = TalriLixApplication.getCredentials()?.secret
        (findViewById(R.id.tel) as TextView).text = cuenta?.telefonoPrincipal
        (findViewById(R.id.dir) as TextView).text = cuenta?.cvMailAddres
        (findViewById(R.id.endsession) as TextView).text = "" + cuenta?.cvNameAccount

        var info = UserRequestInfo()
        info.secret = TalriLixApplication.getCredentials()?.secret
        info.user = TalriLixApplication.getCredentials()?.user
        info.account = TalriLixApplication.getCuenta()?.cvNumberAccount
        (findViewById(R.id.circularImageView) as CircularImageView).setOnClickListener(this)
    }

    /**
     * Deletes all stored MyAccount and WizzCredentials rows, then clears the copies held by
     * TalriLixApplication; finish runs before starting FirstActivity so this screen is not left on
     * the back stack.
     */
    fun closeSession(view: View) {
        Delete().from(MyAccount::class.java).execute<Model>()
        Delete().from(WizzCredentials::class.java).execute<Model>()
        TalriLixApplication.setCuenta(null)
        TalriLixApplication.setCredentials(null)
        finish()
        startActivity(Intent(this, FirstActivity::class.java))
    }

    fun goToHome(view: View) {
        finish()
    }

    fun goToSucursal(view: View) {
        finish()
        startActivity(Intent(this, SucursalesActivity::class.java))
    }

    /**
     * Takes a View so it can serve as a click handler; the camera app's answer arrives in
     * onActivityResult under REQUEST_TAKE_PHOTO.
     */
    fun takePhoto(view: View) {
        startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_TAKE_PHOTO)
    }
    /**
     * Reads the image file at path, re-encodes it as a full-quality JPEG and returns the bytes as
     * Base64 text; Base64.DEFAULT wraps the output with line breaks every 76 characters.
     */
    fun encodeImage(path: String): String {
        var file = File(path)
        var  f: FileInputStream? =null
        try {
            f =  FileInputStream(file);
        } catch ( e: FileNotFoundException)
        {
            e.printStackTrace();
        }

        var b = BitmapFactory.decodeStream(f);
        var baos =  ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        var imageBytes = baos.toByteArray();
        var encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        return encodedImage
    }
    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Make sure the request was successful
        super.onActivityResult(requestCode, resultCode, data)

        // Both the request code and RESULT_OK must match, so a cancelled capture changes nothing.
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
            val imageView = findViewById(R.id.imageModem) as CircularImageView
            // Without an output URI, ACTION_IMAGE_CAPTURE returns only a small thumbnail in the
            // "data" extra; if that extra is missing or not a Bitmap, the method returns before
            // showing or uploading anything.
            val imageBitmap = data?.extras?.get("data") as? Bitmap ?: return
            imageView.setImageBitmap(imageBitmap)
            var request = UserPhotoRequest()
            request.secret = TalriLixApplication.getCredentials()?.secret
            request.user = TalriLixApplication.getCredentials()?.user
            request.account = TalriLixApplication.getCuenta()?.cvNumberAccount
            // This call picks the Bitmap overload, so the upload is PNG rather than the JPEG
            // produced by the path overload.
            request.photo = encodeImage(imageBitmap)
            try {
                var service  =  TalriLixApiService.Factory.create()
                // The request runs on the io scheduler and its callbacks on the main thread, so
                // showMessage can update the UI.
                service?.setUserImage(request)?.observeOn(AndroidSchedulers.mainThread())?.subscribeOn(Schedulers.io())?.subscribe(
                        {wizzResponse ->
                            if (wizzResponse!!.error.length > 0) {
                                // A non-empty error code or a non-empty description both count as
                                // failure, and both branches show error_description, so the user
                                // sees the description text in either case.
                                showMessage(0, wizzResponse.error_description, false)
                            } else if (wizzResponse!!.error_description.length > 0){
                                showMessage(0, wizzResponse.error_description, false)
                            } else {


                            }
                        },
                        { error ->
                            showMessage(0, "Revisa tu conexión a internet", false)
                        })
            } catch (e: Exception) {
            }
        }
    }
    /**
     * Compresses as PNG, which is lossless, so the quality value 100 is ignored; the bytes are
     * returned as wrapped Base64 text.
     */
    fun encodeImage(bm: Bitmap): String {
        val baos = ByteArrayOutputStream()
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos)
        val b = baos.toByteArray()
        return Base64.encodeToString(b, Base64.DEFAULT)
    }

    override fun onClick(v: View) {

    }

}
