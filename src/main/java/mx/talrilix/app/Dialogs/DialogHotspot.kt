/*
 * Asks the user to confirm a hotspot connection in an AlertDialog built from dialog_hotspot.
 * Confirm hands configHotspot and the current context to ConnectionManager.conect and then closes
 * the dialog. Cancel and the nomostrar text only close it.
 */
package mx.talrilix.app.Dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import mx.talrilix.app.R
import mx.talrilix.model.ConfigHotspot
import mx.talrilix.util.ConnectionManager

class DialogHotspot : DialogFragment() {


    var delegate: DidClickCustomDialog? = null
    /**
     * Should be set before confirm is tapped; it is passed to ConnectionManager.conect as is, null
     * included.
     */
    var configHotspot: ConfigHotspot? = null




    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val d = ColorDrawable(Color.TRANSPARENT)
        // onCreateDialog runs first, so dialog exists here. The transparent drawable hides the
        // default window background.
        dialog!!.getWindow()?.setBackgroundDrawable(d)
        return super.onCreateView(inflater, container, savedInstanceState)
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        val inflater = activity?.getLayoutInflater()
        var view = inflater?.inflate(R.layout.dialog_hotspot, null)
        // The !! throws if inflation returned null, which happens when activity is null.
        var buttonConfirmar = view!!.findViewById<Button>(R.id.bConfirmar)
        var buttonCancelar = view.findViewById<Button>(R.id.bCancelar)
        var nomostrar = view.findViewById<TextView>(R.id.nomostrar)


        buttonConfirmar.setOnClickListener{
            Log.d("QQQQQQQ", "HOLAAAA DESDE EL DIALOG")
            ConnectionManager.conect(configHotspot, context)
            this.dismiss()
        }

        buttonCancelar.setOnClickListener{

            this.dismiss()

        }

        // Behaves exactly like cancel: it only dismisses the dialog.
        nomostrar.setOnClickListener{

            this.dismiss()

        }

        builder.setView(view)

        return builder.create()

    }

}
