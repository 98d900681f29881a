/*
 * Shows payment places on a map and in a list. onCreateView inflates the layout, puts a new
 * SupportMapFragment into the map container and registers this fragment as its ready callback.
 * onMapReady then requests places for a bank key chosen from the account origin, on the io
 * scheduler, and handles the result on the main thread. It drops a marker for each branch, centers
 * the camera on the first one, and fills the list with branches, then banks, then establishments.
 * The response is kept in lugarespago so the list click handler can tell branch rows from the
 * others.
 */
package mx.talrilix.app.Fragments

import android.content.Context
import android.content.pm.PackageManager
import android.location.Criteria
import android.location.LocationManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

import mx.talrilix.app.R
import mx.talrilix.app.TalriLixApplication
import mx.talrilix.controls.LugaresPagoAdapter
import mx.talrilix.model.Lugares
import mx.talrilix.model.LugaresPagoResponse
import mx.talrilix.service.TalriLixApiService
import mx.talrilix.util.MyUtils

class SucursalesFragment : Fragment(), OnMapReadyCallback {
    /**
     * Created and attached in onCreateView; its getMapAsync call is what leads to onMapReady.
     */
    lateinit var mapFragment: SupportMapFragment
    override fun onMapReady(p0: GoogleMap) {
        // Bank key sent to getSucursales; it is replaced only when the account origin is exactly
        // "wizzpm".
        var claveBanco = "596"
        if (TalriLixApplication.cuenta?.origen=="wizzpm")
        {
            claveBanco = "032"
        }
        // When no network is available, no request is made, so the map gets no markers and the
        // list stays empty.
        if(MyUtils.isNetworkAvailable(this.activity!!.applicationContext))
        {
            val wsapi = TalriLixApiService.create()
            if (wsapi != null) {
                // subscribeOn moves the request to the io scheduler, and observeOn delivers the
                // result on the main thread, where the map and views are touched.
                wsapi.getSucursales(claveBanco)
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribeOn(Schedulers.io())
                    ?.subscribe({result ->
                        if (result.error.isEmpty() && result.error_description.isEmpty())
                        {
                            // Order matters: branches are added first, so list positions 0 to
                            // sucursales.size - 1 are branches.
                            var lugares: ArrayList<Lugares> = ArrayList()
                            // Kept in the field so the click listener below can read the branch
                            // count after this callback ends.
                            lugarespago = result.response as LugaresPagoResponse
                            var i: Int = 0
                            for (sucursal in lugarespago.sucursales)
                            {
                                // Only the first branch moves the camera, at zoom 14.
                                // geolocalizacion is split on a comma, so "19.43,-99.13" becomes
                                // LatLng(19.43, -99.13).
                                if (i==0)
                                {
                                    var newLatLngZoom: CameraUpdate? = null
                                    newLatLngZoom = CameraUpdateFactory.newLatLngZoom(
                                        LatLng(sucursal.geolocalizacion.split(",").get(0).toDouble(),
                                            sucursal.geolocalizacion.split(",").get(1).toDouble()), 14f)
                                    p0?.animateCamera(newLatLngZoom)
                                }
                                i++
                                var lugar = Lugares()
                                lugar.coordenadas= sucursal.geolocalizacion
                                lugar.info = sucursal.direccion
                                // Each entry gets a kind: "1" for branches, "2" for banks and "3"
                                // for establishments.
                                lugar.type = "1"
                                lugar.name = sucursal.sucursal
                                lugares.add(lugar)
                                p0?.addMarker(MarkerOptions().position(
                                    LatLng(sucursal.geolocalizacion.split(",").get(0).toDouble(),
                                        sucursal.geolocalizacion.split(",").get(1).toDouble()))
                                    .title(sucursal.sucursal)
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_place_purple)))
                            }

                            // Bank entries get no coordinates and no map marker.
                            for (banco in lugarespago.bancos)
                            {
                                var lugar = Lugares()
                                lugar.info= banco.type
                                lugar.type = "2"
                                lugar.name = banco.name
                                lugares.add(lugar)
                            }

                            // Establishments, like banks, only add a list row.
                            for (establecimiento in lugarespago.establecimientos)
                            {
                                var lugar = Lugares()
                                lugar.info= establecimiento.type
                                lugar.type = "3"
                                lugar.name = establecimiento.name
                                lugares.add(lugar)
                            }

                            var adapter = LugaresPagoAdapter(this.activity!!, 0, lugares)
                            view!!.findViewById<ListView>(R.id.sucursales).adapter = adapter
                            // With 3 branches, tapping position 2 zooms to the third branch, while
                            // position 3, the first bank, returns early because it has no
                            // coordinates.
                            view!!.findViewById<ListView>(R.id.sucursales).setOnItemClickListener { parent, view, position, id ->
                                // Only branch entries carry coordinates
                                if (position >= lugarespago.sucursales.size ) return@setOnItemClickListener
                                var newLatLngZoom: CameraUpdate? = null
                                newLatLngZoom = CameraUpdateFactory.newLatLngZoom(
                                    LatLng(lugares[position].coordenadas.split(",").get(0).toDouble(),
                                        lugares[position].coordenadas.split(",").get(1).toDouble()), 14f)
                                p0?.animateCamera(newLatLngZoom)
                            }
                        }
                    }
                    ) { error ->

                    }
            }

            var myLocation: LatLng? = null

            // Get LocationManager object from System Service LOCATION_SERVICE
            val locationManager = activity?.getSystemService(Context.LOCATION_SERVICE) as LocationManager

            // Create a criteria object to retrieve provider
            val criteria = Criteria()

            // Get the name of the best provider
            val provider = locationManager?.getBestProvider(criteria, true)

            // Get Current Location
            if (ContextCompat.checkSelfPermission(activity!!, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(activity!!, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // The last known location is read only when fine or coarse location permission is
                // granted. It stays null if the best enabled provider has no fix.
                val location = provider?.let { locationManager?.getLastKnownLocation(it) }
                if (location != null) {
                    myLocation = LatLng(location.latitude, location.longitude)
                }
            }
        }
    }

    /**
     * Set only when a response arrives with no error, inside the subscribe callback.
     */
    lateinit  var lugarespago: LugaresPagoResponse
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        var view = inflater.inflate(R.layout.fragment_sucursales, container, false)

        // A new map fragment is made each time the view is inflated, and it replaces whatever was
        // in mapContainer.
        mapFragment = SupportMapFragment.newInstance()
        mapFragment.getMapAsync(this)
        childFragmentManager.beginTransaction().replace(R.id.mapContainer, mapFragment).commit()
        // The logo uses the same origin test as the bank key in onMapReady, so the "wizzpm"
        // accounts get logo_wizz.
        if (TalriLixApplication.cuenta?.origen=="wizzpm")
        {
            view.findViewById<ImageView>(R.id.imageLogoSucursal).setImageDrawable(activity?.resources?.getDrawable(R.drawable.logo_wizz))
        }
        else
        {
            view.findViewById<ImageView>(R.id.imageLogoSucursal).setImageDrawable(activity?.resources?.getDrawable(R.drawable.logo_wizz2))
        }


        return view
    }


}
