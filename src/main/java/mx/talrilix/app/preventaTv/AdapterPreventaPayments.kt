/*
 * Lists preventa TV payment orders beneath a fixed header row. Position 0 always gets the header
 * layout, and every later position binds the PaymentPreventaTvItem at the same index of
 * tvSoldToaccount. Each item row shows the payment date and reference and reveals one action panel
 * chosen by ttPreventaCheck. Its buttons either call the delegate (cancel) or start
 * StepsVentaTvActivity or StatusSaleTvActivity, passing the item as a Serializable extra. context,
 * delegate and the list must be set before rows are bound or tapped.
 */
package mx.talrilix.app.preventaTv

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.io.Serializable

import mx.talrilix.app.R
import mx.talrilix.app.preventaTv.model.PaymentPreventaTvItem

class AdapterPreventaPayments(var context: Context?) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    /**
     * View type codes; getItemViewType returns HEADER only for position 0 and ITEM otherwise.
     */
    companion object {
        const val HEADER = 1
        const val ITEM = 0
    }

    /**
     * Index 0 is the header's slot, so n payments need n+1 entries: with 3 entries, rows are the
     * header and the payments at indexes 1 and 2.
     */
    var tvSoldToaccount : ArrayList<PaymentPreventaTvItem> = ArrayList<PaymentPreventaTvItem>()
    /**
     * Must be set before a cancel button is tapped, because the click handler dereferences it with
     * !!.
     */
    var delegate: AdapterPrevPaymentsDelegate? = null


    interface AdapterPrevPaymentsDelegate{
        fun onCancelarSelected()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Both layouts are inflated on every call and only the one matching viewType is returned;
        // any unknown type falls back to the item row.
        val  itemView = LayoutInflater.from(context).inflate(R.layout.item_preventa_tv, parent, false)
        val  header = LayoutInflater.from(context).inflate(R.layout.item_preventa_tv_header, parent, false)

        when (viewType) {
            ITEM -> return  PaymentTvVH(itemView)
            HEADER -> return HeaderPaymentVH(header)
            else -> return  PaymentTvVH(itemView)

        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (position) {
            0 -> {
                // The header row needs no binding
            }

            else -> {

                // The cast holds because only position 0 gets the HEADER type, so this branch only
                // receives PaymentTvVH holders.
                val viewHolder = holder as PaymentTvVH

                // Holders are recycled, so all panels are hidden first; otherwise a panel shown
                // for an earlier order would stay visible on this one.
                viewHolder.cancelarLiquidar.visibility = View.GONE
                viewHolder.rastrearPedido.visibility = View.GONE
                viewHolder.seleccionarEnvio.visibility = View.GONE

                val ptv = tvSoldToaccount[position]
                try {
                    viewHolder.txtFecha.text = ptv.paymentDate
                    viewHolder.txtOrderNumber.text = ptv.referenceNumber
                    val estatus = ptv.status
                    val  selected = ptv.ttPreventaCheck

                    // "N" shows the cancel/settle panel and "Y" the tracking panel; any other
                    // value or null leaves every panel hidden. An exception in this block is
                    // caught, and the row keeps whatever was set before it.
                    if(selected == "N"){
                        viewHolder.cancelarLiquidar.visibility = View.VISIBLE
                    }else if(selected == "Y"){
                        viewHolder.rastrearPedido.visibility = View.VISIBLE
                    }

                }catch (ex:Exception) {
                }
                // Each bind replaces the previous listeners, so every click acts on this row's
                // ptv.
                viewHolder.cancelar.setOnClickListener {
                    delegate!!.onCancelarSelected()
                }

                viewHolder.liquidar.setOnClickListener {
                    try {

                        // Opens the steps screen in settlement mode for this order; any failure,
                        // such as a null context, is caught and ignored.
                        val intent = Intent(context, StepsVentaTvActivity::class.java)
                        intent.putExtra("tvOrdenInfo",ptv as Serializable?)
                        intent.putExtra("liquidacion", true)
                        context!!.startActivity(intent)
                    }catch (ex:Exception){
                    }

                }


                viewHolder.rastrear.setOnClickListener {
                    // Unlike the other buttons this start is not wrapped in try, so a null context
                    // throws here.
                    val intent = Intent(context, StatusSaleTvActivity::class.java)
                    intent.putExtra("ORDEN", ptv as Serializable?)
                    context!!.startActivity(intent)
                }
                viewHolder.envio.setOnClickListener {

                    try {

                        // Same launch as liquidar plus the envioDirect flag.
                        val intent = Intent(context, StepsVentaTvActivity::class.java)
                        intent.putExtra("tvOrdenInfo",ptv as Serializable?)
                        intent.putExtra("liquidacion", true)
                        intent.putExtra("envioDirect", true)
                        context!!.startActivity(intent)
                    }catch (ex:Exception){
                    }
                }

            }
        }
    }

    override fun getItemCount(): Int {
        return tvSoldToaccount.size
    }

    inner class PaymentTvVH (itemView:View):RecyclerView.ViewHolder(itemView) {

        internal val txtFecha: TextView
        internal val txtOrderNumber: TextView
        internal val cancelar : TextView
        internal val liquidar : TextView
        internal val rastrear : TextView
        internal val envio : TextView

        internal val cancelarLiquidar : View
        internal val rastrearPedido : View
        internal val seleccionarEnvio : View

        init {
            txtFecha = itemView.findViewById(R.id.fecha)
            txtOrderNumber = itemView.findViewById(R.id.folio)
            cancelar = itemView.findViewById(R.id.cancelar)
            liquidar = itemView.findViewById(R.id.liquidar)
            rastrear = itemView.findViewById(R.id.rastrear)
            envio = itemView.findViewById(R.id.envio)
            cancelarLiquidar = itemView.findViewById(R.id.cancelarLiquidar)
            rastrearPedido = itemView.findViewById(R.id.rastrearPedido)
            seleccionarEnvio = itemView.findViewById(R.id.seleccionarEnvio)
        }
    }

    /**
     * onBindViewHolder never touches these views, so the header shows its layout's own text.
     */
    inner class HeaderPaymentVH(itemView:View):RecyclerView.ViewHolder(itemView){
        internal val txtHeaderFecha: TextView
        internal val txtHeaderFolio: TextView

        init {
            txtHeaderFecha = itemView.findViewById(R.id.headerFecha)
            txtHeaderFolio = itemView.findViewById(R.id.headerFolio)
        }
    }
    override fun getItemViewType(position: Int): Int {

        if (position == 0) {
            return HEADER
        }else {
            return ITEM
        }

    }


}
