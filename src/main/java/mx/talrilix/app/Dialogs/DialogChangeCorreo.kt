/*
 * Shows a password-change form with current, new and confirmation fields inside an AlertDialog,
 * and hands the entered values to a delegate. onCreateDialog inflates the layout into dialogView
 * and wires the button to onClick. onCreateView then clears the window background. On a tap,
 * onClick asks isValidInput to check the three fields. Only if they pass does it build a JSON
 * object with the old and new password and send it to delegate with code confirmarChangePassword.
 * onClick does not dismiss the dialog itself.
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
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import mx.talrilix.app.R
import mx.talrilix.app.TalriLixApplication
import org.json.JSONObject

class DialogChangeCorreo : DialogFragment(), View.OnClickListener {



    /**
     * Receives the JSON result; if it is null, a tap still validates the fields but sends nothing.
     */
    var delegate: DidClickCustomDialog? = null
    /**
     * Kept so onClick and isValidInput can look up the EditTexts after the dialog is built.
     */
    var dialogView: View? = null

    var text: String? = ""



    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        val d = ColorDrawable(Color.TRANSPARENT);
        // DialogFragment runs onCreateDialog before onCreateView, so dialog already exists and the
        // !! holds here. The transparent drawable keeps the default window background from showing
        // around the layout.
        dialog!!.getWindow()?.setBackgroundDrawable(d);
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        dialogView = activity?.layoutInflater?.inflate(R.layout.dialog_cambia_password, null)

        builder.setView(dialogView)

        dialogView?.findViewById<Button>(R.id.bCambiarPassword)?.setOnClickListener(this)


        var logo: Drawable? = null

        if (TalriLixApplication.cuenta?.origen == "wizzpm"){

            logo = activity?.resources?.getDrawable(R.drawable.logo_wizz)
            view?.findViewById<ImageView>(R.id.imagelogo)?.setImageDrawable(logo)
        }else{

            logo = activity?.resources?.getDrawable(R.drawable.logo_wizz2)
            view?.findViewById<ImageView>(R.id.imagelogo)?.setImageDrawable(logo)
        }




        return builder.create()


    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.bCambiarPassword -> {
                if(isValidInput(dialogView)){
                    // Example: current "abc" with new and confirmation "xyz" gives
                    // {"passwordViejo":"abc","passwordNuevo":"xyz"}.
                    var json = JSONObject()
                    try {

                        val nuevaPass = dialogView?.findViewById<EditText>(R.id.editpassNuevo)?.text.toString()
                        val oldPass = dialogView?.findViewById<EditText>(R.id.editpassActual)?.text.toString()

                        json.put("passwordViejo", oldPass)
                        json.put("passwordNuevo", nuevaPass)


                        delegate?.didSelectDialogButton(confirmarChangePassword, json)

                    }catch(e: Exception){

                        // An exception here is only printed, and the delegate is not called.
                        e.printStackTrace()

                    }

                }


            }
        }

    }

    fun isValidInput(v: View?): Boolean{

        val password = dialogView?.findViewById<EditText>(R.id.editpassActual)?.text

        val passNew = dialogView?.findViewById<EditText>(R.id.editpassNuevo)?.text

        val pass2 = dialogView?.findViewById<EditText>(R.id.editpassConfirma)?.text


        // A field that cannot be found is reported the same way as an empty one.
        if(password != null && passNew != null && pass2 != null){

            // isBlank treats whitespace-only input as empty, so a field holding "  " fails.
            if(password.toString().isBlank() || passNew.toString().isBlank() || pass2.toString().isBlank()){

                Toast.makeText(context, "Se deben llenar todos los campos", Toast.LENGTH_SHORT).show()
                return false
            }else if(passNew.toString() != pass2.toString()){
                // Reached when new and confirmation differ, compared exactly and case-sensitively:
                // "abc" against "abc " ends here, though neither is blank.
                Toast.makeText(context, "El password nuevo no coincide", Toast.LENGTH_SHORT).show()
                return false
            }

        }else{


            Toast.makeText(context, "Se deben llenar todos los campos", Toast.LENGTH_SHORT).show()
            return false
        }

        return true

    }

    companion object {


        /**
         * Code sent as the first argument to didSelectDialogButton so the delegate can tell this
         * result apart.
         */
        val confirmarChangePassword = 0

    }
}
