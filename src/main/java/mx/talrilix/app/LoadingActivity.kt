/*
 * Shows the loading layout and spins its ruedita image without end.
 */
package mx.talrilix.app

import android.app.Activity
import android.os.Bundle
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView

class LoadingActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_loading)

        // Both pivots are 0.5 relative to the view itself, so the image turns about its own
        // centre.
        var rot : RotateAnimation = RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        // One full 360-degree turn every 3000 ms at constant speed, repeated with no limit.
        rot.duration = 3000
        rot.interpolator = LinearInterpolator()
        rot.repeatCount = Animation.INFINITE

        findViewById<ImageView>(R.id.ruedita).startAnimation(rot)

    }
}
