/*
 * Shows a history of sold TV orders in which each item row displays a SoldTvItem's date and
 * salesOrderId and reports taps to the DidPerformEvent delegate. The view type comes from each
 * entry's own isHeader, while binding skips position 0 regardless of type. Every entry after index
 * 0 must therefore carry an isHeader other than HEADER, because binding casts those holders to
 * SoldTvsVH.
 */
package mx.talrilix.app.preventaTv

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import mx.talrilix.app.DidPerformEvent
import mx.talrilix.app.R
import mx.talrilix.model.preventaTv.SoldTvItem

class AdapterSoldTvs(var context: Context?) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    companion object {
        const val HEADER = 1
        const val ITEM = 0
    }

    var historicSoldTvs : ArrayList<SoldTvItem> = ArrayList<SoldTvItem>()
    /**
     * Optional; taps on rows do nothing while it is null.
     */
    var delegate: DidPerformEvent? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Both layouts are inflated and the one matching viewType is returned; unknown types fall
        // back to the item row.
        val  itemView = LayoutInflater.from(context).inflate(R.layout.item_preventa_history_tv, parent, false)
        val  header = LayoutInflater.from(context).inflate(R.layout.item_preventa_tv_header, parent, false)

        when (viewType) {
            ITEM -> return  SoldTvsVH(itemView)
            HEADER -> return HeaderSoldVH(header)
            else -> return  SoldTvsVH(itemView)

        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (position) {
            0 -> {
                // The header row needs no binding
            }

            else -> {
                val viewHolder = holder as SoldTvsVH
                // The list index equals the adapter position, so index 0 is the header entry and
                // real sales start at 1.
                val soldTv = historicSoldTvs[position]
                viewHolder.txtFecha.text = soldTv.date
                viewHolder.txtOrderNumber.text = soldTv.salesOrderId
                viewHolder.itemView.setOnClickListener{
                    delegate?.let {
                            // Reports the row view, a fixed 0, the position captured at bind time
                            // and an empty string to the delegate.
                            it.didPerformClick(viewHolder.itemView,0,position,"")
                    }
                }
            }
        }

    }

    override fun getItemCount(): Int {
        return historicSoldTvs.size
    }

    inner class SoldTvsVH (itemView:View):RecyclerView.ViewHolder(itemView) {

        internal val txtFecha: TextView
        internal val txtOrderNumber: TextView


        init {
            txtFecha = itemView.findViewById(R.id.txtFechaPreventa)
            txtOrderNumber = itemView.findViewById(R.id.txtOrderNum)

        }
    }

    /**
     * Never bound, so the header keeps the text from its layout.
     */
    inner class HeaderSoldVH(itemView:View):RecyclerView.ViewHolder(itemView){
        internal val txtHeaderFecha: TextView
        internal val txtHeaderFolio: TextView

        init {
            txtHeaderFecha = itemView.findViewById(R.id.headerFecha)
            txtHeaderFolio = itemView.findViewById(R.id.headerFolio)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Takes the type from the data: 1 gives the header layout and 0 the item layout.
        return historicSoldTvs[position].isHeader
    }
}
