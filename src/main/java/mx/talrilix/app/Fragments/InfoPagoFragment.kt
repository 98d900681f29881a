/*
 * Loads and shows either a summary of the account's current statement or its recent payment
 * history in one RecyclerView. Each request reads the account and credentials from
 * TalriLixApplication, runs through RxJava on the io scheduler and handles its result on the main
 * thread. onCreateView builds the request and starts the statement load, changeAdapter switches
 * between the two loads, and createModelPagos turns a statement response into display rows.
 * Outcomes go to the optional delegate, and the hosting activity, cast to WizzActivity, shows
 * loaders and messages and handles forced re-login. Tapping a history row calls back into
 * didClick, which asks the server to send that month's statement.
 */
package mx.talrilix.app.Fragments

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ListView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import mx.talrilix.app.Adapters.HistorialPagoAdapter
import mx.talrilix.app.Adapters.InformacionPagoAdapter
import mx.talrilix.app.Adapters.MyInterfaces
import mx.talrilix.app.R
import mx.talrilix.app.WizzActivity
import mx.talrilix.app.TalriLixApplication
import mx.talrilix.model.EdoCuentaResponse
import mx.talrilix.model.InformacionPago
import mx.talrilix.model.MiPago
import mx.talrilix.model.SendEdoRequest
import mx.talrilix.model.UserRequestInfo
import mx.talrilix.model.UserRequestInfoMonth
import mx.talrilix.service.TalriLixApiService

class InfoPagoFragment : Fragment(), MyInterfaces.CuentaDelegate {
    /**
     * Receives either the response with code 0 or an error type from the companion constants. When
     * it is null, results are only shown on screen.
     */
    var delegate: DidFinishLoadDelegate? = null

    /**
     * Both lateinit fields are set in onCreateView, so changeAdapter must not run before the view
     * exists, or reading userRequestInfo throws.
     */
    lateinit var recyclerInfoPagos: RecyclerView
    lateinit var userRequestInfo: UserRequestInfo
    var adapter: InformacionPagoAdapter? = null
    var adapterHistorial: HistorialPagoAdapter? = null
    /**
     * This one list instance is shared with InformacionPagoAdapter. createModelPagos refills it in
     * place, so the adapter sees the new rows without being rebuilt.
     */
    var informacionPagos: ArrayList<InformacionPago>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val mView = inflater.inflate(R.layout.fragment_recycler, container, false)

        informacionPagos = ArrayList()
        userRequestInfo = UserRequestInfo()

        userRequestInfo.account = TalriLixApplication.cuenta?.cvNumberAccount
        userRequestInfo.user = TalriLixApplication.credentials?.user
        userRequestInfo.secret = TalriLixApplication.credentials?.secret

        recyclerInfoPagos = mView.findViewById(R.id.mRecycler)

        // The statement view is the default, so it loads as soon as the view is created.
        callInformacionPagoWS(userRequestInfo)

