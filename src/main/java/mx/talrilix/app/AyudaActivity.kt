/*
 * Help screen whose handlers, each taking the clicked View, either place a support call, open a
 * Dialog with a robot image and a restart question, or switch to another screen. The navigation
 * handlers call finish() before starting their target, so this screen leaves the back stack, while
 * goToChatS1 keeps it, so Back from the chat returns here.
 */
package mx.talrilix.app

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

class AyudaActivity : WizzActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ayuda)

    }

    fun callme(view: View) {
        // ACTION_CALL places the call directly instead of opening the dialer with the number
        // filled in.
        // Without the CALL_PHONE permission it is asked for, and the user taps again.
        val intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:8005550100"))
        // Checked on every tap, because starting ACTION_CALL without CALL_PHONE granted throws a
        // SecurityException.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            startActivity(intent)
        } else {
            Toast.makeText(this, "Activa los permisos para realizar llamadas", Toast.LENGTH_LONG).show()
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CALL_PHONE), 1)
        }
    }

    fun viewPrivacy(view: View) {

        var obj = Dialog()
        obj.setWithImage(true)
        obj.setRobot(R.drawable.robot_2)
        obj.setTitleAviso("Tienes problemas con tu telefonia, ¿Quieres que intentemos solucionarlo reiniciandolo?")


        obj.show(
            supportFragmentManager,
            ""
        )
    }

    fun goToSucursal(view: View) {
        // Finishing first removes this screen from the back stack, and goToConfig and goToMain use
        // the same order.
        finish()
        var obj = Intent(this, SucursalesActivity::class.java)
        startActivity(obj)
    }

    fun goToConfig(view: View) {
        finish()
        var obj = Intent(this, EdoCuentaActivity::class.java)
        startActivity(obj)
    }

    fun goToMain(view: View) {
        finish()
        var obj = Intent(this, UserActivity::class.java)
        startActivity(obj)
    }

    fun goToChat(view: View) {
        var obj = Dialog()
        obj.setWithImage(true)
        obj.setRobot(R.drawable.robot_3)
        obj.setTitleAviso("Tu Internet esta lento o no puedes navegar? ¿Quieres que intentemos solucionarlo reiniciandolo?")

        obj.show(
            supportFragmentManager,
            ""
        )
    }

    fun goToChatS1(view: View) {
        // There is no finish() here and no extras are set, so ChatActivity opens in its default
        // CHAT mode with this screen still underneath.
        var obj = Intent(this, ChatActivity::class.java)
        startActivity(obj)
    }

    fun goToVideo(view: View) {
        // Shown with none of the setters the other handlers use, so image, robot and title stay at
        // whatever Dialog starts with.
        var obj = Dialog()
        obj.show(
            supportFragmentManager,
            ""
        )
    }


}
