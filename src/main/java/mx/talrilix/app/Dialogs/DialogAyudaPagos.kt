/*
 * Presents a payments-help dialog with a call button and a chat button, a logo chosen by the
 * account origin, and an optional custom message. Each button press is turned into LLAMAR or CHAT
 * and passed to didClickDialog on the delegate. text is read when the dialog is built, and
 * delegate when a button is pressed, so both should be set before the dialog is shown.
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
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import mx.talrilix.app.R
import mx.talrilix.app.TalriLixApplication

class DialogAyudaPagos : DialogFragment(), View.OnClickListener{

    var delegate : DidClickDialogDelegate? = null
    /**
     * Must not be null when the dialog is created, because it is read with !!. An empty value
     * keeps the layout's message.
     */
    var text : String? = ""


    companion object{
        /**
         * Action codes handed to didClickDialog; receivers compare against these constants rather
         * than raw numbers.
         */
        const val LLAMAR = 0
        const val CHAT = 1
    }

    interface DidClickDialogDelegate{
        fun didClickDialog(action: Int)
    }



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        (dialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)))
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder: AlertDialog.Builder = AlertDialog.Builder(activity)
        val inflater : LayoutInflater? = this.activity?.layoutInflater
        val rootView : View? = inflater?.inflate(R.layout.dialog_ayuda_pagos, null)
        builder.setView(rootView)

        rootView?.findViewById<Button>(R.id.botonLLamarTv)?.setOnClickListener(this)
        rootView?.findViewById<Button>(R.id.botonChatTec)?.setOnClickListener(this)

        // Only origen "wizzpm" gets logo_wizz; any other origin, or a null cuenta, gets
        // logo_wizz2.
        val imageView = when(TalriLixApplication.cuenta?.origen){
            "wizzpm" -> {
                this.activity?.resources?.getDrawable(R.drawable.logo_wizz)
            }
            else -> {
                this.activity?.resources?.getDrawable(R.drawable.logo_wizz2)
            }
        }

        rootView?.findViewById<ImageView>(R.id.imagelogo)?.setImageDrawable(imageView)

        // An empty string leaves the layout's default description in place.
        if(text!!.isNotEmpty()) rootView?.findViewById<TextView>(R.id.descripcionDialogErrorTv)?.text = text

        return builder.create()
    }


    /**
     * Each press is logged under the "pueblos" tag before the delegate is notified; clicks on
     * other ids do nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.botonLLamarTv -> {
                Log.i("pueblos", "clickLLamar")
                delegate?.didClickDialog(LLAMAR)
            }
            R.id.botonChatTec -> {
                Log.i("pueblos", "clickChat")
                delegate?.didClickDialog(CHAT)
            }
        }

    }
}
