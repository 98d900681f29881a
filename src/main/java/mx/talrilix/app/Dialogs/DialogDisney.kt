/*
 * Shows the dialog_disney layout with a single button. A tap sends estado and the string "DISNEY"
 * to delegate, if one is set, and then closes the dialog.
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
import androidx.fragment.app.DialogFragment
import mx.talrilix.app.R

class DialogDisney : DialogFragment() {


    var delegate: DidClickCustomDialog? = null

    /**
     * Sent unchanged as the delegate code. It starts at 0, and nothing here limits it to ACTIVA or
     * CONTRATA.
     */
    var estado: Int = 0






    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        val d = ColorDrawable(Color.TRANSPARENT);
        dialog!!.getWindow()?.setBackgroundDrawable(d);
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        val inflater = activity?.getLayoutInflater()
        var view = inflater?.inflate(R.layout.dialog_disney, null)
        var button = view?.findViewById<Button>(R.id.buttonDisney)


        // The !! throws if the layout has no buttonDisney view or inflation returned null.
        button!!.setOnClickListener{

            delegate?.let {
                it.didSelectDialogButton(estado,"DISNEY")
            }

            // Runs whether or not a delegate is set.
            this.dismiss()
        }

        builder.setView(view)

        return builder.create()


    }



    companion object {


        const val ACTIVA = 11
        const val CONTRATA = 13

    }
}
