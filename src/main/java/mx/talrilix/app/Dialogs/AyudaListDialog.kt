/*
 * Shows a titled list of OptionDialog entries inside an AlertDialog built from a custom layout,
 * and passes any choice made in that list on to an outer listener. The caller sets opciones,
 * titleAviso and delegate before the dialog is created, because onCreateDialog reads them once to
 * fill the title and build a DialogListAdapter. The adapter reports clicks back to this fragment,
 * which acts as its AyudaDelegate and forwards each one unchanged.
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
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import mx.talrilix.app.Adapters.DialogListAdapter
import mx.talrilix.app.Adapters.DialogListAdapter.AyudaDelegate
import mx.talrilix.app.R
import mx.talrilix.model.OptionDialog

class AyudaListDialog : DialogFragment(), AyudaDelegate {

    /**
     * Read only in onCreateDialog, so changing it after the dialog is built does not refresh the
     * list.
     */
    var opciones : ArrayList<OptionDialog>? = null
    var titleAviso : String = ""

    var delegate: AyudaDelegate? = null

    /**
     * Called by the adapter, which gets this fragment as its delegate; with no outer delegate set,
     * the click is dropped.
     */
    override fun clickAction(optionDialog: OptionDialog?) {
        delegate?.clickAction(optionDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        (dialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)))
        return super.onCreateView(inflater, container, savedInstanceState)
    }



    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder: AlertDialog.Builder = AlertDialog.Builder(activity)
        val inflater : LayoutInflater? = this.activity?.layoutInflater
        val rootView : View? = inflater?.inflate(R.layout.videodialog, null)

        // Vertical and not reversed, so options appear top to bottom in list order.
        val llm = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)

        val title = rootView?.findViewById<TextView>(R.id.titleDialog)
        title?.text = titleAviso

        val recycler = rootView?.findViewById<RecyclerView>(R.id.reciclerOpcionesVideo)
        recycler?.layoutManager = llm
        val adapter = DialogListAdapter(activity, opciones)
        // Routes the adapter's clicks through clickAction above.
        adapter.delegate = this
        recycler?.adapter = adapter

        rootView?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))


        builder.setView(rootView)


        return builder.create()
    }



}