        return mView
    }

    fun callInformacionPagoWS(mUser: UserRequestInfo) {



        // This outer catch also absorbs setup failures, such as the cast when the host is not a
        // WizzActivity.
        try {
            (activity as WizzActivity).showLoaderRocket()
            val apiService = TalriLixApiService.create()

            // subscribeOn moves the network call to an io thread wherever it sits in the chain,
            // and observeOn delivers both handlers on the UI thread. If create() returns null, the
            // null-safe chain sends nothing.
            apiService?.getEstadoDeCuenta(mUser)?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribeOn(Schedulers.io())
                    ?.subscribe( { res ->
                        (activity as WizzActivity).closeLoader()

                        // A non-empty error or description marks a failure. Code "011" forces
                        // re-login, and any other code reports SIN_INFORMACION_PAGO.
                        if (res.error.isNotEmpty() || res.error_description.isNotEmpty()) {
                            if (res.error == "011") {
                                (activity as WizzActivity).killAndLogin()
                            } else { delegate?.didFinishError(SIN_INFORMACION_PAGO) }
                        } else {
                            (activity as WizzActivity).closeLoader()

                            try {
                                // The adapter is attached before the rows are built, so the
                                // notifyDataSetChanged at the end of createModelPagos reaches it.
                                adapter = InformacionPagoAdapter(informacionPagos, activity as Context)
                                recyclerInfoPagos.adapter = adapter
                                recyclerInfoPagos.layoutManager = LinearLayoutManager(activity as Context, LinearLayoutManager.VERTICAL, false)

                                // RECIBIMOS EL MODELO DE PAGOS
                                createModelPagos(informacionPagos, res.response)

                                // Success is reported only after the rows are built. An exception
                                // in createModelPagos skips this call and is just printed.
                                delegate?.didFinishWithSucces(res.response,0)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }) {
                        // The second lambda handles stream errors such as network failure. The
                        // delegate is told first, because the activity calls that follow may throw
                        // once the fragment is detached.
                        delegate?.didFinishError(SIN_INFORMACION_PAGO)
                        try {
                            (activity as WizzActivity).showMessage(0,"No Internet",false)
                            (activity as WizzActivity).closeLoader()
                        } catch (e: Exception) { }
                    }

        } catch (e: Exception) { }

    }

    /**
     * Requests the last three months of payments, passed as the string "3", and replaces the
     * recycler's adapter with a HistorialPagoAdapter.
     */
    fun callHistorialPago() {
        try {
            val mUser = UserRequestInfoMonth()
            mUser.account = TalriLixApplication.cuenta?.cvNumberAccount
            mUser.user = TalriLixApplication.credentials?.user
            mUser.secret = TalriLixApplication.credentials?.secret
            mUser.months = "3"


            (activity as WizzActivity).showLoader()

            val apiService = TalriLixApiService.create()
            apiService?.getPaymentHistory(mUser)?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribeOn(Schedulers.io())
                    ?.subscribe( { res ->
                        (activity as WizzActivity).closeLoader()

                        if (res.error.isNotEmpty() || res.error_description.isNotEmpty()) {
                            // For history, the logout code is "211", not "011". Other errors
                            // end silently with no delegate call.
                            if (res.error == "211") {
                                (activity as WizzActivity).killAndLogin()
                            }
                        } else {
                            // An empty history returns early, so the recycler keeps its previous
                            // adapter and the delegate gets no call.
                            if (res.response.size == 0) {
                                return@subscribe
                            }

                            try {
                                adapterHistorial = HistorialPagoAdapter(activity as Context, res.response)
                                // Registering this fragment routes row taps from the history list
                                // to didClick.
                                adapterHistorial?.setDelegate(this)
                                recyclerInfoPagos.adapter = adapterHistorial
                                recyclerInfoPagos.layoutManager = LinearLayoutManager(activity as Context, LinearLayoutManager.VERTICAL, false)
                                adapterHistorial?.notifyDataSetChanged()
                                delegate?.didFinishWithSucces(res.response,0)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }) {
                        // A stream error reports SIN_HISTORIAL, while server-side errors other
                        // than "211" report nothing.
                        delegate?.didFinishError(SIN_HISTORIAL)
                        try {
                            (activity as WizzActivity).closeLoader()
                        } catch (e: Exception) { }
                    }
        } catch (e: Exception) {
           e.printStackTrace()
        }

    }

    /**
     * Clears arreglo and appends rows in the fixed slot order. The caller's adapter must already
     * wrap the same list for the final refresh to show them.
     */
    @SuppressLint("DefaultLocale")
    fun createModelPagos(arreglo: ArrayList<InformacionPago>?, response: EdoCuentaResponse) {

        // Clearing first keeps repeated loads from piling duplicate rows onto the shared list.
        arreglo?.clear()

        //MAPEANDO DATOS A LA VIEW
        var mSubtotal = 0
        // mSubtotal gathers only the TV, phone and internet extras for slot 4.
        var i: Int
        i = 0
        // Slots 0 to 9 fix the on-screen row order, and each slot adds one row at the end of the loop. Slot 7
        // also inserts its streaming rows before that.
        while (i <= 9) {
            // A fresh row is made on every pass. In slot 7 no field is set, but the row is still
            // appended after the streaming rows.
            val infoPago = InformacionPago()
            when (i) {
                0 -> {
                    infoPago.categoria = "Pagar antes de:"
                    infoPago.valor = response.fechaLimite
                }
                1 -> {
                    infoPago.categoria = "Saldo anterior:"
                    infoPago.valor = response.saldoAnterior
                }
                2 -> {
                    infoPago.categoria = "Servicios Contratados"
                    infoPago.header = 1

                }
                3 -> {
                    infoPago.categoria = response.paquete
                    infoPago.valor = response.totalPaquete
                }
                4 -> {
                    infoPago.categoria = "Complementos + consumos"

                    if (response.isExtraTV()) {
                        val total = response.totalTV
                        // substring(1) drops the first character before parsing. For example,
                        // totalTV "$150" plus totalInt "$200" gives 350. A remainder that is not a
                        // plain integer throws NumberFormatException up to the caller's catch.
                        mSubtotal += Integer.parseInt(total.substring(1))
                    }

                    if (response.isExtraTel()) {
                        val total = response.totalTel
                        mSubtotal += Integer.parseInt(total.substring(1))
                    }

                    if (response.isExtraInt()) {
                        val total = response.totalInt
                        mSubtotal += Integer.parseInt(total.substring(1))
                    }
                    // In "$$mSubtotal" the first $ is literal and the second starts the template,
                    // so 350 shows as "$350".
                    infoPago.valor = "$$mSubtotal"

                }
                5 -> {
                    infoPago.categoria = "Otros"
                    if (response.isExtraOtros) {
                        infoPago.valor = response.totalOtros
                    } else {
                        // Without extra charges, the fixed text "$ 0" is shown, with a space
                        // unlike the other amounts.
                        infoPago.valor = "$ 0"
                    }
                }
                6 -> {
                    infoPago.categoria = "Pagos"
                    infoPago.valor = "$" + response.getPagos()
                }
                7 -> {
                    if (response.isExtraOtt()) {
                        val pagoOtros = InformacionPago()
                        pagoOtros.categoria = "Suscripciones de Streaming"
                        pagoOtros.valor = ""
                        pagoOtros.header = 3
                        arreglo?.add(pagoOtros)
                        // Each streaming product adds one row of its name and "$" plus its unit
                        // price, after the heading row above.
                        for (ott in response.otts) {
                            val informacionPago = InformacionPago()
                            informacionPago.categoria = ott.productName
                            informacionPago.valor = "$" + ott.unitPrice
                            informacionPago.header = 3
                            arreglo?.add(informacionPago)
                        }
                    }
                }
                8 -> {
                    infoPago.categoria = response.pagoTexto
                    infoPago.header = 2
                }
                9 -> {
                    infoPago.categoria = "TOTAL A PAGAR"
                    // The total comes from the cached account, not from this response. If the
                    // account is null, the text becomes "$null".
                    infoPago.valor = "$" + TalriLixApplication.cuenta?.cvLastBalance
                }

            }

            arreglo?.add(infoPago)
            i++
        }
        // If no adapter has been attached yet, the rows are built but nothing is refreshed.
        adapter?.notifyDataSetChanged()


    }

    /**
     * Implemented by whoever owns this fragment to learn whether a load succeeded, with the
     * response, or failed, with one of the companion error types.
     */
    interface DidFinishLoadDelegate {
        fun didFinishWithSucces(response: Any?, code: Int)
        fun didFinishError(type: Int)
    }

    companion object {
        /**
         * SIN_INFORMACION_PAGO and SIN_HISTORIAL go to didFinishError. INFORMACION and HISTORIAL
         * select the view in changeAdapter.
         */
        val SIN_INFORMACION_PAGO = 100
        /**
         * SIN_INFORMACION_PAGO is 100 and SIN_HISTORIAL is 400, so both stay apart from the view
         * selectors 0 and 1.
         */
        val SIN_HISTORIAL = 400
        val INFORMACION = 0
        val HISTORIAL = 1
    }


    /**
     * Each switch fetches again from the network rather than reusing the last result. Any value
     * other than INFORMACION or HISTORIAL only logs.
     */
    fun changeAdapter(pagosType: Int) {
        if (pagosType == INFORMACION) {
            callInformacionPagoWS(userRequestInfo)
        }else if (pagosType == HISTORIAL) {
            callHistorialPago()
        }

        Log.d("pueblos","change Adapter")
    }

    /**
     * Sends the account, credentials, owner name and the tapped payment's month and year so that
     * statement is sent. On success the message names the request's user value as the destination.
     */
    override fun didClick(view: View?, pago: MiPago) {
        try {

            val sendEdoRequest = SendEdoRequest()
            sendEdoRequest.account = TalriLixApplication.cuenta?.cvNumberAccount
            sendEdoRequest.user = TalriLixApplication.credentials?.user
            sendEdoRequest.secret = TalriLixApplication.credentials?.secret
            sendEdoRequest.month = pago.month
            sendEdoRequest.year = pago.year
            sendEdoRequest.name = TalriLixApplication.cuenta?.cvNameAccount
            Log.d("pueblos", sendEdoRequest.toString())
            (activity as WizzActivity).showLoader()
            val apiService = TalriLixApiService.create()

            apiService?.sendEdoCuenta(sendEdoRequest)?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribeOn(Schedulers.io())
                    ?.subscribe({ res ->

                        (activity as WizzActivity).closeLoader()

                        try {
                            if (res.error.isNotEmpty() || res.error_description.isNotEmpty()) {
                                // Here "011" ends quietly, with no message and no re-login, unlike
                                // the statement load.
                                if (res.error == "011") {
                                    return@subscribe
                                }
                                (activity as WizzActivity).showMessage(0, "Servicio no disponible, intente más tarde.", false)
                            } else {
                                (activity as WizzActivity).showMessage(0, "Tu estado se envió correctamente a " + sendEdoRequest.user, false)
                            }
                        } catch (e: Exception) {

                        }
                    }) {
                        try {
                            (activity as WizzActivity).showMessage(0,"No Internet",false)
                            // On a stream error the payment list is hidden and the empty-state
                            // layout shown. requireView throws when the view is gone, and the
                            // catch absorbs it.
                            requireView().findViewById<ListView>(R.id.lista_pagos).visibility = View.GONE
                            requireView().findViewById<LinearLayout>(R.id.sinpagos).visibility = View.VISIBLE
                            (activity as WizzActivity).closeLoader()
                        } catch (e: Exception) { }
                    }

        } catch (e: Exception) {
        }
    }
}
