package mx.talrilix.app

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView

/**
 * Opens a link followed from the support chat: the "filename" extra is loaded in a WebView and
 * shown as the title.
 */
class Visualizador : WizzActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_visualizador)

        findViewById<ImageView>(R.id.imageBack).setOnClickListener { finish() }

        val url = intent.getStringExtra("filename")
        findViewById<TextView>(R.id.titulo).text = url

        val webView = findViewById<WebView>(R.id.webView)
        webView.settings.javaScriptEnabled = true
        webView.settings.builtInZoomControls = true
        webView.webViewClient = WebViewClient()
        if (url != null) {
            webView.loadUrl(url)
        }
    }
}
