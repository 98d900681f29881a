/*
 * Collects the new home's map location, the address fields and proof-of-address photos for a
 * same-city move. The map arrives asynchronously in onMapReady. There, map taps and the last known
 * device position both go through marcarUbicacion, which keeps a single marker and writes the
 * coordinates into the shared model. Proof photos pass through a scan screen (request 100) and a
 * confirmation screen (request 200). The list is kept in comprobante and stored through
 * UtilsTramites. siguiente checks the fields, the location and the photos, then composes the
 * address before moving on with request 300.
 */
package mx.talrilix.app.Tramites.CambioDomicilio;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import mx.talrilix.app.R;
import mx.talrilix.app.Tramites.AclaracionSaldo.ConfirmarComprobanteActivity;
import mx.talrilix.app.Tramites.AclaracionSaldo.EscaneaComprobanteActivity;
import mx.talrilix.app.Tramites.UtilsTramites;
import mx.talrilix.service.Volley.Utils;

/**
 * Second step of a same-city address change: the user marks the new home on the map, writes the
 * address and a reference, and attaches a proof of address. The model from "DOMICILIO" is then
 * passed on to VisitaDomicilioActivity; its RESULT_OK is handed back to the caller.
 */
public class MapaDomicilioActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Comes from the caller and is changed in place, then sent on in the same extra key.
     */
    private CambioDomicilioModel domicilioModel;
    /**
     * Starts empty. After each confirmation it is replaced with whatever UtilsTramites.getFotos
     * returns.
     */
    private ArrayList<String> comprobante = new ArrayList<>();
    /**
     * Stays null until onMapReady. marcarUbicacion is only reached from map callbacks, so it runs
     * after this field is set.
     */
    private GoogleMap map;
    private EditText calle, numeroExt, numeroInt, colonia, referencia;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mapa_domicilio);

        // Photos of an earlier trámite must not travel with this one.
        UtilsTramites.borrarValores(this);

        ((TextView) findViewById(R.id.h_title)).setText("Cambio de domicilio");
        ((ImageView) findViewById(R.id.show_menu)).setImageResource(R.drawable.regresar);
        ((ImageView) findViewById(R.id.show_menu)).setColorFilter(Color.BLACK);
        ((RelativeLayout) findViewById(R.id.hcontainer)).setBackgroundColor(getResources().getColor(R.color.izzi_amarillo));
        ((TextView) findViewById(R.id.h_title)).setTextColor(Color.BLACK);

        // The caller must supply extras holding a CambioDomicilioModel under "DOMICILIO"; without
        // any extras this line throws.
        domicilioModel = (CambioDomicilioModel) getIntent().getExtras().getSerializable("DOMICILIO");

        calle = findViewById(R.id.calle);
        numeroExt = findViewById(R.id.numeroExt);
        numeroInt = findViewById(R.id.numeroInt);
        colonia = findViewById(R.id.colonia);
        referencia = findViewById(R.id.referenciaDomicilio);

        // The map fragment is created in code and swapped into mapContainer. getMapAsync later
        // calls onMapReady on this activity.
        SupportMapFragment mapFragment = SupportMapFragment.newInstance();
        mapFragment.getMapAsync(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.mapContainer, mapFragment).commit();

        // The list is still empty here, so the icon starts as the attach image.
        actualizarInterfaz();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                marcarUbicacion(latLng);
            }
        });

        // Starts on the device's last known position when location may be read.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            try {
                LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                // Passing true restricts the choice to enabled providers. When none is enabled the
                // result is null, and no position is read.
                String provider = locationManager.getBestProvider(new Criteria(), true);
                Location location = provider == null ? null : locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    marcarUbicacion(new LatLng(location.getLatitude(), location.getLongitude()));
                }
            } catch (SecurityException e) {
            }
        }
    }

    private void marcarUbicacion(LatLng latLng) {
        // Clearing first keeps exactly one marker. A new tap moves both the pin and the stored
        // coordinates, and the camera zooms to level 16.
        map.clear();
        map.addMarker(new MarkerOptions().position(latLng).title("Nuevo domicilio"));
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16f));
        // A tap at latitude 19.4326 stores "19.4326". Once these strings are non-null, the
        // location check in siguiente passes.
        domicilioModel.setLatitud(String.valueOf(latLng.latitude));
        domicilioModel.setLongitud(String.valueOf(latLng.longitude));
    }

    /**
     * Shows the selected image once at least one photo is held, and the attach image otherwise.
     */
    public void actualizarInterfaz() {
        ((ImageView) findViewById(R.id.check)).setImageResource(comprobante.size() > 0 ? R.drawable.selected : R.drawable.adjuntar);
    }

    /**
     * With photos already held, they are stored and the confirmation screen opens (200). Otherwise
     * the scanner opens (100) to take the first photo.
     */
    public void adjuntar(View view) {
        Utils.hideKeyboard(this);
        if (comprobante.size() > 0) {
            UtilsTramites.guardarFotos(this, comprobante);
            startActivityForResult(new Intent(this, ConfirmarComprobanteActivity.class), 200);
        } else {
            startActivityForResult(new Intent(this, EscaneaComprobanteActivity.class), 100);
        }
    }

    /**
     * Checks run in a fixed order: text fields, then map point, then proof photo. The first
     * failure shows its toast and stops. The interior number is the only optional field.
     */
    public void siguiente(View view) {
        Utils.hideKeyboard(this);
        if (texto(calle).isEmpty() || texto(numeroExt).isEmpty() || texto(colonia).isEmpty() || texto(referencia).isEmpty()) {
            Toast.makeText(this, "Para continuar, llena todos los campos", Toast.LENGTH_SHORT).show();
            return;
        }
        if (domicilioModel.getLatitud() == null || domicilioModel.getLongitud() == null) {
            Toast.makeText(this, "Marca en el mapa la ubicación de tu nuevo domicilio", Toast.LENGTH_SHORT).show();
            return;
        }
        if (comprobante.size() < 1) {
            Toast.makeText(this, "Adjunta tu comprobante de domicilio para continuar", Toast.LENGTH_SHORT).show();
            return;
        }

        // With calle "Reforma", numeroExt "10", numeroInt "3", colonia "Centro" and cp "06000",
        // this builds "Reforma 10 Int. 3, Centro, C.P. 06000". With no interior number, the "
        // Int." part is left out.
        String direccion = texto(calle) + " " + texto(numeroExt);
        if (!texto(numeroInt).isEmpty()) {
            direccion += " Int. " + texto(numeroInt);
        }
        direccion += ", " + texto(colonia) + ", C.P. " + domicilioModel.getCp();
        domicilioModel.setDireccion(direccion);
        domicilioModel.setReferenciaCasa(texto(referencia));
        UtilsTramites.guardarFotos(this, comprobante);

        Intent intent = new Intent(this, VisitaDomicilioActivity.class);
        intent.putExtra("DOMICILIO", domicilioModel);
        startActivityForResult(intent, 300);
    }

    /**
     * Trimming makes a field holding only spaces count as empty.
     */
    private String texto(EditText editText) {
        return editText.getText().toString().trim();
    }

    /**
     * Request 100 with OK adds the taken photo, stores the list and opens confirmation. Request
     * 200 with OK reloads the list from storage. Request 200 with RESULT_FIRST_USER reloads the
     * list and reopens the scanner for another photo. Request 300 with OK passes OK to this
     * screen's caller and closes it. Any other pair, such as a cancel, changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK) {
            comprobante.add(UtilsTramites.getFotoTomada(this));
            UtilsTramites.guardarFotos(this, comprobante);
            startActivityForResult(new Intent(this, ConfirmarComprobanteActivity.class), 200);
        } else if (requestCode == 200 && resultCode == RESULT_OK) {
            comprobante = UtilsTramites.getFotos(this);
        } else if (requestCode == 200 && resultCode == RESULT_FIRST_USER) {
            comprobante = UtilsTramites.getFotos(this);
            startActivityForResult(new Intent(this, EscaneaComprobanteActivity.class), 100);
        } else if (requestCode == 300 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, new Intent());
            finish();
        }
        // Runs after every result, including cancels, so the icon always matches the current list.
        actualizarInterfaz();
    }

    /**
     * Back action for the header icon.
     */
    public void showMenu(View v) {
        // Closes without setting a result, so the caller receives RESULT_CANCELED.
        finish();
    }
}
