/*
 * At process start, sets up the Magnes SDK and keeps its PayPal metadata id. It then loads the
 * first stored account and credentials from ActiveAndroid into companion fields that the rest of
 * the app reads. When credentials exist, it re-authenticates in the background. A reply with empty
 * error fields replaces the stored account and modem info with the fresh response. Without stored
 * credentials, both companion fields are set to null.
 */
package mx.talrilix.app

import com.activeandroid.Model
import com.activeandroid.app.Application
import com.activeandroid.query.Delete
import com.activeandroid.query.Select
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import lib.android.paypal.com.magnessdk.MagnesSDK
import lib.android.paypal.com.magnessdk.MagnesSettings
import mx.talrilix.model.DexterModemInfo
import mx.talrilix.model.MyAccount
import mx.talrilix.model.WizzCredentials
import mx.talrilix.model.WizzResponse
import mx.talrilix.service.TalriLixApiService

class TalriLixApplication : Application() {

    companion object {
        var cuenta: MyAccount? = null
        var credentials: WizzCredentials? = null
        /**
         * This is lateinit and is assigned only in onCreate, so reading it earlier throws
         * UninitializedPropertyAccessException.
         */
        lateinit var paypalMetadataId: String

        @JvmName("obtenerCuenta") fun getCuenta() = cuenta
        @JvmName("obtenerCredentials") fun getCredentials() = credentials
        @JvmName("asignarCuenta") fun setCuenta(valor: MyAccount?) { cuenta = valor }
        @JvmName("asignarCredentials") fun setCredentials(valor: WizzCredentials?) { credentials = valor }
    }

    override fun onCreate() {
        super.onCreate()

        // Initialize Magnes SDK.
        val magnesSettings = MagnesSettings.Builder(this).build()
        MagnesSDK
            .getInstance()
            .setUp(magnesSettings)

        val magnesResult = MagnesSDK.getInstance()
            .collectAndSubmit(this)


        paypalMetadataId = magnesResult.paypalClientMetaDataId

        // Usar ActiveAndroid para almacenar datos locales
        val accounts = Select().from(MyAccount::class.java).execute<MyAccount>()
        // Only the first row returned is used, so when several are stored, the query order decides
        // which one becomes the account.
        if (accounts.size > 0) {
            cuenta = accounts[0]
        }

        // Usar ActiveAndroid para almacenar credenciales
        val allCredentials = Select().from(WizzCredentials::class.java).execute<WizzCredentials>()
        if (allCredentials.size > 0) {
            credentials = allCredentials[0]
            // Marks the loaded credentials as a refresh before they are sent to authenticateUser.
            credentials!!.isRefresh = true

            // If the service cannot be created, onCreate returns here. The stored account and
            // credentials stay loaded but are not refreshed.
            val wizzAPI = TalriLixApiService.create() ?: return

            // The call runs on the io scheduler and its result is handled on the main thread.
            // Errors go to the empty handler at the end, so the stored data stays unchanged when
            // the request fails.
            wizzAPI.authenticateUser(credentials!!)
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribeOn(Schedulers.io())
                ?.subscribe({ wizzAccountDto ->
                    if (wizzAccountDto.error.length <= 0 && wizzAccountDto.error_description.length <= 0) {
                        // Limpiar información almacenada anterior
                        Delete().from(MyAccount::class.java).execute<Model>()
                        // Both tables are emptied before saving, so the response replaces the old
                        // records. When isDisplayWifi is false, no modem info is left stored.
                        Delete().from(DexterModemInfo::class.java).execute<Model>()
                        // Guardar información
                        try {
                            // Takes the first izziPhone entry as the main phone. If the list is
                            // empty or the entry is not a String, the exception is printed and the
                            // field keeps its previous value.
                            wizzAccountDto.response.telefonoPrincipal = (wizzAccountDto.response.izziPhone.get(0) as String)
                        } catch (e1: Exception) {
                            e1.printStackTrace()
                        }

                        wizzAccountDto.response.save()

                        try {
                            wizzAccountDto.response.telefonoPrincipal = (wizzAccountDto.response.izziPhone.get(0) as String)
                        } catch (e1: Exception) {
                        }

                        if (wizzAccountDto.response.isDisplayWifi) {
                            wizzAccountDto.response.dexter.save()
                        }
                    }
                }) { }
        } else {
            cuenta = null
            credentials = null
        }

    }

}
