/*
 * Builds an alert dialog from its own layout, where the cancel button reports to the delegate and
 * the close image only dismisses. onCreateDialog inflates the layout, wires both buttons and
 * creates the dialog. onCreateView runs after that and clears the window background of the dialog
 * it created.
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
import androidx.fragment.app.DialogFragment
import mx.talrilix.app.R

class DialogIzziClient : DialogFragment() {

    /**
     * Receives the cancel-button event; when it is left null, the cancel button only closes the
     * dialog.
     */
    var delegate: DidClickCustomDialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val dialog: Dialog?

        dialog = getDialog()
        // Removes the window's default background so only the inflated layout's own drawing shows
        // around the content.
        dialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        return super.onCreateView(inflater, container, savedInstanceState)

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        // Get the layout inflater
        val inflater = activity?.layoutInflater
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        val view = inflater?.inflate(R.layout.dialog_izzi_client, null)

        view?.findViewById<Button>(R.id.buttonCancel)!!.setOnClickListener {
            // The delegate is told first, with code 1 and the fixed string, and then the dialog
            // closes; the close image below never calls the delegate.
            delegate?.didSelectDialogButton(1, "COMTRATA")
            dismiss()

        }

        view!!.findViewById<ImageView>(R.id.buttonTache)!!.setOnClickListener {
            dismiss()
        }

        builder.setView(view)

        return builder.create()
    }
}
