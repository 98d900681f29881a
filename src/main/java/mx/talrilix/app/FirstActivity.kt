/*
 * Shows the opening screen, animates a car image across the screen and two more views through
 * MyUtils, and gets the Firebase Analytics instance. goToLogin closes this screen and opens either
 * the login flow or the main container, depending on whether TalriLixApplication already holds an
 * account.
 */
package mx.talrilix.app

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.google.firebase.analytics.FirebaseAnalytics

import mx.talrilix.util.MyUtils

class FirstActivity : Activity() {


    private lateinit var firebaseAnalytics: com.google.firebase.analytics.FirebaseAnalytics



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_first)

        // slide the car image horizontally past the screen width, repeating forever
        val imageCar = findViewById<ImageView>(R.id.carro)
        // With only one value given, the animator starts from the view's current translationX and
        // ends at the display width plus 300 px (e.g. 1080 px wide gives 1380). The image
        // therefore ends fully past the right edge before each repeat.
        val animator = ObjectAnimator.ofFloat(imageCar, "translationX", (windowManager.defaultDisplay.width + 300).toFloat())
        animator.repeatCount = ObjectAnimator.INFINITE
        animator.duration = 10000
        animator.start()

        val viewToAnimate = findViewById<ImageView>(R.id.globito)
        MyUtils.animateView(viewToAnimate)

        val viewComenzar = findViewById<LinearLayout>(R.id.bComenzar)
        MyUtils.animateView(viewComenzar)

        firebaseAnalytics = FirebaseAnalytics.getInstance(this)

    }

    /**
     * The single View parameter lets a layout onClick attribute call this directly. finish() only
     * marks this screen to close after the current call, so the intent below still starts
     * normally.
     */
    fun goToLogin(vista: View) {

        finish()

        // A null account sends the user to LoginWizzActivity, and any stored account skips
        // straight to MainContainer.
        if (TalriLixApplication.cuenta == null) {
            val intent = Intent(this, LoginWizzActivity::class.java)

            startActivity(intent)
        } else {
            val intent2 = Intent(this, MainContainer::class.java)

            startActivity(intent2)
        }
    }

}
