/*
 * Shows the public hotspots on a map and in a list. Once the stored token first arrives, a single
 * GET to hotspot/list runs. Its body is parsed with Gson, then sorted by distance from the last
 * known device position when one is available. The hotspots field is the state shared by the
 * adapter and the map. Both onMapReady and the response handler redraw the markers from it, so
 * markers appear whichever of the two finishes first.
 */
package mx.talrilix.app.hotspot

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Criteria
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.widget.ImageView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import mx.talrilix.app.Database.ViewModel.TokenView
import mx.talrilix.app.R
import mx.talrilix.app.WizzActivity
import mx.talrilix.model.HotspotResponse
import mx.talrilix.model.MobileResponse
import mx.talrilix.model.WifiModels.HotSpotsArrayResponse
import mx.talrilix.service.Volley.ErrorNetwork
import mx.talrilix.service.Volley.VolleySingleton
import mx.talrilix.util.MyUtils

/**
 * Hotspot map: asks GET hotspot/list on the Wizz API (Bearer access token) for the public
 * hotspots, marks them on the map and lists them nearest first when the device location is known.
 */
class HostpostMapActivity : WizzActivity(), OnMapReadyCallback {

    /**
     * Is assigned in onCreate before the observer or the request can call back into it.
     */
    private lateinit var adapter: HotspotAdapter
    private var map: GoogleMap? = null
    /**
     * Entries may be null, and every loop over the list skips them. The whole list is replaced
     * when a response arrives.
     */
    private var hotspots: ArrayList<HotspotResponse?> = ArrayList()
    /**
     * Makes sure only one request is sent. Later token emissions, or a null token, are ignored.
     */
    private var solicitado = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hostpost_map)

        findViewById<ImageView>(R.id.imageBack).setOnClickListener { finish() }

        adapter = HotspotAdapter(this)
        adapter.hotspots = hotspots
        val recycler = findViewById<RecyclerView>(R.id.recyclerHotspots)
        recycler.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recycler.adapter = adapter

        val mapFragment = SupportMapFragment.newInstance()
        mapFragment.getMapAsync(this)
        supportFragmentManager.beginTransaction().replace(R.id.mapContainer, mapFragment).commit()

        ViewModelProviders.of(this).get(TokenView::class.java).token.observe(this, Observer { token ->
            if (token != null && !solicitado) {
                solicitado = true
                cargarHotspots(token.accessToken)
            }
        })
    }

    /**
     * If the response has not arrived yet, this draws the empty list. mostrarHotspots then redraws
     * once data is in.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        map = googleMap
        mostrarEnMapa()
    }

    private fun cargarHotspots(accessToken: String?) {
        showLoader()
        val request = object : StringRequest(Request.Method.GET, MyUtils.serverUrl(MyUtils.URLIZZIAPI) + "hotspot/list",
                Response.Listener<String> { texto ->
                    closeLoader()
                    mostrarHotspots(texto)
                },
                Response.ErrorListener { error ->
                    closeLoader()
                    // On failure the current list and markers are left as they are, and only the
                    // error message is shown.
                    Toast.makeText(this, ErrorNetwork.parseErrornetwork(error).message, Toast.LENGTH_SHORT).show()
                }) {
            override fun getHeaders(): MutableMap<String, String> {
                val headers = HashMap<String, String>()
                // With a null or empty token, the request is sent without an Authorization header.
                if (!accessToken.isNullOrEmpty()) {
                    headers["Authorization"] = "Bearer $accessToken"
                }
                return headers
            }
        }
        VolleySingleton.getInstance(this).addToRequestQueue(request)
    }

    private fun mostrarHotspots(texto: String) {
        val tipo = object : TypeToken<MobileResponse<HotSpotsArrayResponse>>() {}.type
        // A body that cannot be parsed gives null and is then handled like an empty list.
        val respuesta: MobileResponse<HotSpotsArrayResponse>? = try {
            Gson().fromJson(texto, tipo)
        } catch (e: Exception) {
            null
        }
        // Copying into a fresh list means the sort below never touches the list Gson built. A
        // missing response or hotspot field gives an empty list.
        val lista = ArrayList<HotspotResponse?>(respuesta?.response?.hotspot ?: ArrayList())

        // Reads the device position when the response arrives, not when the map becomes ready.
        val ubicacion = ultimaUbicacion()
        if (ubicacion != null) {
            val resultado = FloatArray(1)
            for (hotspot in lista) {
                if (hotspot == null) continue
                // distanceBetween writes metres into resultado[0], which is reused for every
                // hotspot; a hotspot about 1.2 km away stores roughly 1200.0.
                Location.distanceBetween(ubicacion.latitude, ubicacion.longitude, hotspot.latitude, hotspot.longitude, resultado)
                hotspot.distance = resultado[0].toDouble()
            }
            // sortBy is stable, so hotspots at equal distances keep the server's order. Any entry
            // without a distance goes last through Double.MAX_VALUE. Without a position, the
            // server's order is kept as it is.
            lista.sortBy { it?.distance ?: Double.MAX_VALUE }
        }

        if (lista.isEmpty()) {
            // Prefers the server's message and falls back to the fixed text when there is none.
            Toast.makeText(this, respuesta?.message ?: "No hay hotspots disponibles", Toast.LENGTH_SHORT).show()
        }
        hotspots = lista
        adapter.hotspots = hotspots
        adapter.notifyDataSetChanged()
        mostrarEnMapa()
    }

    private fun mostrarEnMapa() {
        // Returns until the map exists; onMapReady calls this again later.
        val googleMap = map ?: return
        googleMap.clear()
        for (hotspot in hotspots) {
            if (hotspot == null) continue
            googleMap.addMarker(MarkerOptions().position(LatLng(hotspot.latitude, hotspot.longitude))
                    .title(hotspot.name).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_place_purple)))
        }
        // After sorting, the first non-null entry is the nearest hotspot, and the camera zooms to
        // it at level 14.
        val primero = hotspots.firstOrNull { it != null }
        if (primero != null) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(primero.latitude, primero.longitude), 14f))
        }
    }

    private fun ultimaUbicacion(): Location? {
        // Returns null unless fine or coarse location permission has been granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null
        }
        return try {
            val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // Returns null when no location provider is enabled, and the list then keeps the
            // server's order.
            val provider = locationManager.getBestProvider(Criteria(), true) ?: return null
            locationManager.getLastKnownLocation(provider)
        } catch (e: SecurityException) {
            null
        }
    }
}
