/*
 * Shows payment locations on a map and in a list. onCreate asks the map fragment for its map
 * asynchronously, and onMapReady fetches the locations for "596" from TalriLixApiService, doing
 * the network work on an IO thread and handling the result on the main thread. On a response with
 * empty error fields it builds one list of Lugares: branches first, each with a map marker and the
 * first one centering the camera, then banks, then establishments. That list feeds
 * LugaresPagoAdapter, and tapping a row pans the map only for branch rows, which relies on
 * branches coming first. Three navigation methods each finish this screen and start another
 * activity.
 */
package mx.talrilix.app

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Criteria
import android.location.LocationManager
import android.os.Bundle
import android.view.View
import android.widget.ListView
import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import mx.talrilix.controls.LugaresPagoAdapter
import mx.talrilix.model.Lugares
import mx.talrilix.model.LugaresPagoResponse
import mx.talrilix.service.TalriLixApiService

class SucursalesActivity : FragmentActivity(), OnMapReadyCallback {

    /**
     * Assigned only in a successful response; the list click handler reads it, and that handler is
     * installed only after the assignment.
     */
    lateinit var lugarespago: LugaresPagoResponse
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sucursales)
        val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)


    }

    override fun onMapReady(googleMap: GoogleMap) {

        // Work is subscribed on the IO scheduler and results are observed on the main thread, so
        // the map and ListView can be touched inside the callback. Only a response with both error
        // and error_description empty is processed, and the error callback does nothing, so a
        // failed fetch leaves the map and list empty.
        TalriLixApiService.create()?.getSucursales("596")?.observeOn(AndroidSchedulers.mainThread())?.subscribeOn(Schedulers.io())?.subscribe({ mBaseReponse ->
                if(mBaseReponse.error.length<=0 && mBaseReponse.error_description.length <= 0)
                {
                    val info: ArrayList<Lugares> = ArrayList();
                    var index = 0
                    this.lugarespago = mBaseReponse.response as LugaresPagoResponse;
                    for(sc in this.lugarespago.sucursales)
                    {
                        if(index == 0)
                        {
                            // geolocalizacion is a "lat,lng" string split on the comma, so
                            // "19.43,-99.13" becomes LatLng(19.43, -99.13) at zoom 14.
                            val center = LatLng(sc.geolocalizacion.split(",")[0].toDouble(),sc.geolocalizacion.split(",")[1].toDouble())
                            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(center,14.0f))
                        }
                        index++;

                        var lugares = Lugares()
                        lugares.coordenadas = sc.geolocalizacion
                        lugares.info = sc.direccion
                        // Rows are tagged "1" for branches, "2" for banks and "3" for
                        // establishments.
                        lugares.type = "1" //Sucursal
                        lugares.name = sc.sucursal
                        info.add(lugares)

                        googleMap.addMarker(MarkerOptions().position(LatLng(sc.geolocalizacion.split(",")[0].toDouble(),sc.geolocalizacion.split(",")[1].toDouble())).title(sc.sucursal).icon(BitmapDescriptorFactory.fromResource(R.drawable.pin)))

                    }

                    // Bank and establishment rows get no coordinates and no map marker.
                    for(bc in this.lugarespago.bancos)
                    {
                        var lugares = Lugares()
                        lugares.info = bc.type
                        lugares.type = "2" //Banco
                        lugares.name = bc.name
                        info.add(lugares)
                    }

                    for(bc in this.lugarespago.establecimientos)
                    {
                        var lugares = Lugares()
                        lugares.info = bc.type
                        lugares.type = "3" //Establecimiento
                        lugares.name = bc.name
                        info.add(lugares)
                    }

                    var adapter = LugaresPagoAdapter(this,0,info)
                    findViewById<ListView>(R.id.sucursales).adapter = adapter
                    // Rows follow the order in which they were added, so only positions below the
                    // branch count have coordinates. With 3 branches and 2 banks, taps on rows 0
                    // to 2 pan the map and taps on rows 3 and 4 return without doing anything.
                    findViewById<ListView>(R.id.sucursales).setOnItemClickListener { parent, view, position, id ->
                        if(position >= this.lugarespago.sucursales.size)
                        {
                            return@setOnItemClickListener
                        }
                        val center = LatLng(info[position].coordenadas.split(",")[0].toDouble(),info[position].coordenadas.split(",")[1].toDouble())
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(center,14.0f))
                    }

                }

                }, { error ->
        })



        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Passing true limits the choice to enabled providers.
        val provider = locationManager.getBestProvider(Criteria(), true)

        // When neither fine nor coarse location is granted, the method returns here without asking
        // for permission.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            return;
        }

        // getBestProvider returns null when no provider is enabled, and then there is no location.
        val location = provider?.let { locationManager.getLastKnownLocation(it) }
        if (location != null)
        {
            val sydney = LatLng(location.latitude, location.longitude)

        }
    }

    /**
     * The View parameter gives these methods the signature a layout onClick attribute needs. Each
     * one finishes this activity before starting the next, so this screen does not stay on the
     * back stack.
     */
    fun goToHelp(view: View){
        this.finish()
        this.startActivity(Intent(this,AyudaActivity::class.java));
    }

    fun goToMain(view: View){
        this.finish()
        this.startActivity(Intent(this,UserActivity::class.java));
    }

    fun goToConfig(view: View){
        this.finish()
        // Despite the method name, this opens EdoCuentaActivity.
        this.startActivity(Intent(this,EdoCuentaActivity::class.java));
    }


}
