/*
 * Shows the outcome of a payment, using a ticket and a retry flag passed in the fragment
 * arguments. newInstance stores both values, and onCreateDialog reads them back and fills the
 * folio and authorization labels. It then uses the ticket message to choose between the success
 * layout (empty message) and the rejected layout (non-empty message), which sets the icon, the
 * texts and the visible buttons. Tapping OK dismisses the dialog and sends the delegate
 * PAGO_REINTENTAR or PAGO_EXITO, while Cancel only dismisses. onCreateView runs once the dialog
 * exists and makes its window background transparent.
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
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import mx.talrilix.app.R
import mx.talrilix.model.TicketPago

class DialogPagoExito: DialogFragment() {

    companion object {
        val EXTRA_TICKET = "EXTRA_TICKET"
        val EXTRA_REINTENTAR = "REINTENMTAr"
        /**
         * Outcome codes passed to the delegate from the OK button: retry when a rejected payment
         * may be tried again, success otherwise.
         */
        val PAGO_REINTENTAR = 20
        val PAGO_EXITO = 10


        /**
         * Stores the ticket as a Serializable and the retry flag in the arguments, so both are
         * still there if the fragment is recreated.
         */
        fun newInstance(ticketPago: TicketPago, dejarReintentar: Boolean): DialogPagoExito {
            val bundle = Bundle()
            val dialog = DialogPagoExito()
            bundle.putSerializable(EXTRA_TICKET, ticketPago)
            bundle.putBoolean(EXTRA_REINTENTAR, dejarReintentar)
            dialog.arguments = bundle
            return dialog
        }


    }
    private var textFolioTitle: TextView? = null
    private var textAutorizaionTitle: TextView? = null
    private var ticketPago: TicketPago? = null
    /**
     * Stays false unless the arguments hold the ticket key, in which case the stored retry flag is
     * read.
     */
    private var dejarReintentar: Boolean? = false
    private var buttonOk: Button? = null

    private var imageEstatusPago: ImageView? = null
    private var buttonCancel: Button? = null
    var delegate: ConfirmarCancelarDialog.DialogConfirmarCancelarDelegate? = null
    private var linearAutorizacion: LinearLayout? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var dialog: Dialog?

        dialog = getDialog()
        dialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        return super.onCreateView(inflater, container, savedInstanceState)

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val builder = AlertDialog.Builder(activity)
        // Get the layout inflater
        val inflater = activity?.layoutInflater
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        val view = inflater?.inflate(R.layout.dialog_pago_exitoso, null)

        buttonCancel = view?.findViewById<Button>(R.id.buttonCancel)
        imageEstatusPago = view?.findViewById<ImageView>(R.id.imageEstatusPago)
        textFolioTitle = view?.findViewById<TextView>(R.id.textFolioTitle)
        textAutorizaionTitle = view?.findViewById(R.id.textAutorizaionTitle)

        // newInstance always stores both keys, so for dialogs created through it both of these
        // reads take place.
        if(getArguments()!!.containsKey(EXTRA_TICKET)) {
            dejarReintentar = getArguments()!!.getBoolean(EXTRA_REINTENTAR)
        }

        if(getArguments()!!.containsKey(EXTRA_REINTENTAR)) {

            ticketPago = getArguments()!!.getSerializable(EXTRA_TICKET) as TicketPago?
        }

        if (getArguments() != null) {

            buttonOk = view?.findViewById<Button>(R.id.buttonOK)

            textAutorizaionTitle?.text = "Autorizacion: " + ticketPago?.paymentAuthorization
            textFolioTitle?.text = "Folio: " +  ticketPago?.paymentFolio

            // A non-empty message marks a rejected or pending payment and starts from the cross
            // icon.
            if(ticketPago?.message!!.length > 0) {
                imageEstatusPago?.setImageResource(R.drawable.ic_tache_pago)

                // With retry allowed, both buttons stay visible: Cancel closes and OK asks for a
                // retry.
                if(dejarReintentar!!) {
                    textFolioTitle?.text = "Su pago fue rechazado\n ¿Desea volver a intententarlo?"
                    textAutorizaionTitle?.text = ticketPago?.message

                    // A payment still being processed is shown as accepted
                    if(ticketPago!!.message!!.contains("procesando")) {
                        textFolioTitle?.text = ""
                        buttonCancel?.visibility = View.GONE
                        imageEstatusPago?.setImageResource(R.drawable.ic_pinchi_paloma)
                    }

                }else {
                    // Without retry only OK remains, and it will report PAGO_EXITO.
                    textFolioTitle?.text = "Su pago fue rechazado"
                    textAutorizaionTitle?.text = ticketPago?.message
                    buttonCancel?.visibility = View.GONE
                }
                // Cancel never notifies the delegate, so closing here reports no outcome.
                buttonCancel?.setOnClickListener {
                    dismiss()
                }

            }else {
                // An empty message is a successful payment, so only OK is shown, with the reference.
                buttonCancel?.visibility = View.GONE
                view?.findViewById<TextView>(R.id.textReferenciaTitle)?.apply {
                    text = "Referencia: " + ticketPago?.paymentReference
                    visibility = View.VISIBLE
                }
            }

            // Example: a non-empty message without "procesando" and with retry allowed gives
            // puedeReintentar 1, then reintentar 1, so the delegate gets PAGO_REINTENTAR (20); an
            // empty message leaves both at 0 and sends PAGO_EXITO (10).
            buttonOk?.setOnClickListener {
                dismiss()
                var reintentar = 0
                var puedeReintentar = 0
                if(ticketPago?.message!!.length > 0) {
                    if(dejarReintentar!!) {
                        puedeReintentar = 1
                    }
                }
                try {
                    // No retry while the payment is still being processed
                    if (!ticketPago!!.message!!.contains("procesando")) {
                        reintentar = puedeReintentar
                    }
                } catch (e: Exception) {
                    // If the processing test throws, the decision falls back to whatever
                    // puedeReintentar holds.
                    reintentar = puedeReintentar
                }

                // The dialog has already been dismissed, so the delegate acts after it closes.
                delegate?.didClickConfirmarEliminar(if(reintentar!=0)DialogPagoExito.PAGO_REINTENTAR else DialogPagoExito.PAGO_EXITO)

            }
        }
        builder.setView(view)

        return builder.create()
    }

}
