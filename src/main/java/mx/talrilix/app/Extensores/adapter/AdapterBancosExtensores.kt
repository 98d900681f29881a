/*
 * Shows a list of ClaveValor entries as text-only rows and forwards row taps to a delegate. The
 * owner fills bancos and sets delegate. RecyclerView then calls onCreateViewHolder to inflate
 * item_banco_extensor, and onBindViewHolder to put each entry's clave in the row and attach a
 * click listener carrying the row position.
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

class AdapterBancosExtensores : RecyclerView.Adapter<AdapterBancosExtensores.BancosExtensorVH> {

    var delegate : DidPerformEvent? = null
    var context : Context?
    var bancos = ArrayList<ClaveValor>()

    constructor(context: Context?) : super() {
        this.context = context
    }

    inner class BancosExtensorVH : RecyclerView.ViewHolder {

        internal val textBanco : TextView
        internal val imgIcon : ImageView
        constructor(itemView : View) : super(itemView) {
            textBanco = itemView.findViewById(R.id.textBanco)
            imgIcon = itemView.findViewById(R.id.imIcon)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BancosExtensorVH {
        // attachToRoot is false because RecyclerView adds the row itself; parent is passed only so
        // the row's layout params resolve against it.
        val item = LayoutInflater.from(context).inflate(R.layout.item_banco_extensor, parent, false)
        return BancosExtensorVH(item)
    }

    override fun getItemCount(): Int {
        return bancos.count()
    }

    override fun onBindViewHolder(holder: BancosExtensorVH, position: Int) {
        val banco = bancos[position]
        // The shared row layout has an icon, which this list hides on every bind; GONE also
        // removes the space it would take.
        holder.imgIcon.visibility = View.GONE
        holder.textBanco.text = banco.clave
        holder.itemView.setOnClickListener {
            // Only position varies between rows, and the owner uses it to index bancos.
            delegate?.didPerformClick(holder.itemView, 0, position, "")
        }
    }
}
