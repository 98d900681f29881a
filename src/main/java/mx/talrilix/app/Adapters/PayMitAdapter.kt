/*
 * Binds saved cards to RecyclerView rows, each showing the masked token, a selection mark, a
 * recurring-charge label and a delete icon. PayMitVH looks up the row views once, and
 * onBindViewHolder sets their visibility from the card's tipo and the isdomiciliado flag, then
 * sends taps to the delegate. Callers set tarjetas, delegate and isdomiciliado, but these setters
 * never notify the adapter, so a refresh has to be requested separately.
 */
package mx.talrilix.app.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import mx.talrilix.app.R
import mx.talrilix.model.Tarjeta

class PayMitAdapter(var context: Context) : RecyclerView.Adapter<PayMitAdapter.PayMitVH>() {

    /**
     * This list must be non-null whenever the RecyclerView asks for the count or binds a row,
     * because both read it with !!.
     */
    var tarjetas: ArrayList<Tarjeta>? = arrayListOf<Tarjeta>()
    var delegate: DidSelectMitcardDelegate? = null
    var isdomiciliado : Boolean = false

    /**
     * The JvmName avoids a JVM signature clash with the property's generated setter, and Kotlin
     * code still calls setTarjetas.
     */
    @JvmName("assignTarjetas") fun setTarjetas(valor: ArrayList<Tarjeta>?) { tarjetas = valor }
    @JvmName("assignDelegate") fun setDelegate(valor: DidSelectMitcardDelegate?) { delegate = valor }
    @JvmName("assignIsdomiciliado") fun setIsdomiciliado(valor: Boolean) { isdomiciliado = valor }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PayMitVH {
        val v = LayoutInflater.from(context)
            .inflate(
                R.layout.item_card_mit,
                parent, false
            )
        return PayMitVH(v)
    }


    override fun onBindViewHolder(holder: PayMitVH, position: Int) {
        val tarjeta = tarjetas!![position]
        if (isdomiciliado){
            holder.imageIsSelected.visibility = if (tarjeta.isSelected ) View.VISIBLE else View.INVISIBLE
        }else{
            // Outside domiciliado mode a recurring card never shows the mark: a card with
            // isSelected true and tipo CARGO_RECURRENTE still gets INVISIBLE.
            holder.imageIsSelected.visibility = if (tarjeta.isSelected && tarjeta.tipo != Tarjeta.CARGO_RECURRENTE) View.VISIBLE else View.INVISIBLE
        }

        // Only the last four digits of the card are shown
        holder.textNumeroTarjeta.text = "・・・・ ・・・・ ・・・・${tarjeta.token.substring(tarjeta.token.length - 4)}"
        holder.textDomiciliado.visibility = if (tarjeta.tipo == Tarjeta.CARGO_RECURRENTE) View.VISIBLE else  View.INVISIBLE
        // Recurring cards hide the delete icon, so willDeleteCard can only be reached from other
        // card types.
        holder.imageEliminar.visibility = if (tarjeta.tipo == Tarjeta.CARGO_RECURRENTE) View.INVISIBLE else  View.VISIBLE
        holder.imageEliminar.setOnClickListener {
            delegate?.willDeleteCard(tarjeta)
        }

        holder.card.setOnClickListener {
            if (isdomiciliado){
                delegate?.didSelectRowAt(tarjeta, position)
            }else{
                // Outside domiciliado mode, taps on any card that is not CARGO_UNICO are ignored.
                if(tarjeta.tipo == Tarjeta.CARGO_UNICO)
                    delegate?.didSelectRowAt(tarjeta, position)
            }

        }
    }

    override fun getItemCount(): Int {
        return tarjetas!!.size
    }

    interface DidSelectMitcardDelegate {
        fun didSelectRowAt(tarjeta: Tarjeta, position: Int)
        fun willDeleteCard(tarjeta: Tarjeta)
    }

    inner class PayMitVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageIsSelected: ImageView = itemView.findViewById(R.id.imTarjetaSelected)
        val textNumeroTarjeta: TextView = itemView.findViewById(R.id.textCardNumber)
        val textDomiciliado: TextView = itemView.findViewById(R.id.textDomiciliado)
        val imageEliminar: ImageView = itemView.findViewById(R.id.imEliminarTarjeta)
        val card: CardView = itemView.findViewById(R.id.vCard)
    }
}
