// Stand-in for the kotlinx.android.synthetic accessors (the Kotlin Android Extensions plugin is not part of this build):
// the views of layout activity_venta_tv that the app reads, looked up by id.
package kotlinx.android.synthetic.main.activity_venta_tv

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import mx.talrilix.app.R

val Activity.consultarDisponibilidad: View get() = findViewById(R.id.consultarDisponibilidad)
val Activity.imgBackPreventa: View get() = findViewById(R.id.imgBackPreventa)
val Activity.recyclerHistoricSoldTv: RecyclerView get() = findViewById(R.id.recyclerHistoricSoldTv)
val Activity.terminosMsg: TextView get() = findViewById(R.id.terminosMsg)
val Activity.titlePreventas: View get() = findViewById(R.id.titlePreventas)
