/*
 * Web view screen with two modes picked from the INTENT_WEB_TYPE extra. In CHAT mode, the default
 * when the intent has no extras, it asks the S1 service for a chat URL built from the current
 * account's data and loads it. In GENERIC mode it loads the URL passed in INTENT_WEB_URL directly.
 * Both paths give the WebView the same JavaScript, focus and touch setup and install MyWebClient,
 * which hands every link the page follows to Visualizador instead of loading it here.
 */
package mx.talrilix.app

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_chat.*

import mx.talrilix.model.S1Response
import mx.talrilix.model.WizzResponse
import mx.talrilix.model.chatS1
import mx.talrilix.service.TalriLixApiService

class ChatActivity : WizzActivity() {

    enum class WEBPAGETYPE {
        GENERIC,
        CHAT
    }

    /**
     * Extra keys callers put on the intent: the mode as a serialized WEBPAGETYPE and, for GENERIC,
     * the page URL.
     */
    companion object{
        const val INTENT_WEB_TYPE= "WEBPAGETYPE"
        const val INTENT_WEB_URL= "WEBPAGEURL"
    }

    var typeGeneric:WEBPAGETYPE = WEBPAGETYPE.CHAT

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)

        // Any extras at all switch the mode to the enum read from INTENT_WEB_TYPE.
        if(intent.extras != null){
            typeGeneric = intent.getSerializableExtra(INTENT_WEB_TYPE) as WEBPAGETYPE
        }

        if (typeGeneric == WEBPAGETYPE.CHAT){
            try {
                // The storage permission request does not wait for an answer, and callS1Chat runs
                // right after it either way.
                if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(this, arrayOf<String>(Manifest.permission.WRITE_EXTERNAL_STORAGE), 100)
                }
                this.callS1Chat()
            }catch (ex: Exception){
                ex.printStackTrace()
            }
        } else {
            webview.settings.javaScriptEnabled = true
            webview.webViewClient = MyWebClient()
            webview.requestFocus(View.FOCUS_DOWN)
            // A touch down or up gives the WebView focus when it lacks it, so fields in the page
            // can take keyboard input. Returning false lets the WebView still process the touch.
            webview.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                    when (event!!.getAction()) {
                        MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP -> if (!v!!.hasFocus()) {
                            v!!.requestFocus()
                        }
                    }
                    return false
                }
            })

            val url = intent.getStringExtra(INTENT_WEB_URL)
            webview.loadUrl(url!!)
        }
    }

    private inner class MyWebClient : WebViewClient() {
        /**
         * Returning true stops the WebView from navigating; the URL goes to Visualizador under the
         * "filename" extra, so only pages given to loadUrl show here.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            println("URL: $url")
            val intent = Intent(this@ChatActivity, Visualizador::class.java)
            intent.putExtra("filename", url)
            startActivity(intent)
            return true
        }
    }

    /**
     * Requires an account: with none, the user is sent to login and no request is made.
     */
    fun callS1Chat(){
        var urlChat : String = ""
        var mCuenta = TalriLixApplication.cuenta
        if(mCuenta == null){
            killAndLogin()
            return
        }
        // A null rpt is sent as "000".
        var servicioId = mCuenta!!.rpt?: "000"
        var s1 = chatS1(
            mCuenta!!.cvEmail,
            mCuenta!!.nombreContacto,
            mCuenta!!.cvNumberAccount,
            "Soporte Tecnico",
            "Android-WizzApp",
            servicioId
        )
        // subscribeOn(io) keeps the network call off the main thread, while observeOn(main) lets
        // both callbacks close the loader and touch the WebView on the UI thread. On failure a
        // message is shown and invoqueChat still runs, with urlChat as initialised above.
        TalriLixApiService.Factory.callWebService().callS1(s1)
                .observeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(
                    { wizzResponse: WizzResponse<*> ->
                        closeLoader()
                        val chat = (wizzResponse.response as S1Response).urlChat
                        Log.i("Wizz URL",chat)

                        urlChat = chat
                        invoqueChat(urlChat)

                    },
                    { t: Throwable ->

                        showMessage(
                            0,
                            "Servicio no disponible por el momento, intente más tarde",
                            false
                        )
                        closeLoader()
                        Log.i("Wizz", "" + t.localizedMessage)
                        Log.i("Wizz", "Hiiiiiii")
                        invoqueChat(urlChat)
                    })
    }


    fun invoqueChat(urlN:String){
        try {

           if( TalriLixApplication.cuenta == null){
                killAndLogin()
            }
            // The WebView is made visible 4000 ms after this call regardless of load progress. The
            // Handler posts to the main thread, where this method runs.
            Handler().postDelayed(Runnable {
                webview.visibility = View.VISIBLE
            }, 4000)

            webview.settings.javaScriptEnabled = true
            webview.webViewClient = MyWebClient()
            webview.requestFocus(View.FOCUS_DOWN)
            webview.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                    when (event!!.getAction()) {
                        MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP -> if (!v!!.hasFocus()) {
                            v!!.requestFocus()
                        }
                    }
                    return false
                }
            })

            Log.d("URLCHAT: ",urlN)
            webview.loadUrl(urlN)

        }catch (ex:Exception){
            ex.printStackTrace()
        }
    }
    }
