/*
 * Holds app-wide constants, among them the base URLs, and static helpers: serverUrl lets a system
 * property redirect a base URL, and the others open the shared preferences file, run a view entry
 * animation and check connectivity in two ways.
 */
package mx.talrilix.util

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.view.View

import java.io.IOException

class MyUtils {

    companion object {

        const val APP_PUEBLOS = "APP";
        const val DIALOGO_MIT_PRESENTADO = "IS_DIALOGO_MIT_PRESENTE"

        const val USER_PUEBLOS = "wizzpm"
        const val USER_WIZZ_PLUS = "wizz"

        const val ORIGIN_CN_WIZZ = "WIZZ"

        /**
         * Base for TalriLixApiService; it ends in '/' as Retrofit's baseUrl requires.
         */
        const val URLBASE = "https://www.service-one.example/app-api/"
        const val URLIZZIAPI= "https://www.service-two.example/main-api/"
        const val URL_IZZI_MOVIL= "https://www.service-two.example/mobile/"
        const val URL_KONG_AWS = "https://prod.gateway.example/"
        const val URL_OAUTH_TEST = "https://qa.service-two.example/oauth/"

        /**
         * The base URL as given, or, when the system property talrilix.server is set (for example
         * "http://127.0.0.1:8080"), with its scheme://host[:port] replaced by that value and its
         * path kept.
         */
        @JvmStatic
        fun serverUrl(url: String): String {
            val server = System.getProperty("talrilix.server")
            if (server.isNullOrEmpty()) return url
            val pathStart = url.indexOf('/', url.indexOf("://") + 3)
            // With no path after the host, pathStart is -1 and the result is the server plus a
            // single '/'.
            return server.trimEnd('/') + if (pathStart < 0) "/" else url.substring(pathStart)
        }


        fun getMySharedPreferences(context: Context): SharedPreferences {
            // All callers share one private preferences file under a fixed name.
            return context.getSharedPreferences("asda", Context.MODE_PRIVATE)
        }

        fun animateView(view: View,delay:Long=0) {
            // Slides the view from 100 px below its resting place up to it while fading alpha from
            // 0 to 1.
            val animator = ObjectAnimator.ofPropertyValuesHolder(view,PropertyValuesHolder.ofFloat(View.TRANSLATION_Y,100F, 0F),PropertyValuesHolder.ofFloat("alpha",  0f, 1f))
            animator.duration = 600
            // Starts after the given delay in milliseconds; the default 0 starts at once.
            animator.startDelay = delay
            animator.start()
        }

        fun isNetworkAvailable(context: Context) : Boolean {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // Null when there is no active network; connected only means a link is up, not that
            // any server answers.
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            return activeNetworkInfo != null && activeNetworkInfo.isConnected
        }

        // Checks real internet reachability by pinging a public DNS server once
        fun isOnline(): Boolean {
            val runtime = Runtime.getRuntime()
            try {
                // Sends one ping as a child process; waitFor blocks the calling thread until it
                // exits, so this must stay off the main thread.
                val ipProcess = runtime.exec("/system/bin/ping -c 1 8.8.8.8")
                val  exitValue = ipProcess.waitFor()
                // Exit code 0 means a reply arrived; any other code, an IOException or an
                // interruption yields false.
                return exitValue == 0
            } catch (e: IOException) { e.printStackTrace() }
            catch (e: InterruptedException) { e.printStackTrace() }

            return false
        }

    }
}
