/*
 * Runs a TV sale as a wizard of fragments shown one at a time in a single container. setPaso shows
 * a step and lights one of five indicators. Each fragment reports back through a delegate
 * callback, which stores its result in this activity's fields and calls setPaso with the next
 * step. Those fields are the only state the steps share, and later steps read earlier ones with
 * !!, so the callbacks must come in the wizard's order. onBackPressed maps each step to the one
 * before it, and the last step hands the order to a status screen.
 */
package mx.talrilix.app.preventaTv

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment

import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Calendar

import mx.talrilix.app.R
import mx.talrilix.app.WizzActivity
import mx.talrilix.app.preventaTv.fragments.FacturacionFragment
import mx.talrilix.app.preventaTv.fragments.FacturacionFragment2
import mx.talrilix.app.preventaTv.fragments.FacturacionFragment3
import mx.talrilix.app.preventaTv.fragments.PayTvFragment
import mx.talrilix.app.preventaTv.fragments.SaleTvCompleteFragment
import mx.talrilix.app.preventaTv.fragments.SelectDeliveryFragment
import mx.talrilix.app.preventaTv.fragments.SelectFormaPagoFragment
import mx.talrilix.app.preventaTv.model.PaymentPreventaTvItem
import mx.talrilix.app.preventaTv.model.TvFacturacionData
import mx.talrilix.app.preventaTv.model.TvOrdenPrice
import mx.talrilix.app.preventaTv.model.TvOrderDataPayment
import mx.talrilix.app.preventaTv.model.TvOrderDelivery

/**
 * The step codes are 1 (delivery), 2 (home payment), 3 (billing choice), 32 and 33 (billing
 * details), 4 (payment method), 5 (payment) and 6 (summary); a home delivery run with an invoice
 * goes 1, 2, 3, 32, 33, 4, 5, 6.
 */
class StepsVentaTvActivity: WizzActivity(), SelectFormaPagoFragment.SeleccionFormaPagoFragmentDelegate, PayTvFragment.PayTvFragmentDelegate, SelectDeliveryFragment.SelectDeliveryFragmentDelegate, FacturacionFragment.FacturacionFragmentDelegate, FacturacionFragment2.FacturacionFragment2Delegate , FacturacionFragment3.FacturacionFragment3Delegate, SaleTvCompleteFragment.SaleTvCompleteDelegate
{

    // Code of the step on screen, which onBackPressed reads to choose where to go; it is 0 until
    // the first setPaso.
    private var pasoActual = 0

    private var linearPaso1: LinearLayout? = null
    private var linearPaso2: LinearLayout? = null
    private var linearPaso3: LinearLayout? = null
    private var linearPaso4: LinearLayout? = null
    private var linearPaso5: LinearLayout? = null

    private var textoPaso1: TextView? = null
    private var textoPaso2: TextView? = null
    private var textoPaso3: TextView? = null
    private var textoPaso4: TextView? = null
    private var textoPaso5: TextView? = null

    private var liquidacion: Boolean = false
    private var envioDirect: Boolean = false

    // Order item from the launching intent; it may stay null, and onDidSelectRastreo then builds
    // one from the payment reference.
    private var tvOrdenInfo: PaymentPreventaTvItem ? = null
    private var tvOrdenPrice: TvOrdenPrice ? = null
    private var tvOrderDelivery: TvOrderDelivery ? = null
    private var tvFacturacionData: TvFacturacionData ? = null
    // Payment result of step 5; the next field holds the result of step 2, which a pickup order
    // never visits, so that one may reach the summary as null.
    private var tvOrderPayment: TvOrderDataPayment ? = null
    private var tvOrderPaymentDelivery: TvOrderDataPayment ? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The steps' data lives in this activity's fields, which a re-creation loses, and setPaso
        // below always starts the wizard again; so the old step's fragment, which can't be rebuilt
        // without that data, is not restored.
        super.onCreate(null)
        setContentView(R.layout.activity_pasos_tv)
        var extras = this.intent.extras
        // If extras is null, the !! throws inside the try and every field keeps its default; if
        // reading or casting the order fails, the two flags are never read and stay false.
        try {
            tvOrdenInfo = extras!!.getSerializable("tvOrdenInfo") as PaymentPreventaTvItem?
            liquidacion = extras.getBoolean("liquidacion", false)
            envioDirect = extras.getBoolean("envioDirect", false)
        } catch (error: Exception)
        {

        }

        this.linearPaso1 = findViewById(R.id.linearPaso1)
        this.linearPaso2 = findViewById(R.id.linearPaso2)
        this.linearPaso3 = findViewById(R.id.linearPaso3)
        this.linearPaso4 = findViewById(R.id.linearPaso4)
        this.linearPaso5 = findViewById(R.id.linearPaso5)


