/*
 * Shows a card-details dialog with month, year and card-type spinners and an owner-name field, and
 * hands the chosen values to a delegate when OK is pressed. onCreateDialog inflates the layout,
 * fills the three lists through loadData and binds them to adapters. When the arguments carry a
 * Tarjeta, it cuts each list down to that card's single value. onItemSelected keeps mesSelected,
 * anoSelected and cardSelected in step with the spinners. onClick dismisses the dialog, then calls
 * didClickOkDomiciliar or didClickOKPagar depending on isDomiciliado. Arguments must be present,
 * so instances come from newInstance.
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
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.ListPopupWindow
import android.widget.Spinner

import androidx.fragment.app.DialogFragment

import java.text.SimpleDateFormat
import java.util.Date

import mx.talrilix.app.R
import mx.talrilix.model.Tarjeta

class DialogPickerTarjeta : DialogFragment(), AdapterView.OnItemSelectedListener, View.OnClickListener {
    /**
     * Current picks, seeded by loadData from the first entry of each list and updated by
     * onItemSelected; onClick unwraps them with !!.
     */
    private var mesSelected: String? = null
    private var anoSelected: String? = null
    private var cardSelected: String? = null
    private var edNombreOwner: EditText? = null
    /**
     * Backing lists for the three spinners; loadData refills them, and the card branch in
     * onCreateDialog cuts each down to one entry.
     */
    private val dataMes = ArrayList<PickerModel>()
    private val dataAno = ArrayList<PickerModel>()
    private val dataCard = ArrayList<PickerModel>()
    private var spinnerMes: Spinner? = null
    private var spinnerAno: Spinner? = null
    private var spinnerCard: Spinner? = null
    private var adapterCard: SpinnerAdapter? = null
    private var adapterMes: SpinnerAdapter? = null
    private var adapterYear: SpinnerAdapter? = null
    private var buttonOk: Button? = null

    /**
     * Chooses which delegate callback onClick fires: didClickOkDomiciliar when true,
     * didClickOKPagar otherwise.
     */
    var isDomiciliado = false

    /**
     * When null, pressing OK only dismisses the dialog.
     */
    var delegate: DialogoFillTarjetaDelegate? = null


    /**
     * Both callbacks take the same four strings, and only one of them fires per click.
     */
    interface DialogoFillTarjetaDelegate {
        fun didClickOKPagar(mes: String, ano: String, card: String, owner: String)
        fun didClickOkDomiciliar(mes: String, ano: String, card: String, owner: String)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val d = ColorDrawable(Color.TRANSPARENT)
        // Clears the window background to transparent; this relies on onCreateDialog having
        // already built the dialog.
        dialog!!.window?.setBackgroundDrawable(d)

        return super.onCreateView(inflater, container, savedInstanceState)
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val builder = AlertDialog.Builder(activity)
        val inflater = activity?.layoutInflater

        val dialogView = inflater?.inflate(R.layout.dialog_picker_tarjeta, null)


        // Must run before the adapters are built, since they are created over dataMes, dataAno and
        // dataCard.
        loadData()
        spinnerMes = dialogView?.findViewById<Spinner>(R.id.pickerMes)
        spinnerAno = dialogView?.findViewById<Spinner>(R.id.pickerAno)
        spinnerCard = dialogView?.findViewById<Spinner>(R.id.pickerCard)
        spinnerMes?.setOnItemSelectedListener(this)
        spinnerAno?.setOnItemSelectedListener(this)
        spinnerCard?.setOnItemSelectedListener(this)

        adapterMes = dataMes.let { SpinnerAdapter(activity, it) }
        adapterYear = dataAno.let { SpinnerAdapter(activity, it) }
        adapterCard = dataCard.let { SpinnerAdapter(activity, it) }

        spinnerMes?.adapter = adapterMes
        spinnerAno?.adapter = adapterYear
        spinnerCard?.adapter = adapterCard

        buttonOk = dialogView?.findViewById<Button>(R.id.buttonOK)
        edNombreOwner = dialogView?.findViewById<EditText>(R.id.edNombreOwner)
        buttonOk?.setOnClickListener(this)

        // Needs spinnerMes and spinnerAno already looked up, because it reads their popups by
        // reflection.
        setHeightSpinner()


        val tarjeta = Tarjeta()


        // arguments!! throws if the fragment was created without arguments; newInstance always
        // sets them.
        if (arguments!!.containsKey(KEY_TARJETA)) {

            // A given card replaces the pickers' options with its own values
            val tarjeta = arguments!!.getSerializable(KEY_TARJETA) as Tarjeta
            // The selected fields keep their loadData defaults here until a spinner reports a
            // selection.
            dataMes.clear()
            dataAno.clear()
            dataCard.clear()
            dataMes.add(PickerModel(0, "value", tarjeta.expirationMonth))
            dataAno.add(PickerModel(0, "value", tarjeta.expirationYear))
            dataCard.add(PickerModel(0, "value", tarjeta.cardType))

            adapterCard!!.notifyDataSetChanged()
            adapterYear!!.notifyDataSetChanged()
            adapterMes!!.notifyDataSetChanged()


        }



        builder.setView(dialogView)

        val dialog = builder.create()

        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))


        return dialog
    }

    /**
     * Rebuilds all three lists from scratch, so repeated calls leave no duplicates: twelve
     * zero-padded months, 51 years and three card types, then seeds the current picks from
     * position 0.
     */
    fun loadData() {


        dataCard.clear()
        dataAno.clear()
        dataMes.clear()


        for (i in 1..12) {
            // %02d pads single digits, so 1 becomes "01" and 12 stays "12".
            val mes = String.format("%02d", i)


            dataMes.add(PickerModel(0, mes, mes))
        }

        val fecha = Date()
        val dateFormat = SimpleDateFormat("YYYY")

        val currentYear = dateFormat.format(fecha)

        // The year list starts at a fixed 2018, not at the current year
        val year = "2018"
        val startYearLimit = 50
        val yearInt = year.toInt()



        // Runs from 2018 through 2068 inclusive, giving 51 entries; the break on the last year
        // stops the loop before i++ would leave the range.
        var i = yearInt
        while (i in yearInt..yearInt + startYearLimit) {
            val string = i.toString()


            // Pairs a two-digit suffix with the full year: "2018" gives substring(2) = "18", and
            // max(..., 0) keeps strings shorter than two characters whole.
            dataAno.add(PickerModel(0, string.substring(Math.max(string.length - 2, 0)), string))


            if (i == yearInt + startYearLimit) {
                break
            }
            i++

        }

        // Each card name maps to an id, and the when below attaches the matching drawable; an id
        // with no branch adds nothing.
        val cardTypes = HashMap<String, String>()

        cardTypes.put("VISA", "1")
        cardTypes.put("MASTER CARD", "2")
        cardTypes.put("AMERICAN EXPRESS", "3")

        // HashMap iteration does not follow insertion order, so the list order depends on hashing
        // and is reversed afterwards.
        val iter = cardTypes.entries.iterator()

        while (iter.hasNext()) {
            val entry = iter.next()
            val id = entry.value

            when (id) {

                "1" -> dataCard.add(PickerModel(R.drawable.visa, entry.value, entry.key))
                "2" -> dataCard.add(PickerModel(R.drawable.master_card, entry.value, entry.key))
                "3" -> dataCard.add(PickerModel(R.drawable.amex, entry.value, entry.key))
                else -> {
                }
            }


        }

        // dataCard[0] is read before reverse(), so cardSelected starts as whichever entry the map
        // iterated first.
        mesSelected = dataMes[0].value
        anoSelected = dataAno[0].value
        cardSelected = dataCard[0].value
        dataCard.reverse()


    }

    /**
     * Reaches Spinner's private mPopup field by reflection and sets the month and year dropdown
     * heights to 500 pixels; the card spinner keeps its default height.
     */
    fun setHeightSpinner() {

        // Any of the caught failures, such as a missing field or a popup that is not a
        // ListPopupWindow, is swallowed and the default heights stay.
        try {
            val popup = Spinner::class.java.getDeclaredField("mPopup")
            popup.isAccessible = true



            val popupWindowAno = popup.get(spinnerAno) as ListPopupWindow
            val popupWindowMes = popup.get(spinnerMes) as ListPopupWindow


            popupWindowAno.height = 500
            popupWindowMes.height = 500


        } catch (e: NoClassDefFoundError) {

        } catch (e: ClassCastException) {

        } catch (e: NoSuchFieldException) {

        } catch (e: IllegalAccessException) {

        }


    }


    /**
     * Only buttonOK is handled, and the dialog is dismissed before the delegate runs.
     */
    override fun onClick(view: View?) {


        when (view?.getId()) {

            R.id.buttonOK -> {

                dismiss()
                // If the field was not found, toString on the null text yields the string "null".
                val nombreDelOwner = edNombreOwner?.text.toString()

                if (this.isDomiciliado) {
                    delegate?.didClickOkDomiciliar(mesSelected!!, anoSelected!!, cardSelected!!, nombreDelOwner)
                } else {
                    delegate?.didClickOKPagar(mesSelected!!, anoSelected!!, cardSelected!!, nombreDelOwner)
                }
            }
        }
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

        // Spinners are matched by equality with the stored references, and any other parent falls
        // to the card branch; position indexes the list bound to that spinner.
        when (parent) {
            spinnerMes -> {
                mesSelected = dataMes.get(position).value

            }
            spinnerAno -> {
                anoSelected = dataAno.get(position).value

            }
            else -> {
                cardSelected = dataCard.get(position).value
            }
        }

    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
        TODO("not implemented")
    }


    companion object {

        private val KEY_TARJETA = "KEY_TARJETA"

        /**
         * Stores the card in the arguments bundle under KEY_TARJETA, which onCreateDialog checks;
         * putSerializable requires Tarjeta to be Serializable.
         */
        fun newInstance(tarjeta: Tarjeta): DialogPickerTarjeta {
            val args = Bundle()
            val fragment = DialogPickerTarjeta()
            args.putSerializable(KEY_TARJETA, tarjeta)
            fragment.arguments = args
            return fragment
        }
    }


}
