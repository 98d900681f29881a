/*
 * Builds an alert dialog with a non-scrolling list of tappable options, choosing the layout and
 * the option set from flags the caller sets before it is shown. withImage selects a confirmation
 * layout with an image and a Si/No pair. Otherwise isTelefonia chooses between a phone problem
 * list and a TV problem list. Each option carries an integer code and a label, and some also carry
 * a follow-up question; all of them go to VideoMisTramites together with this fragment.
 */
package mx.talrilix.app

import android.app.AlertDialog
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

import mx.talrilix.controls.VideoMisTramites
import mx.talrilix.model.VideoOpciones

/**
 * The fields are read only in onCreateDialog, so they must be set before the dialog is created.
 */
class Dialog : DialogFragment(){
    var isTelefonia : Boolean = false
    var robot : Int? = null
    var withImage : Boolean = false
    var titleAviso : String = ""

    /**
     * The JvmName renames avoid a clash with the setters Kotlin generates for these var
     * properties, which would share the same JVM signatures.
     */
    @JvmName("assignWithImage") fun setWithImage(valor: Boolean) { withImage = valor }
    @JvmName("assignRobot") fun setRobot(valor: Int?) { robot = valor }
    @JvmName("assignTitleAviso") fun setTitleAviso(valor: String) { titleAviso = valor }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // DialogFragment creates its dialog in onCreateDialog before onCreateView runs, so dialog
        // is set here; the transparent window lets the layout's own background show.
        dialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): android.app.Dialog {
        val builder = AlertDialog.Builder(activity)
        val inflater = activity?.layoutInflater
        var dialogView : View? = null
        if(withImage){
            dialogView = inflater?.inflate(R.layout.confirmar_reinicio , null)
            val tvAviso = dialogView?.findViewById<TextView>(R.id.textoAviso)
            val tvImagenAviso = dialogView?.findViewById<ImageView>(R.id.imagenDialog)
            tvAviso?.text = titleAviso
            // robot must hold a drawable resource id whenever withImage is true, because a null
            // throws here.
            tvImagenAviso?.setImageResource(robot!!)
        }else{
            dialogView = inflater?.inflate(R.layout.videodialog, null)
            val tvAviso = dialogView?.findViewById<TextView>(R.id.titleDialog)
            tvAviso?.text = titleAviso
        }

        // Both scroll directions are disabled, so the list never scrolls; the HORIZONTAL
        // orientation passed here is replaced by VERTICAL just below.
        val mHorizontalLayout = object: LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false) {
            override fun canScrollVertically(): Boolean {
                return false
            }

            override fun canScrollHorizontally(): Boolean {
                return false
            }
        }

        mHorizontalLayout.orientation = LinearLayoutManager.VERTICAL
        mHorizontalLayout.reverseLayout = false
        // Both layouts need reciclerOpcionesVideo; if it is absent, the safe calls skip it and no
        // options appear.
        var recyclerView = dialogView?.findViewById<RecyclerView>(R.id.reciclerOpcionesVideo)

        recyclerView?.layoutManager = mHorizontalLayout

        var opciones = arrayListOf<VideoOpciones>()

        // Example: withImage true gives two entries with codes 2 and 0; both flags false gives
        // four entries with codes 1, 1, 1 and 0.
        if(withImage){
            val opcion3 = VideoOpciones(2,"Si")
            val opcion4 = VideoOpciones(0,"No")
            opciones.add(opcion3)
            opciones.add(opcion4)
        }else if(isTelefonia){
            val opcion0 = VideoOpciones(1,"No tengo tono")
            val opcion1 = VideoOpciones(1,"No puedo hacer/recibir llamadas")
            val opcion2 = VideoOpciones(1,"Mi equipo no enciende")
            val opcion3 = VideoOpciones(0,"Otros")
            opciones.add(opcion0)
            opciones.add(opcion1)
            opciones.add(opcion2)
            opciones.add(opcion3)
        }else{
            val opcion0 = VideoOpciones(1,"Mi TV se ve mal","¿Quieres que intentemos solucionarlo reiniciandolo?")
            val opcion1 = VideoOpciones(1,"Ya pagué y no tengo servicio","¿Quieres que intentemos solucionarlo reiniciandolo?")
            val opcion2 = VideoOpciones(1,"No recuerdo mi PIN","¿Quieres que lo reseteemos?")
            val opcion3 = VideoOpciones(0,"Cerrar")
            opciones.add(opcion0)
            opciones.add(opcion1)
            opciones.add(opcion2)
            opciones.add(opcion3)
        }

        // The fragment itself is passed to the adapter along with the options.
        val videoMisTramites = VideoMisTramites(activity, opciones, this)
        recyclerView?.adapter = videoMisTramites
        dialogView?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        builder.setView(dialogView)
        return builder.create()
    }
}
