/*
 * Shows a confirmation dialog built from the dialog_extensor_orden layout, with accept and cancel
 * buttons and a logo picked by the current account's origin. onCreateDialog inflates the layout,
 * wires both buttons to this fragment's onClick and sets the logo. onClick reports acceptance to
 * the delegate with ACEPTAR_EXTENSOR_ORDEN, then dismisses. Any other click only dismisses.
 */
package mx.talrilix.app.Extensores.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import mx.talrilix.app.Dialogs.DidClickCustomDialog
import mx.talrilix.app.R
import mx.talrilix.app.TalriLixApplication
import mx.talrilix.model.MyAccount

class DialogExtensorOrden : DialogFragment(), View.OnClickListener {
    /**
     * Stays null until onCreateDialog inflates the layout.
     */
    var dialogView: View? = null
    var text = ""
    /**
     * Must be assigned before the accept button is pressed, or acceptance is dropped and the
     * dialog simply closes.
     */
    var delegate: DidClickCustomDialog? = null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Transparent window background so only the dialog layout is visible
        val colorDrawable = ColorDrawable(Color.TRANSPARENT)
        // DialogFragment creates the dialog in onCreateDialog before calling onCreateView, so the
        // dialog exists here.
        getDialog()!!.getWindow()
            ?.setBackgroundDrawable(colorDrawable)

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        var drawable: Drawable? = null
        val builder =
            AlertDialog.Builder(activity)
        val inflater = activity?.layoutInflater

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        dialogView = inflater?.inflate(R.layout.dialog_extensor_orden, null)
        builder.setView(dialogView)
        // Both buttons share this fragment as listener and are told apart by view id in onClick.
        dialogView?.findViewById<Button>(R.id.btnaceptar)?.setOnClickListener(this)
        dialogView?.findViewById<Button>(R.id.btncancelar)?.setOnClickListener(this)

        val cuenta: MyAccount? = TalriLixApplication.getCuenta()
        // Only an exact "wizzpm" origin gets logo_wizz; a null account or any other origin falls
        // through to logo_wizz2.
        if (cuenta?.origen == "wizzpm"){
           drawable = activity?.resources?.getDrawable(R.drawable.logo_wizz)
            dialogView?.findViewById<ImageView>(R.id.imagelogo)?.setImageDrawable(drawable)

        }else{
            drawable = activity?.resources?.getDrawable(R.drawable.logo_wizz2)
            dialogView?.findViewById<ImageView>(R.id.imagelogo)?.setImageDrawable(drawable)

        }
        // Create the AlertDialog object and return it
        return builder.create()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // If the delegate throws, the error is printed and dismiss is skipped, so the dialog
            // stays open.
            R.id.btnaceptar -> try {
                delegate?.didSelectDialogButton(
                    ACEPTAR_EXTENSOR_ORDEN,
                    null
                )
                dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            R.id.btncancelar -> {
                dismiss()
            }
            else -> dismiss()
        }
    }

    companion object {
        /**
         * Result code passed to the delegate along with a null second argument.
         */
        val ACEPTAR_EXTENSOR_ORDEN = 0
    }
}
