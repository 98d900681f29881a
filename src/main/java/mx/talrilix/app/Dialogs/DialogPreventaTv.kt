/*
 * Shows a pre-sale notice dialog whose OK button reports code 3 with the response "PREVENTA" to
 * the delegate and then closes, while a close image only dismisses it. onCreateDialog inflates the
 * layout and wires both buttons. For one account origin, it also rewrites the message text before
 * building the AlertDialog, and onCreateView clears the window background.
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
import mx.talrilix.app.TalriLixApplication

class DialogPreventaTv : DialogFragment() {
    var delegate: DidClickCustomDialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val d = ColorDrawable(Color.TRANSPARENT)
        dialog!!.window?.setBackgroundDrawable(d)

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val builder = AlertDialog.Builder(activity)
        val inflater = activity?.layoutInflater

        val dialogView = inflater?.inflate(R.layout.dialog_preventa_tv, null)

        // The !! fails if there is no activity to inflate the layout with.
        val buttonPreventaTv = dialogView!!.findViewById<Button>(R.id.buttonOKPreventaTv)

        buttonPreventaTv.setOnClickListener{

            // Without a delegate, the click only dismisses the dialog.
            delegate?.didSelectDialogButton(3,"PREVENTA")
            dismiss()

        }

        val buttonCancel = dialogView.findViewById<ImageView>(R.id.buttonTachePreventa)
        buttonCancel.setOnClickListener {

            dismiss()

        }


        // For accounts whose origen is "wizzpm", every "talrilix" in the message becomes "wizz".
        // The match is case-sensitive.
        if(TalriLixApplication.cuenta?.origen == "wizzpm"){

            dialogView.findViewById<TextView>(R.id.textViewPreventaTv).text = dialogView.findViewById<TextView>(R.id.textViewPreventaTv).text.toString().replace("talrilix","wizz")

        }

        builder.setView(dialogView)

        return builder.create()
    }
}
