/*
 * Shows an alert dialog, built from the dialog_wizz layout, with a message from the fragment
 * arguments and an OK button that reports a code to a delegate. Callers create it through
 * newInstance, which stores the text and a response code in the arguments. megas5 and pueblos must
 * be set before the dialog is created, because onCreateDialog reads them to pick and show the
 * promo image. On OK, the delegate gets PROMO when megas5 is set, otherwise the stored response
 * code.
 */
package mx.talrilix.app.Dialogs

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
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import mx.talrilix.app.R

class WizzDIalog : DialogFragment(), View.OnClickListener{

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        //Quita el bg de color negro del Dialog
        val d = ColorDrawable(Color.TRANSPARENT)
        // A transparent window background lets only the inflated layout show; the view itself
        // comes from onCreateDialog, not from the super call below.
        dialog!!.window?.setBackgroundDrawable(d)
        return  super.onCreateView(inflater, container, savedInstanceState)
    }

    var delegate: DialogAyudaPagos.DidClickDialogDelegate? = null
    /**
     * Overwritten from the arguments in onCreateDialog whenever they carry the text key.
     */
    var customCodeResponse = 0
    /**
     * When true, the promo image is shown and the OK button reports PROMO instead of
     * customCodeResponse.
     */
    var megas5 = false
    lateinit var iconPromo: Drawable
    var pueblos = false


    companion object{
        private const val CUSTOMCODE = "CUSTOMCODE"
        private const val TEXTO = "texto"
        const val PROMO = 2

        /**
         * customCodeResponse defaults to 0, so newInstance("Hola") makes OK report 0 unless megas5
         * is set.
         */
        fun newInstance(text:String,customCodeResponse: Int = 0): WizzDIalog {
            val args = Bundle()
            args.putInt(CUSTOMCODE,customCodeResponse)
            args.putString(TEXTO,text)
            val fragment = WizzDIalog()
            fragment.arguments = args
            return fragment
        }
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        val inflater = activity?.layoutInflater
        val view = inflater?.inflate(R.layout.dialog_wizz,null)

        //Manejar imagenes

        if(pueblos){
            // pueblos true picks the plain logo; false picks the plus logo.
            iconPromo = resources?.getDrawable(R.drawable.domizziliawizzlogo)!!
        }else{
            iconPromo = resources?.getDrawable(R.drawable.domizziliawizzpluslogo)!!
        }

        // The image view is only made visible here, so without megas5 it keeps the layout's own
        // visibility.
        if(megas5){
            view!!.findViewById<ImageView>(R.id.imagen5Megas).setImageDrawable(iconPromo)
            view.findViewById<ImageView>(R.id.imagen5Megas).visibility = View.VISIBLE
        }
        //Guardar Vista en Dialog
        builder.setView(view)

        //Checar que los argumentos traigan el texto
        if(arguments!=null && arguments!!.containsKey(TEXTO)){
            // The code is only read when the text key is present; otherwise the field keeps its
            // current value.
            customCodeResponse = arguments!!.getInt(CUSTOMCODE)
            val texto = arguments!!.getString(TEXTO)
            view?.findViewById<TextView>(R.id.txt_texto_dialog)?.text = texto
        }
        view?.findViewById<Button>(R.id.btn_ok_dialog)?.setOnClickListener(this)

        return  builder.create()
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.btn_ok_dialog->{
                // PROMO (2) wins over the stored code: with megas5 true and a code of 5, the
                // delegate still gets 2.
                if(megas5){
                    delegate?.didClickDialog(PROMO)
                }else{
                    delegate?.didClickDialog(customCodeResponse)
                }

            }
        }
    }
}
