/*
 * Keeps a replaceable list of UsuarioConfigModel rows, set through setInfoUsuario, and an optional
 * click delegate, set through setDelegate. The holder reads the delegate only when a tap arrives,
 * so a delegate set after binding still receives clicks. Each bind reads its row from the current
 * list by position.
 */
package mx.talrilix.app.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import mx.talrilix.app.R
import mx.talrilix.model.MyAccount
import mx.talrilix.model.RecyclerModel.UsuarioConfigModel

/**
 * Settings rows: each UsuarioConfigModel shows its categoria and valor, a pencil when it is
 * editable, and passes taps to the delegate with the row position.
 */
class UserInfoAdapter(private val context: Context, var cuenta: MyAccount?) :
        RecyclerView.Adapter<UserInfoAdapter.UserInfoVH>() {

    private var infoUsuario: ArrayList<UsuarioConfigModel> = ArrayList()
    private var delegate: MyInterfaces.MyClickDelegate? = null

    fun setDelegate(delegate: MyInterfaces.MyClickDelegate?) {
        this.delegate = delegate
    }

    fun setInfoUsuario(infoUsuario: ArrayList<UsuarioConfigModel>?) {
        // A null list becomes empty, so getItemCount and binding never see null. The given list is
        // held by reference, so later changes to it show only after another notify.
        this.infoUsuario = infoUsuario ?: ArrayList()
        notifyDataSetChanged()
    }

    inner class UserInfoVH(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val textCategoria: TextView = itemView.findViewById(R.id.textCategoria)
        val textValor: TextView = itemView.findViewById(R.id.textItemValor)
        val imLapiz: ImageView = itemView.findViewById(R.id.imLapiz)

        init {
            // The whole row is the click target, not just the pencil, so read-only rows also
            // report taps and the delegate must check editable itself.
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // layoutPosition can be NO_POSITION (-1) while the row is being removed, and that
            // value is passed on unchanged.
            delegate?.didClick(v, layoutPosition)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserInfoVH {
        return UserInfoVH(LayoutInflater.from(context).inflate(R.layout.item_user_info, parent, false))
    }

    override fun onBindViewHolder(holder: UserInfoVH, position: Int) {
        val info = infoUsuario[position]
        holder.textCategoria.text = info.categoria
        holder.textValor.text = info.valor
        // An empty or null valor hides the value line instead of leaving a blank gap, so a row
        // with only categoria shows a single line.
        holder.textValor.visibility = if (info.valor.isNullOrEmpty()) View.GONE else View.VISIBLE
        holder.imLapiz.visibility = if (info.editable) View.VISIBLE else View.GONE
    }

    override fun getItemCount(): Int = infoUsuario.size
}
