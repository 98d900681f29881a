/*
 * Lists payment-term options from mesesType as text rows with a selection mark, and reports taps
 * to a delegate. The owner fills mesesType and sets isSelected on the chosen ClaveValor, and each
 * bind shows the mark from that flag. The click listener passes the bound position, so the owner
 * can update the flags and then notify the adapter.
 */
package mx.talrilix.app.Extensores.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import mx.talrilix.app.DidPerformEvent
import mx.talrilix.app.R
import mx.talrilix.model.ClaveValor

public class AdapterPagoExtensor : RecyclerView.Adapter<AdapterPagoExtensor.PagoExtensorVH> {

    var delegate : DidPerformEvent? = null
    var context : Context?
    var mesesType = ArrayList<ClaveValor>()

    constructor(context: Context?) : super() {
        this.context = context
    }

    inner class PagoExtensorVH : RecyclerView.ViewHolder {

        internal val textPagoExtensor : TextView
        internal val imSelected : ImageView
        constructor(itemView : View) : super(itemView) {
            textPagoExtensor = itemView.findViewById(R.id.textPagoExtensor)
            imSelected = itemView.findViewById(R.id.imSelected)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PagoExtensorVH {
        val item = LayoutInflater.from(context).inflate(R.layout.item_pago_extensor, parent, false)
        return PagoExtensorVH(item)
    }

    override fun getItemCount(): Int {
        return mesesType.count()
    }

    override fun onBindViewHolder(holder: PagoExtensorVH, position: Int) {
        val item = mesesType[position]
        holder.textPagoExtensor.text = item.clave
        // Visibility is set in both branches because holders are recycled; INVISIBLE keeps the row
        // width steady.
        if (item.isSelected) {
            holder.imSelected.visibility = View.VISIBLE
        } else {
            holder.imSelected.visibility = View.INVISIBLE
        }
        holder.itemView.setOnClickListener {
            // The 0 and the empty string are fixed, so only position tells rows apart.
            delegate?.didPerformClick(holder.itemView, 0, position, "")
        }
    }
}
