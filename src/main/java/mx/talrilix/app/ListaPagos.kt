/*
 * Loads the account's recent payment history from the API and lists it, or shows the sinpagos
 * panel instead when there is nothing to show or the call fails. init builds the request from the
 * account and credentials held in TalriLixApplication, so those must be set before this screen
 * opens; the reply either feeds fillPagos or toggles the two views. fillPagos binds the list and
 * adds a click handler that, for rows whose relativeMes view is visible, asks the API to send that
 * month's statement and reports the outcome in a message.
 */
package mx.talrilix.app

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import mx.talrilix.controls.PagosListAdapter
import mx.talrilix.model.MiPago
import mx.talrilix.model.SendEdoRequest
import mx.talrilix.model.UserRequestInfoMonth
import mx.talrilix.service.TalriLixApiService

class ListaPagos : WizzActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_lista_pagos)

        // init must run after setContentView because its callbacks look up lista_pagos and
        // sinpagos by id.
        init()
    }

    fun init(){
        // A null account or null credentials leave the matching fields null here rather than
        // failing, because the ?. chain yields null.
        var req : UserRequestInfoMonth = UserRequestInfoMonth()

        req.account = TalriLixApplication.cuenta?.cvNumberAccount
        req.user = TalriLixApplication.credentials?.user
        req.secret = TalriLixApplication.credentials?.secret
        // months is a string field, so the count is sent as text.
        req.months = "3"

        showLoader()

        // Factory.create() may yield null; then call is null and the ?. chain below makes no
        // request.
        val call = TalriLixApiService.Factory.create()?.getPaymentHistory(req)

        // subscribeOn runs the network work on the IO scheduler, while observeOn delivers both
        // callbacks on the main thread, which they need because they change view visibility.
        call?.observeOn(AndroidSchedulers.mainThread())?.subscribeOn(Schedulers.io())?.subscribe(
                { data ->

                    closeLoader()

                    // Success means both the error code and its description are empty strings; any
                    // text in either is handled as a failure.
                    if(data.getError().length<=0 && data.getError_description().length<=0){
                        // An empty response list shows sinpagos and hides the list, for example
                        // when the account has no payments in the window.
                        if(data.getResponse().size == 0){
                            findViewById<LinearLayout>(R.id.sinpagos).visibility = View.VISIBLE
                            findViewById<ListView>(R.id.lista_pagos).visibility = View.GONE
                        } else {
                            // Any exception thrown while binding the list falls back to the same
                            // empty-state views.
                            try {
                                fillPagos(data.getResponse())
                            } catch (ex:java.lang.Exception) {
                                findViewById<LinearLayout>(R.id.sinpagos).visibility = View.VISIBLE
                                findViewById<ListView>(R.id.lista_pagos).visibility = View.GONE
                            }
                        }
                    } else {
                        // Error code "211" hands off to killAndLogin and returns without touching
                        // the views; every other code shows the empty state.
                        if(data.error.equals("211")){
                            killAndLogin()
                            return@subscribe
                        }
                        findViewById<LinearLayout>(R.id.sinpagos).visibility = View.VISIBLE
                        findViewById<ListView>(R.id.lista_pagos).visibility = View.GONE
                    }

                },{ error ->
                    showMessage( 0 ,"No Internet", false)
                    // A request that throws or gets no reply ends here: after the message, the
                    // list is hidden, sinpagos is shown and the loader closed.
                    findViewById<ListView>(R.id.lista_pagos).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.sinpagos).visibility = View.VISIBLE
                    closeLoader()
                }
        )

    }

    fun fillPagos(lp : List<MiPago>){
        // The adapter receives this activity both as context and as its fourth argument, and lp is
        // the same list the click handler indexes by position.
        val adaptador = PagosListAdapter(this@ListaPagos, R.layout.pagos_list_item, lp, this@ListaPagos)
        findViewById<ListView>(R.id.lista_pagos).visibility = View.VISIBLE
        findViewById<ListView>(R.id.lista_pagos).adapter = adaptador
        // Taps act only when the tapped row's relativeMes view is visible; other rows do nothing.
        findViewById<ListView>(R.id.lista_pagos).setOnItemClickListener { parent, view, position, id ->
            if(view.findViewById<View>(R.id.relativeMes).visibility == View.VISIBLE) {
                var edoRequest: SendEdoRequest = SendEdoRequest()

                edoRequest.account = TalriLixApplication.cuenta?.cvNumberAccount
                edoRequest.user = TalriLixApplication.credentials?.user
                edoRequest.secret = TalriLixApplication.credentials?.secret
                // position indexes lp directly, which matches the tapped row as long as the
                // adapter shows lp in the same order.
                edoRequest.month = lp[position].month
                edoRequest.year = lp[position].year
                edoRequest.name = TalriLixApplication.cuenta?.cvNameAccount

                showLoader()

                // As with the history call, a null service means no request is sent.
                val call = TalriLixApiService.Factory.create()?.sendEdoCuenta(edoRequest)

                call?.observeOn(AndroidSchedulers.mainThread())?.subscribeOn(Schedulers.io())?.subscribe(
                        { data ->

                            closeLoader()

                            // Same success test as the history reply; the confirmation text
                            // includes the request's user value.
                            if (data.getError().length <= 0 && data.getError_description().length <= 0) {
                                showMessage(0, "Tu estado se envió correctamente a ${edoRequest.getUser()}", false)
                            } else {
                                // Here the code that leads to killAndLogin is "011", not the "211"
                                // checked for the history call; other errors show the server's
                                // description.
                                if (data.error.equals("011")) {
                                    killAndLogin()
                                    return@subscribe
                                }
                                showMessage(0, data.getError_description(), false)
                            }

                        }, { error ->
                    showMessage(0, "No Internet", false)
                    // A failed send also hides the list that was already filled and shows
                    // sinpagos, so after it the list is no longer visible.
                    findViewById<ListView>(R.id.lista_pagos).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.sinpagos).visibility = View.VISIBLE
                    closeLoader()
                }
                )
            }
        }
    }
}
