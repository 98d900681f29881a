// Stand-in for the kotlinx.android.synthetic accessors (the Kotlin Android Extensions plugin is not part of this build):
// the views of layout activity_settings_pueblos that the app reads, looked up by id.
package kotlinx.android.synthetic.main.activity_settings_pueblos

import android.app.Activity
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import mx.talrilix.app.R

val Activity.app_bar: AppBarLayout get() = findViewById(R.id.app_bar)
val Activity.imageBackSettings: View get() = findViewById(R.id.imageBackSettings)
val Activity.imageLogo: ImageView get() = findViewById(R.id.imageLogo)
val Activity.mImCamara: View get() = findViewById(R.id.mImCamara)
val Activity.mImPerfil: ImageView get() = findViewById(R.id.mImPerfil)
val Activity.recyclerUser: RecyclerView get() = findViewById(R.id.recyclerUser)
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
