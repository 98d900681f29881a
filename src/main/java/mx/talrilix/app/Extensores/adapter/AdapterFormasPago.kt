/*
 * Lists payment methods from formasPago, reusing the bank row layout, and reports taps to a
 * delegate with the row position. onBindViewHolder shows an icon only for entries whose clave
 * contains "PayPal" or "tarjeta". It picks that icon by position rather than by text, so the card
 * entry is expected first and PayPal second.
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

public class AdapterFormasPago : RecyclerView.Adapter<AdapterFormasPago.FormasPagoVH> {

    var delegate : DidPerformEvent? = null
    var context : Context?
    var formasPago = ArrayList<ClaveValor>()

    constructor(context: Context?) : super() {
        this.context = context
    }

    inner class FormasPagoVH : RecyclerView.ViewHolder {

        internal val textDescripcion : TextView
        internal val imgIconItem : ImageView
        constructor(itemView : View) : super(itemView) {
            // These ids come from item_banco_extensor, the same layout that
            // AdapterBancosExtensores inflates.
            textDescripcion = itemView.findViewById(R.id.textBanco)
            imgIconItem = itemView.findViewById(R.id.imIcon)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FormasPagoVH {
        val item = LayoutInflater.from(context).inflate(R.layout.item_banco_extensor, parent, false)
        return FormasPagoVH(item)
    }

    override fun onBindViewHolder(holder: FormasPagoVH, position: Int) {
        val item = formasPago[position]
        holder.textDescripcion.text = item.clave

        // Card and PayPal entries get their icon by list position; others hide it
        if (item.clave!!.contains("PayPal") || item.clave!!.contains("tarjeta")) {
            // The check above throws on a null clave, and contains is case-sensitive, so an entry
            // with only "Tarjeta" falls to the else branch.
            holder.imgIconItem.visibility = View.VISIBLE
            // Position 0 gets the card drawable and 1 the PayPal logo; at any other position no
            // image is set here.
            when (position) {
                0 -> {
                    holder.imgIconItem.setImageResource(R.drawable.tarjeta)
                }
                1 -> {
                    holder.imgIconItem.setImageResource(R.drawable.logo_paypal)
                }
            }
        } else {
            holder.imgIconItem.visibility = View.GONE
        }

        holder.itemView.setOnClickListener {
            delegate?.didPerformClick(holder.itemView, 0, position, "")
        }
    }

    override fun getItemCount(): Int {
        return formasPago.count()
    }


}
