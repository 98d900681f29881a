// Stand-in for the kotlinx.android.synthetic accessors (the Kotlin Android Extensions plugin is not part of this build):
// the views of layout activity_chat that the app reads, looked up by id.
package kotlinx.android.synthetic.main.activity_chat

import android.app.Activity
import android.webkit.WebView
import mx.talrilix.app.R

val Activity.webview: WebView get() = findViewById(R.id.webview)
