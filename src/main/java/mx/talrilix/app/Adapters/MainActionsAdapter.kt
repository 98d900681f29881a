/*
 * Displays a list of UserInfoAction entries in a RecyclerView, using one of five row layouts for
 * each entry. Each entry's type field is used directly as the view type: getItemViewType returns
 * it, onCreateViewHolder builds the matching holder, and onBindViewHolder casts that holder back
 * and fills it from the same entry. Callers fill mUserInfoActions and set delegate. When any row
 * except a header is clicked, the entry's type is looked up by the row's layout position and
 * passed to delegate together with the clicked view. Most row kinds alternate their background
 * tint by even or odd position.
 */
package mx.talrilix.app.Adapters

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import mx.talrilix.app.Database.POJO.ModemInfo
import mx.talrilix.app.Fragments.ContrataIzziMovilFragment
import mx.talrilix.app.R
import mx.talrilix.model.RecyclerModel.UserInfoAction

class MainActionsAdapter(private val mContext: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Backing list, public and mutable, read by position in getItemCount, getItemViewType, binding
     * and click handling; after it changes, the adapter has to be notified so positions stay in
     * step with it.
     */
    var mUserInfoActions = ArrayList<UserInfoAction>()
    /**
     * Receives row clicks together with the entry's type; holders dereference it with !! inside
     * onClick, so it has to be set before any row is clicked.
     */
    var delegate: MyInterfaces.MyClickDelegate? = null
    private var izziMovilFragment: ContrataIzziMovilFragment? = null

    /**
     * Generic row holder, used for every type other than 0, 4, 6 or 7; it shows a title pair plus
     * two category/value pairs.
     */
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        val textTitulo: TextView = itemView.findViewById(R.id.textTitulo)
        val textTituloValor: TextView = itemView.findViewById(R.id.textTituloValor)

        val textCategoria: TextView = itemView.findViewById(R.id.textCategoria)
        val textValor: TextView = itemView.findViewById(R.id.textItemValor)

        val textCategoria2: TextView = itemView.findViewById(R.id.textCategoria2)
        val textValor2: TextView = itemView.findViewById(R.id.textValor2)

        val relativeBackground: RelativeLayout = itemView.findViewById(R.id.viewbackground)

        val imageNext: ImageView = itemView.findViewById(R.id.imageNext)

        init {
            itemView.setOnClickListener(this)
        }

        /**
         * layoutPosition is the row's position as currently laid out, and it is used to fetch the
         * entry whose type is reported; the other clickable holders follow the same pattern.
         */
        override fun onClick(v: View) {
            val type = mUserInfoActions[layoutPosition].type
            delegate!!.didClick(v, type)
        }
    }

    /**
     * Holder for type 0 rows, showing an amount and a message.
     */
    inner class PagosEstatiusVH(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        val relativeLayout: RelativeLayout = itemView.findViewById(R.id.relativeBackground)
        val imageNext: ImageView = itemView.findViewById(R.id.imageNext)

        val textPagoMonto : TextView = itemView.findViewById(R.id.textPagoMonto)
        val textPagoMensaje : TextView = itemView.findViewById(R.id.textPagoMensaje)

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            val type = mUserInfoActions[layoutPosition].type
            delegate!!.didClick(v, type)
        }

    }

    /**
     * Header holder for type 4; it has no click listener and only shows the entry title as section
     * text.
     */
    inner class MyHeaderVH(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val textViewDescripcion: TextView = itemView.findViewById(R.id.textSeccion)

    }

    /**
     * Holder for type 6 rows, with two images and a consultation text.
     */
    inner class IzziMovilVH(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        val relativeLayout: RelativeLayout = itemView.findViewById(R.id.relativeBackground)
        val imageNext: ImageView = itemView.findViewById(R.id.imageNext)

        val textConsultaServicio : TextView = itemView.findViewById(R.id.textConsultaService)
        val isotipoIzziMovil : ImageView = itemView.findViewById(R.id.isotipoIzziMovil)
        val imagotipoIzziMovil : ImageView = itemView.findViewById(R.id.imagotipoIzziMovil)

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            println("Click izzi movil")
            val type = mUserInfoActions[layoutPosition].type
            delegate!!.didClick(v, type)
        }

    }

    /**
     * Holder for type 7 rows, showing two network names taken from a ModemInfo.
     */
    inner class WIfiDualBandVH(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        var textRedDosSSID : TextView = itemView.findViewById(R.id.textRedDosSSID)
        var textRedCincoSSID : TextView = itemView.findViewById(R.id.textRedCincoSSID)

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            val type = mUserInfoActions[layoutPosition].type
            delegate!!.didClick(view, type)
        }

    }

    /**
     * Each call inflates all five layouts and gives only the one matching viewType to a holder;
     * types not listed here, for example 2 or 3, fall through to MyViewHolder with the principal
     * layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_user_principal, parent, false)
        val viewPagos = LayoutInflater.from(mContext).inflate(R.layout.item_pagos_like_izzi, parent, false)
        val viewHeader =  LayoutInflater.from(mContext).inflate(R.layout.my_header_view, parent, false)
        val viewIzziMovil = LayoutInflater.from(mContext).inflate(R.layout.item_izzi_movil, parent, false)
        val viewWifiDualBand = LayoutInflater.from(mContext).inflate(R.layout.item_wifi_dual, parent, false)

        return when (viewType) {
            0 -> PagosEstatiusVH(viewPagos)
            4 -> MyHeaderVH(viewHeader)
            6 -> IzziMovilVH(viewIzziMovil)
            7 -> WIfiDualBandVH(viewWifiDualBand)
            else -> MyViewHolder(view)
        }

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // The cast in each branch relies on type being the same value that getItemViewType
        // returned when the holder was created.
        val action = mUserInfoActions[position]
        val type = getItemViewType(position)
        // Parity drives the alternating tint: position 4 gets the first color and position 5 the
        // second.
        val esPar = position % 2 == 0

        when(type){
            0 -> {

                val pagosVH : PagosEstatiusVH =  holder as PagosEstatiusVH

                pagosVH.textPagoMonto.text = action.titulo
                pagosVH.textPagoMensaje.text = action.valor

                if (esPar) {
                    pagosVH.relativeLayout.setBackgroundColor(Color.parseColor("#5cd2d2cd"))
                } else {
                    pagosVH.relativeLayout.setBackgroundColor(Color.parseColor("#5cffffff"))
                }
                val type2 = action.type
                // Hides the arrow for types 2 and 5 with INVISIBLE, so the row keeps its width.
                if (type2 == 2 || type2 == 5) {
                    pagosVH.imageNext.visibility = View.INVISIBLE
                } else {
                    pagosVH.imageNext.visibility = View.VISIBLE
                }
            }

            4 -> {
                val myHeaderVH : MyHeaderVH = holder as MyHeaderVH
                myHeaderVH.textViewDescripcion.text = action.titulo
            }

            6 -> {
                val izziMovilVH : IzziMovilVH = holder as IzziMovilVH
                izziMovilVH.textConsultaServicio.text = action.valor

                izziMovilVH.isotipoIzziMovil.visibility = View.VISIBLE
                izziMovilVH.imagotipoIzziMovil.visibility = View.VISIBLE

                if (esPar) {
                    izziMovilVH.relativeLayout.setBackgroundColor(Color.parseColor("#5cd2d2cd"))
                } else {
                    izziMovilVH.relativeLayout.setBackgroundColor(Color.parseColor("#5cffffff"))
                }
            }

            7 -> {

                // Type 7 entries carry a ModemInfo in someObject; the cast throws if any other
                // object is stored there.
                val modemInfo : ModemInfo = action.someObject as ModemInfo

                val wifiDualBandVH : WIfiDualBandVH = holder as WIfiDualBandVH
                // Index 0 fills the first SSID field and index 1 the second; "XXX" is shown when
                // wireless is null or the entry's wifiName is null.
                wifiDualBandVH.textRedDosSSID.text = modemInfo.wireless?.get(0)?.wifiName ?: "XXX"
                wifiDualBandVH.textRedCincoSSID.text = modemInfo.wireless?.get(1)?.wifiName ?: "XXX"

            }

            else -> {
                val myHolder : MyViewHolder = holder as MyViewHolder
                myHolder.textTitulo.text = action.titulo
                myHolder.textTituloValor.text = action.tituloValue

                myHolder.textCategoria.text = action.categoria
                myHolder.textValor.text = action.valor

                myHolder.textCategoria2.text = action.categoria2
                myHolder.textValor2.text = action.valor2

                // Type 2 rows show no next arrow, and every other type in this branch shows it;
                // setting visibility both ways resets a recycled holder.
                if (action.type == 2) {
                    myHolder.imageNext.visibility = View.INVISIBLE
                } else {
                    myHolder.imageNext.visibility = View.VISIBLE
                }

                // Type 3 rows replace textValor's layout params with wrap-content LinearLayout
                // params in both directions.
                if (action.type == 3) {
                    val lp = LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT)
                    myHolder.textValor.layoutParams = lp
                }

                if (esPar) {
                    myHolder.relativeBackground.setBackgroundColor(Color.parseColor("#5cd2d2cd"))
                } else {
                    myHolder.relativeBackground.setBackgroundColor(Color.parseColor("#5cffffff"))
                }

                // The second category/value pair is hidden view by view when its text is empty;
                // because visibility is set on every bind, recycled holders get it back when the
                // text is present.
                checkIfEmpty(myHolder.textCategoria2, action.categoria2)
                checkIfEmpty(myHolder.textValor2, action.valor2)
            }
        }

    }

    override fun getItemCount(): Int {
        return mUserInfoActions.size
    }


    /**
     * Returns the entry type unchanged, so type values also serve as view type ids, and entries
     * with equal types share recycled holders.
     */
    override fun getItemViewType(position: Int): Int {
        val action = this.mUserInfoActions[position]
        return action.type
    }

    /**
     * Uses INVISIBLE rather than GONE, so an empty field still takes up its space in the layout.
     */
    private fun checkIfEmpty(view: View, valor: String?) {
        view.visibility = if (valor!!.isEmpty()) View.INVISIBLE else View.VISIBLE
    }

}
