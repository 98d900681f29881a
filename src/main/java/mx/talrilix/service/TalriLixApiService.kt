/*
 * Declares the backend endpoints as a Retrofit interface whose methods each return an RxJava 2
 * Observable of WizzResponse wrapping the payload type. The companion's two factories build the
 * same client: 60-second connect and read timeouts, a Gson converter that reads and writes only
 * @Expose fields, and a base URL passed through MyUtils.serverUrl so a system property can
 * redirect it. Each factory call builds a new client and replaces the global RxJava error handler.
 * With Retrofit's RxJava 2 adapter, a request is sent only when the returned Observable is
 * subscribed, once per subscription.
 */
package mx.talrilix.service

import android.util.Log

import com.google.gson.GsonBuilder

import io.reactivex.Observable
import io.reactivex.plugins.RxJavaPlugins

import java.util.concurrent.TimeUnit

import mx.talrilix.model.CardsResponse
import mx.talrilix.model.DeleteToken
import mx.talrilix.model.EdoCuentaResponse
import mx.talrilix.model.InsertToken
import mx.talrilix.model.IntrawayUpdateInfo
import mx.talrilix.model.LugaresPagoResponse
import mx.talrilix.model.MiPago
import mx.talrilix.model.MyAccount
import mx.talrilix.model.PaymentRequest
import mx.talrilix.model.PaymentResponse
import mx.talrilix.model.ProfilePhoto
import mx.talrilix.model.RecoverRequest
import mx.talrilix.model.RefresUserParams
import mx.talrilix.model.RefreshUser
import mx.talrilix.model.S1Response
import mx.talrilix.model.SendEdoRequest
import mx.talrilix.model.TokenRequest
import mx.talrilix.model.UserPhotoRequest
import mx.talrilix.model.UserRequestInfo
import mx.talrilix.model.UserRequestInfoMonth
import mx.talrilix.model.WizzCredentials
import mx.talrilix.model.WizzResponse
import mx.talrilix.model.chatS1
import mx.talrilix.util.MyUtils

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

interface TalriLixApiService {
    companion object Factory {

        fun callWebService(): TalriLixApiService {

            // Installs a process-wide handler for errors RxJava cannot deliver, such as failures
            // after a subscriber has disposed; it replaces any earlier handler and logs a fixed
            // message, not the throwable.
            RxJavaPlugins.setErrorHandler { throwable ->
                Log.e("error", "asd")
            }

            // Only the read and connect timeouts are raised to 60 seconds; the write timeout keeps
            // OkHttp's default.
            val httpClient = OkHttpClient.Builder()
                    .readTimeout(60, TimeUnit.SECONDS)
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .build()

            // Only @Expose fields are serialized or parsed, so a model field without it, such as
            // SoldTvItem.isHeader, is never sent or filled.
            val gson = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
            val retrofit = Retrofit.Builder()
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .baseUrl(MyUtils.serverUrl(MyUtils.URLBASE)).client(httpClient).build()
            return retrofit.create(TalriLixApiService::class.java)
        }

        /**
         * Builds the same configuration as callWebService; it also logs URLBASE as written, before
         * any redirection by serverUrl.
         */
        fun create(): TalriLixApiService {

            RxJavaPlugins.setErrorHandler { throwable ->
                Log.e("error", "asd")
            }

            Log.d("APP",MyUtils.URLBASE)

            val gson = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()

            val httpClient = OkHttpClient.Builder()
                    .readTimeout(60, TimeUnit.SECONDS)
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .build()
            val retrofit = Retrofit.Builder()
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .baseUrl(MyUtils.serverUrl(MyUtils.URLBASE))
                    .client(httpClient)
                    .build()
            return retrofit.create(TalriLixApiService::class.java)
        }

    }

    /**
     * Fixed headers send the platform and app id; the nombre argument is URL-encoded and appended
     * as the query string ?nombre=...
     */
    @Headers("Plataform:Android","App-Id:lol")
    @GET("getRgmImage/")
    fun getRgmImage(@Query("nombre") nombre : String): Observable<WizzResponse<String>>

    @Headers("Plataform:Android","App-Id:lol")
    @POST("authenticate/")
    fun authenticateUser(@Body credentials: WizzCredentials?): Observable<WizzResponse<MyAccount>>

    @Headers("Plataform:Android","App-Id:lol")
    @POST("requestToken/")
    fun getTokens(@Body token: TokenRequest): Observable<WizzResponse<CardsResponse>>

    @Headers("Plataform:Android","App-Id:lol")
    @POST("insertarTarjeta/")
    fun insertCard(@Body card: InsertToken): Observable<WizzResponse<String>>

    @Headers("Plataform:Android","App-Id:lol")
    @POST("borrarTarjeta/")
    fun deleteToken(@Body token: DeleteToken): Observable<WizzResponse<String>>

    /**
     * No fixed headers here: the caller supplies App-Id for each request, and no Plataform header
     * is sent.
     */
    @POST("pay/")
    fun payAccount(@Header("App-Id") origen : String,@Body payment: PaymentRequest): Observable<WizzResponse<PaymentResponse>>

    @Headers("Plataform:Android","App-Id:lol")
    @POST("resetPassword/")
    fun resetPassword(@Body payment: RecoverRequest): Observable<WizzResponse<String>>

    /**
     * Unlike most endpoints this path has no trailing slash, so it resolves to the base path plus
     * exactly "callS1".
     */
    @Headers("Plataform:Android","App-Id:lol")
    @POST("callS1")
    fun callS1(@Body chatS1: chatS1): Observable<WizzResponse<S1Response>>



    @Headers("Plataform:Android","App-Id:lol")
    @POST("profile/setPhoto")
    fun setUserImage(@Body image: UserPhotoRequest): Observable<WizzResponse<String>>

    @Headers("Plataform:Android","App-Id:lol")
    @POST("profile/getPhoto")
    fun getUserImage(@Body info: UserRequestInfo): Observable<WizzResponse<ProfilePhoto>>



    @Headers("Plataform:Android","App-Id:lol")
    @POST("getEdoCuenta/")
    fun getEstadoDeCuenta(@Body user: UserRequestInfo): Observable<WizzResponse<EdoCuentaResponse>>

    @Headers("Plataform:Android","App-Id:lol")
    @POST("getPaymentHistory/")
    fun getPaymentHistory(@Body user: UserRequestInfoMonth): Observable<WizzResponse<List<MiPago>>>

    @Headers("Plataform:Android","App-Id:lol")
    @POST("sendEdoCuenta/")
    fun sendEdoCuenta(@Body user: SendEdoRequest): Observable<WizzResponse<String>>

    /**
     * The only endpoint that declares Content-Type itself; the Gson converter already produces a
     * JSON body.
     */
    @Headers("Plataform:Android", "App-Id:lol", "Content-Type:application/json")
    @POST("account/refresh")
    fun refreshUserAccount(@Body user: RefresUserParams): Observable<WizzResponse<RefreshUser>>

    @Headers("Plataform:Android","App-Id:lol")
    @POST("wifi-manager/updateCm")
    fun updateCm(@Body user: IntrawayUpdateInfo): Observable<WizzResponse<String>>


    /**
     * A GET like getRgmImage: rpt travels as a query parameter and there is no request body.
     */
    @Headers("Plataform:Android","App-Id:lol")
    @GET("getSucursales/")
    fun getSucursales(@Query("rpt") rpt : String): Observable<WizzResponse<LugaresPagoResponse>>


}
