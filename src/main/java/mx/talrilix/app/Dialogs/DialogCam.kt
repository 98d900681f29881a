/*
 * Builds an AlertDialog around the dialog_cam layout and clears the window background so the
 * layout's own shape shows without the default frame.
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

/**
 * Tells the user that a payment of the account is still in transit (CAM status) and closes with
 * its only button.
 */
class DialogCam : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The dialog from onCreateDialog already exists by the time onCreateView runs, so its
        // window can be styled here.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        // Null root because the dialog has no parent view yet; the builder attaches the view.
        val view = requireActivity().layoutInflater.inflate(R.layout.dialog_cam, null)
        view.findViewById<Button>(R.id.buttonOK).setOnClickListener { dismiss() }
        builder.setView(view)
        return builder.create()
    }
}
