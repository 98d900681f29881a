package mx.talrilix.app.Fragments

import android.app.Dialog
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView

import java.lang.reflect.InvocationTargetException

import mx.talrilix.app.R
import mx.talrilix.app.WizzActivity
import mx.talrilix.app.TalriLixApplication
import mx.talrilix.model.MobileResponse
import mx.talrilix.model.MyAccount
import mx.talrilix.service.Volley.WebResponseDelegate
import mx.talrilix.service.Volley.WizzWebService
import mx.talrilix.util.MyUtils

import org.json.JSONObject

/**
 * This is an activity, not a fragment: it sets its own content view and closes itself with
 * finish().
 */
class ContrataIzziMovilFragment : WizzActivity(), WebResponseDelegate{
    lateinit var webService: WizzWebService
    var loadingOverlay: Dialog? = null
    var user: MyAccount? = null
    var webSettings: WebSettings? = null
    var script: String? = ""
    var showMessage = true

    override fun onCreate(savedInstanceState: Bundle?){
        super.onCreate(savedInstanceState)
        user = TalriLixApplication.cuenta
        setContentView(R.layout.fragment_contrata_izzi_movil)
        findViewById<ImageView>(R.id.bCancelar).setOnClickListener{
            finish()
        }

        // The WebView stays hidden until a page finishes whose URL contains none of "login",
        // "userlanding" or "secur".
        findViewById<WebView>(R.id.webViewIzziMovil).visibility = View.GONE

        loadingOverlay = Dialog(this, android.R.style.Theme_Translucent)
        webService = WizzWebService(this)
        webService.setmDelegate(this)

        webSettings = findViewById<WebView>(R.id.webViewIzziMovil).settings
        webSettings?.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        webSettings?.javaScriptEnabled = true
        webSettings?.loadWithOverviewMode = true
        webSettings?.allowFileAccess = true
        webSettings?.useWideViewPort = true
        findViewById<WebView>(R.id.webViewIzziMovil).setLayerType(View.LAYER_TYPE_HARDWARE, null)
        //set HTML5/DOM web-settings for WebView:
        try
        {
            Log.d("APP","Enabling HTML5-Features")
            // All reflective calls share one try block, so the first missing method skips the
            // rest; settings applied before it remain.
            var m = WebSettings::class.java.getMethod("setDomStorageEnabled", java.lang.Boolean.TYPE)
            m.invoke(webSettings, java.lang.Boolean.TRUE)
            m = WebSettings::class.java.getMethod("setDatabaseEnabled", java.lang.Boolean.TYPE)
            m.invoke(webSettings, java.lang.Boolean.TRUE)
            m = WebSettings::class.java.getMethod("setDatabasePath", String::class.java)
            m.invoke(webSettings, "/data/data/" + packageName + "/databases/")
            m = WebSettings::class.java.getMethod("setAppCacheMaxSize", java.lang.Long.TYPE)

            // 1024*1024*8 = 8,388,608 bytes, i.e. 8 MiB.
            m.invoke(webSettings, 1024*1024*8)
            m = WebSettings::class.java.getMethod("setAppCachePath", String::class.java)
            m.invoke(webSettings, "/data/data/" + packageName + "/cache/")
            m = WebSettings::class.java.getMethod("setAppCacheEnabled", java.lang.Boolean.TYPE)
            m.invoke(webSettings, java.lang.Boolean.TRUE)
            Log.d("APP", "Enabled HTML5-Features")
        }
        catch (e: NoSuchMethodException) {
            Log.e("APP", "Reflection fail", e)
        } catch (e: InvocationTargetException) {
            Log.e("APP", "Reflection fail", e)
        } catch (e: IllegalAccessException) {
            Log.e("APP", "Reflection fail", e)
        }

        // This try covers only assigning the client; exceptions thrown later inside its callbacks
        // are not caught here.
        try {
        findViewById<WebView>(R.id.webViewIzziMovil).webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                Log.d("APP","Cargando sitio en webview: [" + url + "]")
                // "logout" is tested first, so a URL containing both "logout" and "login" takes
                // the logout branch.
                if(url.contains("logout")) {
                    showMessage = false
                    // findFragmentById(...)!! throws if no fragment with that id is attached.
                    fragmentManager?.beginTransaction()
                            ?.remove(fragmentManager?.findFragmentById(R.id.fragmentIzziMovilWebView)!!)
                            ?.commit()
                }else if(url.contains("login") || url.contains("userlanding") || url.contains("secur")){
                    this@ContrataIzziMovilFragment.findViewById<WebView>(R.id.webViewIzziMovil).visibility = View.INVISIBLE
                }
                // Returning the default result lets the WebView load the URL itself; this method
                // only reacts to it.
                return super.shouldOverrideUrlLoading(view, url)
            }

            override fun onPageStarted(view: WebView, url: String, favIcon: Bitmap?) {
                super.onPageStarted(view, url, favIcon)
                Log.d("APP","Cargando sitio en webview: [" + url + "]")
                if(url.contains("logout")) {
                    showMessage = false
                }else if(url.contains("login") || url.contains("userlanding") || url.contains("secur")){
                    this@ContrataIzziMovilFragment.findViewById<WebView>(R.id.webViewIzziMovil).visibility = View.INVISIBLE
                }
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)

                Log.d("APP", "ON PAGE FINISHED [" + url + "]")
                // The start URL contains "userlanding", so the first loaded page stays invisible.
                if(url.contains("login") || url.contains("userlanding") || url.contains("secur")){
                    this@ContrataIzziMovilFragment.findViewById<WebView>(R.id.webViewIzziMovil).visibility = View.INVISIBLE
                }else
                    this@ContrataIzziMovilFragment.findViewById<WebView>(R.id.webViewIzziMovil).visibility = View.VISIBLE

                // The script runs only on the first finished page load
                if(mExecuteScript){

                    Log.d("APP", "Ejecutando script: [" + script + "]")
                    this@ContrataIzziMovilFragment.findViewById<WebView>(R.id.webViewIzziMovil).evaluateJavascript(script!!,{})
                    mExecuteScript = false
                }
            }

