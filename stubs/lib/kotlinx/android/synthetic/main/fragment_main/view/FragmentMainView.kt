// Stand-in for the kotlinx.android.synthetic accessors (the Kotlin Android Extensions plugin is not part of this build):
// the views of layout fragment_main that the app reads, looked up by id under a view.
package kotlinx.android.synthetic.main.fragment_main.view

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.google.android.material.appbar.AppBarLayout
import mx.talrilix.app.R

val View.app_bar: AppBarLayout get() = findViewById(R.id.app_bar)
val View.mBConfiguracion: Button get() = findViewById(R.id.mBConfiguracion)
val View.mBHotspot: Button get() = findViewById(R.id.mBHotspot)
val View.mBHotspotLayout: LinearLayout get() = findViewById(R.id.mBHotspotLayout)
val View.mTNombre: TextView get() = findViewById(R.id.mTNombre)
val View.mTNumeroCuenta: TextView get() = findViewById(R.id.mTNumeroCuenta)
val View.relativeLayout2: RelativeLayout get() = findViewById(R.id.relativeLayout2)
val View.toolbar: Toolbar get() = findViewById(R.id.toolbar)
