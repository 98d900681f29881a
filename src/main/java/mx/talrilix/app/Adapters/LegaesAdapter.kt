/*
 * Shows an array of LegalesItem in a RecyclerView, one row per item with its descripcion, and
 * passes row taps to a DidPerformEvent delegate. The caller sets the array and the delegate.
 * Replacing the array does not notify the adapter here, so the caller must refresh the list
 * itself.
 */
package mx.talrilix.app.Adapters

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import mx.talrilix.app.DidPerformEvent
import mx.talrilix.app.R
import mx.talrilix.model.LegalesItem

class LegaesAdapter (var context: Context?): RecyclerView.Adapter<LegaesAdapter.LegaesAdapterVH>() {

    var delegate: DidPerformEvent? = null
    /**
     * Starts empty, so getItemCount returns zero and no rows are drawn until an array is assigned.
     */
    var mClaveValores =  arrayOf<LegalesItem>()

    @JvmName("assignDelegate") fun setDelegate(valor: DidPerformEvent?) { delegate = valor }
    @JvmName("assignMClaveValores") fun setMClaveValores(valor: Array<LegalesItem>) { mClaveValores = valor }

     inner class LegaesAdapterVH(itemView:  View) : RecyclerView.ViewHolder(itemView) {

         internal val mLClave: TextView = itemView.findViewById(R.id.mLClave)


     }

     override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LegaesAdapterVH {
          return  LegaesAdapterVH(LayoutInflater.from(context).inflate(R.layout.item_clave_valor, parent, false))
     }

     override fun getItemCount(): Int = mClaveValores.size

     override fun onBindViewHolder(holder: LegaesAdapterVH, position: Int) {
          var mText =  mClaveValores[position]
          Log.d("My Value 2",mText.descripcion.toString())
          holder.mLClave.text = mText.descripcion
          // The listener always passes 0 as the second argument. The delegate must therefore tell
          // rows apart by the position and item it receives.
          holder.itemView.setOnClickListener {
               delegate?.didPerformClick(holder.itemView, 0, position, mText)
          }
     }


}
