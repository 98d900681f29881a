/*
 * Shows legal documents fetched from the LEGALES endpoint in a RecyclerView through LegaesAdapter.
 * The asynchronous reply arrives in didFInish, which hands the items to the adapter. A row tap
 * comes back through didPerformClick and opens that item's url_legal with ACTION_VIEW.
 */
package mx.talrilix.app

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import mx.talrilix.app.Adapters.LegaesAdapter
import mx.talrilix.model.LegalesItem
import mx.talrilix.model.MobileResponse
import mx.talrilix.service.Volley.WebResponseDelegate
import mx.talrilix.service.Volley.WizzWebService

class LegalesV2Activity : AppCompatActivity(), View.OnClickListener, WebResponseDelegate, DidPerformEvent{
    var adapterLegales: LegaesAdapter? = null
    lateinit var webService: WizzWebService

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_legales_v2)

        findViewById<ImageView>(R.id.imageBack).setOnClickListener(this)

        adapterLegales = LegaesAdapter(this)
        findViewById<RecyclerView>(R.id.recyclerLegales).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recyclerLegales).adapter = adapterLegales
        adapterLegales?.setDelegate(this)

        webService = WizzWebService(this)
        // The delegate is set before performRequest so the reply is delivered to didFInish.
        webService.setmDelegate(this)
        val cuenta = TalriLixApplication.cuenta
        // A null account or null origen makes equals false, so it gets "WIZZ PLUS". Only an origen
        // equal to "wizzpm" gets "WIZZ".
        val propietario_cuenta = if (cuenta?.origen.equals("wizzpm")) "WIZZ" else "WIZZ PLUS"

        // The Array<LegalesItem> class is passed along with the request, and didFInish later casts
        // the parsed result to that same type.
        webService.performRequest(WizzWebService.Endpoint.LEGALES, null, Array<LegalesItem>::class.java, propietario_cuenta, true, null)

    }

    override fun onClick(v: View?) {
        if (R.id.imageBack == v?.id) {
            finish()

        }

    }

    override fun didFInish(response: Any?, endpoint: Any?) {
        // Only a MobileResponse is handled here. Any other reply leaves the list unchanged.
        if (response is MobileResponse<*>) {
            Log.i("myTag", "LEGALES RESPONSE")
            // This is an unchecked cast: it relies on the service having parsed response.response
            // into the array type requested in onCreate.
            val respuesta: Array<LegalesItem> = response.response as Array<LegalesItem>
            adapterLegales?.setMClaveValores(respuesta)
            // A full refresh is needed because the adapter has no other signal that its whole data
            // set was replaced.
            adapterLegales?.notifyDataSetChanged()
        }
    }

    override fun didFinishWithError(endpoint: Any?, response: Any?, code: Int) {
    }

    override fun didPerformClick(view: View?, type: Int, pos: Int, data: Any) {
        // Only LegalesItem data opens a link, and clicks carrying other data types are ignored.
        if (data is LegalesItem) {
            val url_legal = data.url_legal
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url_legal))
            startActivity(browserIntent)
        }

    }

}