        this.textoPaso1 = findViewById(R.id.textoPaso1)
        this.textoPaso2 = findViewById(R.id.textoPaso2)
        this.textoPaso3 = findViewById(R.id.textoPaso3)
        this.textoPaso4 = findViewById(R.id.textoPaso4)
        this.textoPaso5 = findViewById(R.id.textoPaso5)

        // The on-screen arrow goes through onBackPressed, so it follows the same step map as the
        // system back key.
        findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            onBackPressed()
        }

        // Direct sending skips delivery and billing and opens at the payment method step: the order
        // goes to the home address, with no invoice.
        if(envioDirect)
        {
            tvOrderDelivery = TvOrderDelivery().apply { isDomicilio = true }
            tvFacturacionData = TvFacturacionData()
            setPaso(4)
        }
        else{
            setPaso(1)
        }

    }


    // paso must be one of the codes in the when below; any other code leaves fragment null, and
    // the !! at the commit throws.
    fun setPaso(paso: Int)
    {
        // Every indicator is greyed first and the branch for paso then lights one, so exactly one
        // is lit after each call.
        this.linearPaso1!!.setBackground(ResourcesCompat.getDrawable(resources, R.drawable.circulo_vaciotv_gris, null))
        this.linearPaso2!!.setBackground(ResourcesCompat.getDrawable(resources, R.drawable.circulo_vaciotv_gris, null))
        this.linearPaso3!!.setBackground(ResourcesCompat.getDrawable(resources, R.drawable.circulo_vaciotv_gris, null))
        this.linearPaso4!!.setBackground(ResourcesCompat.getDrawable(resources, R.drawable.circulo_vaciotv_gris, null))
        this.linearPaso5!!.setBackground(ResourcesCompat.getDrawable(resources, R.drawable.circulo_vaciotv_gris, null))
        this.textoPaso1!!.setTextColor(resources.getColor(R.color.gris_leve))
        this.textoPaso2!!.setTextColor(resources.getColor(R.color.gris_leve))
        this.textoPaso3!!.setTextColor(resources.getColor(R.color.gris_leve))
        this.textoPaso4!!.setTextColor(resources.getColor(R.color.gris_leve))
        this.textoPaso5!!.setTextColor(resources.getColor(R.color.gris_leve))
        this.pasoActual = paso
        var manager = supportFragmentManager
        var transaction = manager.beginTransaction()
        var fragment: Fragment? = null
        when(paso)
        {
            1 ->{
                //Elección de modo de entrega
                this.linearPaso1!!.setBackground(resources.getDrawable(R.drawable.circulo_vaciotv))
                this.textoPaso1!!.setTextColor(resources.getColor(R.color.wizzMorado))
                fragment = SelectDeliveryFragment(this)
            }
            2 ->{
                //Información de pago domicilio
                this.linearPaso2!!.setBackground(resources.getDrawable(R.drawable.circulo_vaciotv))
                this.textoPaso2!!.setTextColor(resources.getColor(R.color.wizzMorado))
                // forPago false marks this as the home delivery payment; its callback keeps the
                // result in tvOrderPaymentDelivery and moves on to billing.
                fragment = PayTvFragment(this.tvOrdenInfo, this.tvOrdenPrice!!, this.tvOrderDelivery!!, false, this)
            }
            3 ->{
                //Selección de facturación
                this.linearPaso3!!.setBackground(resources.getDrawable(R.drawable.circulo_vaciotv))
                this.textoPaso3!!.setTextColor(resources.getColor(R.color.wizzMorado))
                fragment = FacturacionFragment(this)
            }
            // Both billing sub-steps keep indicator 3 lit, so the bar still shows five steps.
            32 ->{
                //primera parte datos de facturación

                this.linearPaso3!!.setBackground(resources.getDrawable(R.drawable.circulo_vaciotv))
                this.textoPaso3!!.setTextColor(resources.getColor(R.color.wizzMorado))
                // The billing data from step 3 is filled in part by part: this step returns it
                // through its callback, and step 33 gets that returned object.
                fragment = FacturacionFragment2(this.tvFacturacionData!!, this)
            }
            33 ->{
                //segunda parte datos de facturación

                this.linearPaso3!!.setBackground(resources.getDrawable(R.drawable.circulo_vaciotv))
                this.textoPaso3!!.setTextColor(resources.getColor(R.color.wizzMorado))
                fragment = FacturacionFragment3(this.tvFacturacionData, this)
            }
            4 -> {
                //Método pago general
                this.linearPaso4!!.setBackground(resources.getDrawable(R.drawable.circulo_vaciotv))
                this.textoPaso4!!.setTextColor(resources.getColor(R.color.wizzMorado))
                fragment = SelectFormaPagoFragment(this.tvOrdenInfo, this)
            }
            5 ->{
                //Información de pago general
                this.linearPaso4!!.setBackground(resources.getDrawable(R.drawable.circulo_vaciotv))
                this.textoPaso4!!.setTextColor(resources.getColor(R.color.wizzMorado))
                fragment = PayTvFragment(this.tvOrdenInfo, this.tvOrdenPrice!!, this.tvOrderDelivery!!, true, this)
            }
            6 -> {
                //Vista Final
                this.linearPaso5!!.setBackground(resources.getDrawable(R.drawable.circulo_vaciotv))
                this.textoPaso5!!.setTextColor(resources.getColor(R.color.wizzMorado))
                // Everything gathered so far goes to the summary; only the order item and the
                // delivery payment are passed without !!.
                fragment = SaleTvCompleteFragment(this.tvOrdenInfo, this.tvOrdenPrice!!, this.tvOrderPayment!!, this.tvOrderPaymentDelivery, this.tvOrderDelivery!!, this.tvFacturacionData!!, this)
            }
        }
        // replace without addToBackStack drops the previous fragment, so going back builds a new
        // fragment for that step from this activity's fields.
        transaction.replace(R.id.contenedor, fragment!!, "1")
        transaction.commit()

    }

    // Billing choice (3) returns to delivery (1) even after home payment (2). Payment method (4)
    // returns to billing choice even when billing details were filled or direct sending opened at
    // 4. The first step and the summary close the activity.
    override fun onBackPressed() {
        when(this.pasoActual)
        {
            1,6 -> {
                finish()
            }

            2 -> {
                setPaso(1)
            }
            3 -> {
                setPaso(1)
            }
            32 ->{
                setPaso(3)
            }
            33 ->{
                setPaso(32)
            }
            4 -> {
                setPaso(3)
            }
            5 -> {
                setPaso(4)
            }
            else ->
            {
                Toast.makeText(this, "No puedes regresar en este punto.", Toast.LENGTH_SHORT).show()
            }
        }
    }

    // The payment method step passes the chosen price here, and steps 5 and 6 read it.
    override fun onClicSiguienteFormaPago(tvOrdenPrecio: TvOrdenPrice?) {
        this.tvOrdenPrice = tvOrdenPrecio
        setPaso(5)
    }

    // forPago tells the two uses of PayTvFragment apart: true is step 5 and leads to the summary,
    // false is step 2 and leads to billing. Both replace the stored delivery with the one the
    // fragment returns.
    override fun onClicSiguientePagoRealizado(tvOrderDataPayment: TvOrderDataPayment?, tvOrderDelivery: TvOrderDelivery?, forPago: Boolean) {

        if(forPago)
        {
            this.tvOrderPayment = tvOrderDataPayment
            this.tvOrderDelivery = tvOrderDelivery
            setPaso(6)
        }
        else
        {
            this.tvOrderPaymentDelivery = tvOrderDataPayment
            this.tvOrderDelivery = tvOrderDelivery
            setPaso(3)
        }
    }

    override fun onSelectMetodEntrega(tvOrderDelivery: TvOrderDelivery?) {
        this.tvOrderDelivery = tvOrderDelivery

        // Home delivery first goes through the home payment step, and any other method goes
        // straight to billing; a null choice throws at the !!.
        if(tvOrderDelivery!!.isDomicilio)
        {
            setPaso(2)
        }
        else
        {
            setPaso(3)
        }

    }

    override fun onSelectFacturacion(tvFacturacionData: TvFacturacionData?) {
        this.tvFacturacionData = tvFacturacionData
        // Only an invoice request goes through the two detail steps; without one, the flow jumps
        // to the payment method.
        if(tvFacturacionData!!.requiereFacturacion)
        {
            setPaso(32)
        }
        else
        {
            setPaso(4)
        }
    }

    override fun onSelectFacturacion2(tvFacturacionData: TvFacturacionData?) {
        this.tvFacturacionData = tvFacturacionData
        setPaso(33)
    }

    override fun onSelectFacturacion3(tvFacturacionData: TvFacturacionData?) {
        this.tvFacturacionData = tvFacturacionData
        setPaso(4)
    }

    // Opens the sale status screen with the order under the key ORDEN and closes the wizard, so
    // back from that screen does not return to the summary.
    override fun onDidSelectRastreo() {
        var pattern = "dd/MM/yyyy"
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            DateTimeFormatter.ofPattern(pattern)
            LocalDate.now()
        }
        else
        {
            val sdf = SimpleDateFormat()
            sdf.applyPattern(pattern)
            val c = Calendar.getInstance()
            sdf.format(c.getTime())
        }

        var intent = Intent(this, StatusSaleTvActivity::class.java)
        // Without an order item from the intent, one is built from step 5's payment reference,
        // which serves as both the payment number and the reference number.
        if(this.tvOrdenInfo == null)
        {
            this.tvOrdenInfo = PaymentPreventaTvItem()

            this.tvOrdenInfo!!.paymentNumber = this.tvOrderPayment!!.reference
            this.tvOrdenInfo!!.referenceNumber = this.tvOrderPayment!!.reference
            this.tvOrdenInfo!!.paymentDate = ""
        }
        intent.putExtra("ORDEN", this.tvOrdenInfo)
        startActivity(intent)
        finish()

    }
}
