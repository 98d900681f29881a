// Stand-in for the kotlinx.android.synthetic accessors (the Kotlin Android Extensions plugin is not part of this build):
// the views of layout fragment_extensores_pago that the app reads, looked up by id under a view.
package kotlinx.android.synthetic.main.fragment_extensores_pago.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import mx.talrilix.app.R

val View.imExtensor: ImageView get() = findViewById(R.id.imExtensor)
val View.recyclerMesesExtensor: RecyclerView get() = findViewById(R.id.recyclerMesesExtensor)
val View.textNombreExtensor: TextView get() = findViewById(R.id.textNombreExtensor)
val View.textoPrecioExtensor: TextView get() = findViewById(R.id.textoPrecioExtensor)
val View.txtGenericoTool: TextView get() = findViewById(R.id.txtGenericoTool)
