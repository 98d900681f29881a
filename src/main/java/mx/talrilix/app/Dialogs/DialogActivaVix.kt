/*
 * Offers to activate the product named in producto and reports acceptance to a
 * DidClickCustomDialog delegate with a numeric code. setProduct, or the field itself, must be set
 * before the dialog is created. onCreateDialog uses it to pick the headline, and the button
 * listener uses it to pick the code sent. The close icon only dismisses, without notifying the
 * delegate.
 */
package mx.talrilix.app.Dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import mx.talrilix.app.R

class DialogActivaVix : DialogFragment() {

    /**
     * Compared through the nullable String equals, so a null value falls into the non-"VIX"
     * branches instead of throwing.
     */
    var producto : String? = ""
    var delegate : DidClickCustomDialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        (dialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)))
        return super.onCreateView(inflater, container, savedInstanceState)
    }
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        val inflater = activity?.layoutInflater
        val rootView = inflater?.inflate(R.layout.dialog_contrata_vix, null)
        val contratarBtn = rootView?.findViewById<Button>(R.id.buttonCancel)
        // "VIX" sends code 2; any other value, including "EDYE", empty or null, sends 22. The
        // action string is "ACTIVA" either way, and the dialog then closes itself.
        contratarBtn!!.setOnClickListener {
            // Código de acción según el producto a activar
            if(producto.equals("VIX")){
                delegate?.didSelectDialogButton(2, "ACTIVA")
            }else{
                delegate?.didSelectDialogButton(22, "ACTIVA")
            }


            dismiss()
        }

        val equis = rootView!!.findViewById<ImageView>(R.id.buttonTache)
        equis!!.setOnClickListener { dismiss() }

        // Only "VIX" and "EDYE" change the headline; any other product keeps the layout's text.
        if(producto.equals("VIX")){
            rootView.findViewById<TextView>(R.id.textGeneric).text = "Disfruta ViX Premium"
        }else{
            if(producto.equals("EDYE")) rootView.findViewById<TextView>(R.id.textGeneric).text = "Disfruta Edye"
        }

        builder.setView(rootView)
        return builder.create()
    }

    fun setProduct(producto: String){
        this.producto = producto
    }
}
