/*
 * Builds a help dialog that lists options in a RecyclerView, in one of two forms chosen by
 * withImage. When withImage is true, it inflates the restart-confirmation layout, shows titleAviso
 * and the robot image, and lists "Si" and "No". Otherwise it inflates the video layout with four
 * fixed options. The options and this fragment go to the VideoMisTramites adapter. withImage,
 * robot and titleAviso must be set before the dialog is created, since onCreateDialog reads them.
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
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import mx.talrilix.app.R
import mx.talrilix.controls.VideoMisTramites
import mx.talrilix.model.VideoOpciones

class MyHelpDialog : DialogFragment() {
    /**
     * Read only in onCreateDialog, so changing it afterwards does not alter a dialog that is
     * already built.
     */
    var withImage = false
    /**
     * Drawable resource id for the image; it is required when withImage is true, because it is
     * unwrapped with !!.
     */
    var robot: Int? = null
    var titleAviso: String = ""


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val d = ColorDrawable(Color.TRANSPARENT)
        dialog!!.window?.setBackgroundDrawable(d)
        return super.onCreateView(inflater, container, savedInstanceState)
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {


        val builder = AlertDialog.Builder(activity)
        val inflater = activity?.layoutInflater

        val dialogView = if (this.withImage) inflater?.inflate(R.layout.confirmar_reinicio, null) else inflater?.inflate(R.layout.videodialog, null)


        if (this.withImage) {

            val textViewAviso = dialogView?.findViewById<TextView>(R.id.textoAviso)
            val imagenAviso = dialogView?.findViewById<ImageView>(R.id.imagenDialog)
            textViewAviso?.text = titleAviso


            imagenAviso?.setImageResource(robot!!)

        }


        // Both scroll checks return false, so the list never scrolls in either direction.
        val layoutManager = object : LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false) {
            override fun canScrollVertically(): Boolean {
                return false
            }

            override fun canScrollHorizontally(): Boolean {
                return false
            }
        }
        // Replaces the horizontal orientation given to the constructor.
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL)
        layoutManager.setReverseLayout(false)

        val recicler = dialogView?.findViewById<RecyclerView>(R.id.reciclerOpcionesVideo)
        recicler?.layoutManager = layoutManager

        val opcionesVideo  = ArrayList<VideoOpciones>()

        if (this.withImage) {
            opcionesVideo.add( VideoOpciones(2,"Si"))
            opcionesVideo.add( VideoOpciones(0,"No"))  }


        else {

            opcionesVideo.add( VideoOpciones(1,"Mi TV se ve mal", "¿Quieres que intentemos solucionarlo reiniciandolo?"))
            opcionesVideo.add( VideoOpciones(1,"Ya pagué y no tengo servicio", "¿Quieres que intentemos solucionarlo reiniciandolo?"))
            opcionesVideo.add( VideoOpciones(1,"No recuerdo mi PIN", "¿Quieres que lo reseteemos?"))
            opcionesVideo.add( VideoOpciones(0,"Cerrar"))

        }




        // The adapter receives this fragment along with the options.
        val adapter = VideoMisTramites(activity,opcionesVideo,this)
        recicler?.adapter = adapter



        dialogView?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        builder.setView(dialogView)

        return builder.create()
    }


}
