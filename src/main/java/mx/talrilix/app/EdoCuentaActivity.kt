/*
 * Account-statement screen: it shows the cached balance, requests the statement for the current
 * account and credentials on an io thread, and fills the layout on the main thread. The reply's
 * error fields choose the path. Code "011" sends the user back to login, other errors or data that
 * fillInvoice can't handle hide the scroll view, and a clean reply is shown by fillInvoice. The
 * goTo methods open other screens from the layout's buttons; three of the five finish this one
 * first.
 */
package mx.talrilix.app

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import mx.talrilix.model.EdoCuentaResponse
import mx.talrilix.model.UserRequestInfo
import mx.talrilix.service.TalriLixApiService

class EdoCuentaActivity : WizzActivity() {
    override fun onCreate(savedInstance: Bundle?) {
        super.onCreate(savedInstance)
        setContentView(R.layout.activity_edo_cuenta)
        this.init()
    }

    fun init() {
        findViewById<TextView>(R.id.totalText).text =
                "$ " + TalriLixApplication.cuenta?.cvLastBalance

        var userRequestInfo = UserRequestInfo()
        userRequestInfo.account = TalriLixApplication.cuenta?.cvNumberAccount
        userRequestInfo.user = TalriLixApplication.credentials?.user
        userRequestInfo.secret = TalriLixApplication.credentials?.secret

        showLoader()

        // The balance text is parsed as a double and truncated: "150.75" gives 150 and "0.40"
        // gives 0, which hides pagar; a missing balance counts as 0 and hides it too.
        val saldo = TalriLixApplication.cuenta?.cvLastBalance?.toDouble()?.toInt()
        if ((saldo ?: 0) <= 0) {
            findViewById<TextView>(R.id.pagar).visibility = View.GONE
        }

        // subscribeOn(io) runs the request off the main thread, and observeOn(mainThread) delivers
        // both callbacks where views may be changed.
        TalriLixApiService.Factory.create()?.getEstadoDeCuenta(userRequestInfo)
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribeOn(Schedulers.io())
                ?.subscribe({ ecr ->
                    this.closeLoader()

                    // A non-empty value in either error field counts as a failure, even when the
                    // response is present.
                    if (ecr.error.length > 0 || ecr.error_description.length > 0) {
                        if (ecr.error.equals("011")) {
                            killAndLogin()
                        } else {
                            findViewById<ScrollView>(R.id.scrol).visibility = View.GONE
                        }
                    } else {
                        try {
                            // Any exception from the cast or from fillInvoice, such as an amount
                            // that won't parse, hides the scroll view; rows filled before the
                            // exception keep their values.
                            fillInvoice(ecr.response as EdoCuentaResponse)
                        } catch (e: Exception) {
                            findViewById<ScrollView>(R.id.scrol).visibility = View.GONE
                        }
                    }

                }, { error ->
                    this.showMessage(0, "No Internet", false)
                    // A network error hides the statement after the "No Internet" message, and the
                    // loader is closed on this path too.
                    findViewById<ScrollView>(R.id.scrol).visibility = View.GONE
                    this.closeLoader()
                })
    }

    /**
     * Finishing before starting removes this screen from the back stack, so Back from the new
     * screen doesn't return here.
     */
    fun goToSucursal(view: View) {
        finish()
        startActivity(Intent(this, SucursalesActivity::class.java))
    }

    fun goToHome(view: View) {
        finish()
        startActivity(Intent(this, UserActivity::class.java))
    }

    /**
     * History and payments are opened without finish, so Back returns to this statement.
     */
    fun goToHistory(v: View) {
        startActivity(Intent(this, ListaPagos::class.java))
    }

    fun goToHelp(view: View) {
        finish()
        startActivity(Intent(this, AyudaActivity::class.java))
    }

    fun goToPayments(view: View) {
        startActivity(Intent(this, PaymentsActivity::class.java))
    }

    fun fillInvoice(ecr: EdoCuentaResponse) {
        findViewById<ScrollView>(R.id.scrol).visibility = View.VISIBLE

        findViewById<TextView>(R.id.textPeriodo).visibility = View.VISIBLE
        findViewById<TextView>(R.id.textPeriodo).text = "Periodo del " + ecr.periodo

        findViewById<TextView>(R.id.limite).text = ecr.fechaLimite
        findViewById<TextView>(R.id.anterior).text = ecr.saldoAnterior

        findViewById<TextView>(R.id.paqName).text = ecr.paquete
        findViewById<TextView>(R.id.paqP).text = ecr.totalPaquete

        // BigDecimal adds the decimal amounts exactly, so 100.10 plus 50.20 gives 150.30 with no
        // binary rounding.
        var tot = java.math.BigDecimal.ZERO

        if (ecr.isExtraTV) {
            // substring(1) drops the leading currency sign: "$120" gives 120, "$ 120.50" gives
            // 120.50. Any other text throws, and the caller's catch handles that.
            val str = ecr.totalTV.substring(1)
            tot += str.trim().toBigDecimal()
        }

        if (ecr.isExtraTel) {
            val str = ecr.totalTel.substring(1)
            tot += str.trim().toBigDecimal()
        }

        if (ecr.isExtraInt) {
            val str = ecr.totalInt.substring(1)
            tot += str.trim().toBigDecimal()
        }

        // The veo row is always made visible; with no extras flagged it shows "$0".
        findViewById<LinearLayout>(R.id.veo).visibility = View.VISIBLE

        if (ecr.isExtraVeo) {
            val str = ecr.totalVeo.substring(1)
            tot += str.trim().toBigDecimal()
        }

        // The veo row shows the sum of the TV, Tel, Int and Veo extras: "$100" and "$50" give
        // "$150", "$100.50" and "$50" give "$150.50".
        findViewById<TextView>(R.id.veoTot).text = "$" + tot

        findViewById<LinearLayout>(R.id.otros).visibility = View.VISIBLE

        // The otros amount is shown as the server's text, or "$ 0" when there is none.
        if (ecr.isExtraOtros) {
            findViewById<TextView>(R.id.otrosTot).text = ecr.totalOtros
        } else {
            findViewById<TextView>(R.id.otrosTot).text = "$ 0"
        }

        findViewById<TextView>(R.id.st).text = ecr.subTotal
        findViewById<TextView>(R.id.tp).text = ecr.pagos
        findViewById<TextView>(R.id.infop).text = ecr.pagoTexto
        // The total comes from the cached account balance, not from a figure in the statement
        // reply.
        findViewById<TextView>(R.id.total).text = TalriLixApplication.cuenta?.cvLastBalance
    }
}
