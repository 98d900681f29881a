/*
 * Base activity that gives subclasses shared helpers. These are a short toast message and a reset
 * that clears stored account and modem rows and opens LoginWizzActivity. There are also a dimmed
 * loading dialog with a spinning image and a builder for a yes/no dialog. Each loader call
 * replaces popup, so closeLoader dismisses only the most recent one.
 */
package mx.talrilix.app

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.activeandroid.query.Delete
import mx.talrilix.model.DexterModemInfo
import mx.talrilix.model.MyAccount

open class WizzActivity : AppCompatActivity() {

    /**
     * Most recently shown loader; null until showLoader or showLoaderRocket runs.
     */
    var popup: Dialog? = null

    /**
     * Shows mensaje as a short toast on the application context only when isSpecial is false; with
     * true nothing is shown.
     */
    fun showMessage(codigo: Int, mensaje: String, isSpecial: Boolean) {

        if (!isSpecial) {
            val cuenta = TalriLixApplication.cuenta
            if (cuenta?.origen == "wizzpm") {
            }
            Toast.makeText(applicationContext, mensaje, Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * Stored rows are deleted before the login screen starts, so it opens with no saved account or
     * modem data.
     */
    fun killAndLogin() {
        Delete().from(MyAccount::class.java).execute()
        Delete().from(DexterModemInfo::class.java).execute()

        finish()
        startActivity(Intent(this, LoginWizzActivity::class.java))
    }

    /**
     * Translucent, untitled and cancelable, so Back dismisses it; the background behind it is
     * dimmed to 40%.
     */
    fun showLoader() {
        popup = Dialog(this, android.R.style.Theme_Translucent)
        popup!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        popup!!.setCancelable(true)
        popup!!.setContentView(R.layout.activity_loading_rocket)
        val wlmp = popup!!.getWindow()!!.getAttributes()
        wlmp.dimAmount = 0.4f
        popup!!.getWindow()!!.setAttributes(wlmp)
        popup!!.getWindow()!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        // Pivot at 10% of the parent's width and 18% of its height; one linear full turn every
        // 3000 ms, repeating without end.
        val rotate = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_PARENT, 0.10f, Animation.RELATIVE_TO_PARENT, 0.18f)
        rotate.setDuration(3000)
        rotate.setInterpolator(LinearInterpolator())
        rotate.setRepeatCount(Animation.INFINITE)
        // With no rocketImage in the layout, the safe call skips the animation but the dialog is
        // still shown.
        val iv: ImageView? = popup?.findViewById<ImageView>(R.id.rocketImage)
        iv?.startAnimation(rotate)
        popup!!.show()
    }

    /**
     * Same as showLoader except the pivot, placed at 18% of the width and 24% of the height.
     */
    fun showLoaderRocket() {
        popup = Dialog(this, android.R.style.Theme_Translucent)
        popup!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        popup!!.setCancelable(true)
        popup!!.setContentView(R.layout.activity_loading_rocket)
        val wlmp = popup!!.getWindow()!!.getAttributes()
        wlmp.dimAmount = 0.4f
        popup!!.getWindow()!!.setAttributes(wlmp)
        popup!!.getWindow()!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        val rotate = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_PARENT, 0.18f, Animation.RELATIVE_TO_PARENT, 0.24f)
        rotate.setDuration(3000)
        rotate.setInterpolator(LinearInterpolator())
        rotate.setRepeatCount(Animation.INFINITE)
        val iv: ImageView? = popup?.findViewById<ImageView>(R.id.rocketImage)
        iv?.startAnimation(rotate)
        popup!!.show()
    }

    /**
     * Does nothing when no loader has been created yet.
     */
    fun closeLoader() {
        popup?.dismiss()
    }


    fun goBack(view: View) {
        finish()
    }


    // genera el YesNoCustomDialog pero no inicia el onClickListener de la opcion "Si"
    // debe de hacerse desde el activity padre
    fun generateYesNoCustomDialog(content: String): Dialog {
        // The dialog is returned unshown, so the caller must call show; dimAmount 0 means
        // FLAG_DIM_BEHIND darkens nothing.
        val pop = Dialog(this, android.R.style.Theme_Translucent)
        pop.requestWindowFeature(Window.FEATURE_NO_TITLE)
        pop.setCancelable(true)
        pop.setContentView(R.layout.yesnodialog)
        val wlmp = pop.getWindow()!!.getAttributes()
        wlmp.dimAmount = 0.0f
        pop.getWindow()!!.setAttributes(wlmp)
        pop.getWindow()!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        pop.findViewById<TextView>(R.id.pop_text).setText(content)

        return pop

    }


}
