/*
 * Feeds a RecyclerView with one row per HotspotResponse in hotspots, inflating xml_hotspot_item
 * and filling it with the hotspot's name, address and the text from getDistanciaFormatoLeible. The
 * caller fills hotspots, and RecyclerView then sizes the list from getItemCount, builds holders in
 * onCreateViewHolder and refills recycled holders in onBindViewHolder.
 */
package mx.talrilix.app.hotspot

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import mx.talrilix.app.R
import mx.talrilix.model.HotspotResponse

class HotspotAdapter(val context: Context) :
        RecyclerView.Adapter<HotspotAdapter.HostpotAdapterViewHolder>() {

    /**
     * Both the list and its entries may be null for binding, but the list itself must not be set
     * to null, because getItemCount reads it with !!.
     */
    var hotspots: ArrayList<HotspotResponse?>? = ArrayList()

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): HotspotAdapter.HostpotAdapterViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.xml_hotspot_item, viewGroup, false)
        return HotspotAdapter.HostpotAdapterViewHolder(view)
    }

    override fun onBindViewHolder(hostpotAdapterViewHolder: HotspotAdapter.HostpotAdapterViewHolder, position: Int) {
        // A null entry leaves all three text views empty rather than failing, since every read
        // goes through ?.
        val hotspot = hotspots?.get(position)
        hostpotAdapterViewHolder.nombre.text = hotspot?.name
        hostpotAdapterViewHolder.descripcion.text = hotspot?.address
        hostpotAdapterViewHolder.km.setText(hotspot?.getDistanciaFormatoLeible())
    }

    override fun getItemCount(): Int {
        return hotspots!!.size
    }

    /**
     * Looks up the row's views once per holder so that binding only assigns text.
     */
    class HostpotAdapterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var imagen: ImageView
        var nombre: TextView
        var descripcion: TextView
        var km: TextView

        init {
            imagen = itemView.findViewById(R.id.hotspotLogoIzzi)
            nombre = itemView.findViewById(R.id.hotspotNombreUbicacion)
            descripcion = itemView.findViewById(R.id.hotspotDireccion)
            km = itemView.findViewById(R.id.hotspotDistanceKm)
        }
    }
}
