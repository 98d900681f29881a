/*
 * Lists Extensor items with a name, a price, a remote thumbnail and a selection mark, and reports
 * taps to a delegate. The owner fills extensores, sets delegate and flips isSelected on items.
 * onBindViewHolder reads that flag each time a row is bound, so the mark changes only after the
 * owner notifies the adapter.
 */
package mx.talrilix.app.Extensores.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import mx.talrilix.app.DidPerformEvent
import mx.talrilix.app.R

public class AdapterExtensor : RecyclerView.Adapter<AdapterExtensor.ExtensorVH> {

    var delegate : DidPerformEvent? = null
    var context : Context?
    var extensores = ArrayList<Extensor>()

    constructor(context: Context?) : super() {
        this.context = context
    }

    inner class ExtensorVH : RecyclerView.ViewHolder {

        internal val imSelectExtensor : ImageView
        internal val imExtensor : ImageView
        internal val textExtensor : TextView
        constructor(itemView : View) : super(itemView) {
            imSelectExtensor = itemView.findViewById(R.id.imSelectExtensor)
            imExtensor = itemView.findViewById(R.id.imExtensor)
            textExtensor = itemView.findViewById(R.id.textExtensor)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExtensorVH {
        val item = LayoutInflater.from(context).inflate(R.layout.item_extensor, parent, false)
        return ExtensorVH(item)
    }

    override fun getItemCount(): Int {
        return extensores.count()
    }

    override fun onBindViewHolder(holder: ExtensorVH, position: Int) {
        val item = extensores[position]
        // A lone $ not followed by a name is literal in a Kotlin string, so nombreExtensor "Base"
        // with precio "299" shows "Base $299".
        holder.textExtensor.text = "${item.nombreExtensor} $${item.precio}"
        // Picasso fetches the image asynchronously, scales it to 50 by 50 and crops the centre;
        // loading into a recycled ImageView replaces that view's earlier request.
        Picasso.get()
            .load(item.imageUrl)
            .resize(50, 50)
            .centerCrop()
            .into(holder.imExtensor)

        // Both branches set visibility because holders are reused; INVISIBLE keeps the mark's
        // space so the row layout does not shift.
        if (item.isSelected) {
            holder.imSelectExtensor.visibility = View.VISIBLE
        } else {
            holder.imSelectExtensor.visibility = View.INVISIBLE
        }

        holder.itemView.setOnClickListener {
            delegate?.didPerformClick(holder.itemView, 0, position, "")
        }
    }
}
