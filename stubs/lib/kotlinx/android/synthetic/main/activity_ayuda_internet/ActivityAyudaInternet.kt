// Stand-in for the kotlinx.android.synthetic accessors (the Kotlin Android Extensions plugin is not part of this build):
// the views of layout activity_ayuda_internet that the app reads, looked up by id.
package kotlinx.android.synthetic.main.activity_ayuda_internet

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import mx.talrilix.app.R

val Activity.listaProblemas: RecyclerView get() = findViewById(R.id.listaProblemas)
