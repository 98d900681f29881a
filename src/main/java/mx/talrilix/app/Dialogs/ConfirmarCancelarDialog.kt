/*
 * Asks the user to confirm or cancel, showing a message passed in through fragment arguments and
 * reporting the choice to a delegate. newInstance stores the text under the TEXTO key.
 * onCreateDialog reads it back into textoGenerico and the message view, then wires both buttons to
 * onClick. The caller may also set extras, which is handed back untouched with the confirmation.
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
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import mx.talrilix.app.R

class ConfirmarCancelarDialog : DialogFragment(), View.OnClickListener {


    /**
     * Opaque payload: nothing here reads it except to pass it to didClickConfirmarEliminar.
     */
    var extras : Any? = null
    var delegate : DialogConfirmarCancelarDelegate? = null

    interface DialogConfirmarCancelarDelegate {
        fun didClickConfirmarEliminar(extras: Any?)

        fun didClickCancelar()
    }

    var textoGenerico : String? = null

    companion object {
        /**
         * Bundle key shared by newInstance and onCreateDialog; both must use the same key, or the
         * message stays at the layout's default.
         */
        private val TEXTO = "texto"
        val EXTRA_DELETE = "REINTENMTAr"
        /**
         * The text goes into arguments rather than a field because fragment arguments are kept
         * when the system recreates the fragment, while plain fields are reset.
         */
        fun newInstance(text: String): ConfirmarCancelarDialog{
            val args = Bundle()
            val fragment = ConfirmarCancelarDialog()
            args.putString(TEXTO, text)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        (dialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)))
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder: AlertDialog.Builder = AlertDialog.Builder(activity)
        val inflater : LayoutInflater? = this.activity?.layoutInflater
        val rootView : View? = inflater?.inflate(R.layout.dialog_confirmar_cancelar, null)
        builder.setView(rootView)

        // When the fragment is built without this key, the description keeps whatever text the
        // layout defines.
        if (arguments != null && arguments!!.containsKey(TEXTO)) {
            textoGenerico = arguments!!.getString(TEXTO)
            rootView?.findViewById<TextView>(R.id.descripcionDialogErrorTv)?.text = textoGenerico
        }

        rootView?.findViewById<Button>(R.id.botonLLamarTv)?.setOnClickListener(this)
        rootView?.findViewById<Button>(R.id.botonChatTec)?.setOnClickListener(this)

        return builder.create()
    }


    /**
     * botonChatTec triggers the confirm callback with extras, and botonLLamarTv triggers the
     * cancel callback; any other view id is ignored.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.botonChatTec -> delegate?.didClickConfirmarEliminar(extras)
            R.id.botonLLamarTv -> delegate?.didClickCancelar()
        }

    }
}
