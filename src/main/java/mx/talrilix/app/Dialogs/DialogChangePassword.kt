/*
 * Shows a password-change form with current, new and confirmation fields in an AlertDialog, and
 * reports the values to a delegate. onCreateDialog inflates the layout into dialogView and routes
 * the button to onClick. onCreateView makes the window background transparent. A tap runs
 * isValidInput first. Only valid input becomes a JSON object holding the old and new password,
 * sent to delegate with code confirmarChangePassword. The dialog stays open after sending, since
 * onClick never calls dismiss.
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

class DialogChangePassword : DialogFragment(), View.OnClickListener {



    /**
     * Receives the JSON result; when null, tapping the button validates but nothing is reported.
     */
    var delegate: DidClickCustomDialog? = null
    /**
     * Stored so the click handler and validator can reach the EditTexts later.
     */
    var dialogView: View? = null

    var text: String? = ""



    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        val d = ColorDrawable(Color.TRANSPARENT);
        // onCreateDialog has already run at this point, so dialog is non-null. The transparent
        // drawable hides the default window background behind the layout.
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
                    // Example: current "old1" with new and confirmation "new2" yields
                    // {"passwordViejo":"old1","passwordNuevo":"new2"}.
                    var json = JSONObject()
                    try {

                        val nuevaPass = dialogView?.findViewById<EditText>(R.id.editpassNuevo)?.text.toString()
                        val oldPass = dialogView?.findViewById<EditText>(R.id.editpassActual)?.text.toString()

                        json.put("passwordViejo", oldPass)
                        json.put("passwordNuevo", nuevaPass)


                        delegate?.didSelectDialogButton(confirmarChangePassword, json)

                    }catch(e: Exception){

                        // A failure is only printed, and no result reaches the delegate.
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


        // A missing field leads to the same message as an empty one.
        if(password != null && passNew != null && pass2 != null){

            // isBlank also rejects whitespace-only text, so "   " counts as empty.
            if(password.toString().isBlank() || passNew.toString().isBlank() || pass2.toString().isBlank()){

                Toast.makeText(context, "Se deben llenar todos los campos", Toast.LENGTH_SHORT).show()
                return false
            }else if(passNew.toString() != pass2.toString()){
                Toast.makeText(context, "El password nuevo no coincide", Toast.LENGTH_SHORT).show()
                // Comparison is exact and case-sensitive, so "Abc" against "abc" ends here.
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
         * First argument to didSelectDialogButton for this dialog's result.
         */
        val confirmarChangePassword = 0

    }
}
