package mx.talrilix.app.Fragments

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView

import mx.talrilix.app.R
import mx.talrilix.app.WizzActivity

/**
 * Technician tracking: loads the tracking page given in the "URL" extra and shows the car model
 * ("MODELO") and plates ("PLACA") of the technician.
 */
class SigueTecnicoWebView : WizzActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sigue_tecnico_web_view)

        findViewById<ImageView>(R.id.imageBack).setOnClickListener { finish() }
        findViewById<TextView>(R.id.modelo).text = intent.getStringExtra("MODELO") ?: "--"
        findViewById<TextView>(R.id.placa).text = intent.getStringExtra("PLACA") ?: "--"

        val webView = findViewById<WebView>(R.id.webView)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = WebViewClient()
        val url = intent.getStringExtra("URL")
        if (url != null) {
            webView.loadUrl(url)
        }
    }
}
