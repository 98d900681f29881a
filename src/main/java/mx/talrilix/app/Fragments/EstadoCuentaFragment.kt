/*
 * Shows an account statement screen that hosts an InfoPagoFragment child in a container and
 * switches it between payment information and payment history from the segmented control. The
 * child reports back through its delegate, and those callbacks swap between the container and a
 * default-information view. The screen also fills in the balance, chooses a logo by account origin
 * and opens the payment screen. The help icon opens DialogAyudaPagos, whose choice either places a
 * phone call, asking for permission if it is missing, or opens the chat. onCreateView must run
 * first, because it sets up the child and manager that the other handlers use.
 */
package mx.talrilix.app.Fragments

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import info.hoang8f.android.segmented.SegmentedGroup

import mx.talrilix.app.ChatActivity
import mx.talrilix.app.Dialogs.DialogAyudaPagos
import mx.talrilix.app.PaymentPueblosActivity
import mx.talrilix.app.R
import mx.talrilix.app.TalriLixApplication
import mx.talrilix.model.EdoCuentaResponse
import mx.talrilix.util.MyUtils

/**
 * The fragment acts as the listener for all four callback sources itself: segment changes, child
 * load results, view clicks and dialog choices.
 */
class EstadoCuentaFragment : Fragment() ,RadioGroup.OnCheckedChangeListener,InfoPagoFragment.DidFinishLoadDelegate,
    View.OnClickListener, DialogAyudaPagos.DidClickDialogDelegate {
    lateinit var infoPagosFragment: Fragment
    lateinit var segmentControl: SegmentedGroup
    lateinit var textPeriodo: TextView
    var viewDefaultInformation: View? = null
    var manager: FragmentManager? = null
    var fragmentContainer: View? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view  =inflater.inflate(R.layout.fragment_estado_cuenta, container, false)

        setHasOptionsMenu(true)

        // The delegate is set before the child is committed, so its load results come back to
        // didFinishError or didFinishWithSucces.
        infoPagosFragment = InfoPagoFragment()
        (infoPagosFragment as InfoPagoFragment).delegate = this

        view.findViewById<RadioButton>(R.id.binformacionPago).setChecked(true)
        segmentControl = view.findViewById<SegmentedGroup>(R.id.segmentedControl)
        viewDefaultInformation = view.findViewById(R.id.viewDefaultInformation)
        segmentControl?.setOnCheckedChangeListener(this)
        fragmentContainer =  view.findViewById(R.id.fragmentPagosContainer)
        // onCheckedChanged later uses this same child manager to look up the fragment in
        // fragmentPagosContainer.
        manager = childFragmentManager
        manager?.let { manager ->
            manager.beginTransaction()?.let {
                it?.replace(R.id.fragmentPagosContainer,infoPagosFragment)?.commit()
            }
        }
        // If getCuenta() returns null, the Kotlin string concatenation produces "$ null".
        view.findViewById<TextView>(R.id.totalText).setText("$ "+TalriLixApplication.getCuenta()?.cvLastBalance)
        view.findViewById<ImageView>(R.id.actionHelp).setOnClickListener(this)


        textPeriodo = view.findViewById<TextView>(R.id.textPeriodo)
        // When there is no account, origen is null and the nullable equals returns false, so the
        // second logo is used.
        if(TalriLixApplication.getCuenta()?.origen.equals("wizzpm")){
            var drawable = activity?.resources?.getDrawable(R.drawable.logo_wizz)
            view.findViewById<ImageView>(R.id.imageLogoWizz).setImageDrawable(drawable)
        }else{
            var drawable = activity?.resources?.getDrawable(R.drawable.logo_wizz2)
            view.findViewById<ImageView>(R.id.imageLogoWizz).setImageDrawable(drawable)
        }
        view.findViewById<Button>(R.id.mBPagar).setOnClickListener {
            startActivity(Intent(activity,PaymentPueblosActivity::class.java))
        }

        return view
    }




    /**
     * The current child of the container is cast to InfoPagoFragment and told which adapter to
     * use. Checked ids other than these two are ignored.
     */
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        when(checkedId){
            R.id.binformacionPago ->{
                (manager?.findFragmentById(R.id.fragmentPagosContainer) as InfoPagoFragment).changeAdapter(
                    InfoPagoFragment.INFORMACION)
            }
            R.id.bHistorialPago ->{
                (manager?.findFragmentById(R.id.fragmentPagosContainer) as InfoPagoFragment).changeAdapter(
                    InfoPagoFragment.HISTORIAL)
            }

        }

    }

    /**
     * Both error types give the same result. The container is hidden with INVISIBLE, which keeps
     * its layout space, and the default view is shown and animated. Any other type leaves the
     * views unchanged.
     */
    override fun didFinishError(type: Int) {

        if(type == InfoPagoFragment.SIN_INFORMACION_PAGO){
            fragmentContainer?.visibility = View.INVISIBLE
            viewDefaultInformation?.visibility = View.VISIBLE
            MyUtils.animateView(viewDefaultInformation!!)
        }else if (type == InfoPagoFragment.SIN_HISTORIAL){
            fragmentContainer?.visibility = View.INVISIBLE
            viewDefaultInformation?.visibility = View.VISIBLE
            MyUtils.animateView(viewDefaultInformation!!)
        }
    }

    /**
     * The period text changes only for an EdoCuentaResponse, but the visibility is reset for any
     * success, which undoes didFinishError.
     */
    override fun didFinishWithSucces(response: Any?, code: Int) {
        if( response is EdoCuentaResponse){
            textPeriodo.setText(response.periodo)
        }
        fragmentContainer?.visibility = View.VISIBLE
        viewDefaultInformation?.visibility = View.INVISIBLE
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.actionHelp -> {
                var pagos  = DialogAyudaPagos()
                pagos.delegate = this
                // The dialog is shown through the parent's fragment manager with an empty tag.
                pagos.show(fragmentManager!!,"")
            }
        }
    }

    /**
     * Action 0 places a call and action 1 opens the chat. Any other value does nothing.
     */
    override fun didClickDialog(action: Int) {
        when(action){
            0 -> {
                if (ContextCompat.checkSelfPermission(activity!!.applicationContext,
                        Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    // Permission is already available, place the call
                    startActivity(Intent(Intent.ACTION_CALL,Uri.parse("tel:8005550100")))
                } else {
                    // Permission is missing and must be requested.
                    Toast.makeText(activity!!.applicationContext,"Activa los permisos para realizar llamadas",Toast.LENGTH_LONG).show()
                    // Request code 1 identifies this permission request in the activity's result
                    // callback. No call is placed in this branch.
                    ActivityCompat.requestPermissions(activity!!,arrayOf(Manifest.permission.CALL_PHONE),1)

                }

            }
            1 -> {
                startActivity(Intent(activity,ChatActivity::class.java))

            }
        }
    }
}