            // Any resource error removes the fragment, whether or not showMessage is set.
            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                super.onReceivedError(view, request, error)
                if(showMessage) {

                }
                fragmentManager?.beginTransaction()
                        ?.remove(fragmentManager?.findFragmentById(R.id.fragmentIzziMovilWebView)!!)
                        ?.commit()
            }
        }
        }catch (e: Exception){
            e.printStackTrace()
        }

        // Both fields need TalriLixApplication.cuenta to be non-null by now, or user!! throws.
        val postData = JSONObject()
        postData.put("numeroCuenta", user!!.cvNumberAccount)
        postData.put("correo", user!!.cvEmail)
        findViewById<WebView>(R.id.webViewIzziMovil).loadUrl(MyUtils.serverUrl("https://portal.example/portal/userlanding"))
        // The script request starts after loadUrl, so the reply can arrive before or after the
        // first page finishes.
        webService.performRequest(WizzWebService.Endpoint.WEBVIEWSCRIPT, postData, String::class.java, "", true, null)
    }
    /**
     * Property initializers run at construction, before onCreate, so this is already true when the
     * first callback fires.
     */
    private var mExecuteScript = true
    override fun didFInish(response: Any?, code: Any?) {
        when (response) {
            is MobileResponse<*> -> when (response.response) {
                is String -> when (code) {
                    // The code is matched by equality against the endpoint; other codes with a
                    // String response are ignored.
                    WizzWebService.Endpoint.WEBVIEWSCRIPT -> {
                        Log.d("APP", "Response script redirect izzi movil chingon")
                        script = response.response as String
                        Log.d("APP", script!!)
                        findViewById<WebView>(R.id.webViewIzziMovil).evaluateJavascript(script!!){
                            Log.d("APP","RESULTADO DE ESTA MADRE " + it)
                        }

                    }
                }
            }
        }
    }

    override fun didFinishWithError(endpoint: Any?, response: Any?, code: Int) {
        // Only a 409 from ISIZZIMOVIL is logged; every other failure, including WEBVIEWSCRIPT, is
        // dropped silently.
        if (endpoint == WizzWebService.Endpoint.ISIZZIMOVIL && code == 409)
            Log.d("APP", "Response script redirect izzi movil error")
    }
}
