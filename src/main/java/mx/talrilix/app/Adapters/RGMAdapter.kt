/*
 * Binds each WirelessInfo of the observed modem to one row, showing its SSID and password. The
 * rows come from a list that the observer replaces as a whole. When the context is not a
 * FragmentActivity, the soft cast gives null and no observer is attached, so the list stays empty
 * unless a caller assigns redes.
 */
package mx.talrilix.app.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView

import mx.talrilix.app.Database.POJO.WirelessInfo
import mx.talrilix.app.Database.ViewModel.ModemInfoView
import mx.talrilix.app.R

/**
 * Lists the Wi-Fi networks of the stored modem (name and password), refreshed whenever the
 * cached ModemInfo changes. The context must be the hosting FragmentActivity.
 */
class RGMAdapter(private val context: Context) : RecyclerView.Adapter<RGMAdapter.RGMViewHolder>() {

    /**
     * Public and mutable. Assigning it directly does not refresh the rows; notifyDataSetChanged
     * must follow.
     */
    var redes: ArrayList<WirelessInfo> = ArrayList()

    init {
        val activity = context as? FragmentActivity
        if (activity != null) {
            // The observer follows the activity lifecycle. A null modem or a null wireless list
            // clears the rows instead of failing.
            ViewModelProviders.of(activity).get(ModemInfoView::class.java).modemInfo.observe(activity, Observer { modem ->
                redes = modem?.wireless ?: ArrayList()
                // A full refresh is used because the whole list object is replaced and there is no
                // per-row diff.
                notifyDataSetChanged()
            })
        }
    }

    inner class RGMViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ssid: TextView = itemView.findViewById(R.id.ssid)
        val password: TextView = itemView.findViewById(R.id.password)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RGMViewHolder {
        return RGMViewHolder(LayoutInflater.from(context).inflate(R.layout.item_rgm_normal, parent, false))
    }

    override fun onBindViewHolder(holder: RGMViewHolder, position: Int) {
        val red = redes[position]
        holder.ssid.text = red.wifiName
        holder.password.text = red.wifiPass
    }

    override fun getItemCount(): Int = redes.size
}
