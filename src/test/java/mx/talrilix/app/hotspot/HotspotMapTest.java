/*
 * Checks the hotspot map. Location is allowed and a last known GPS fix is set before the home
 * screen starts. The map screen opened from the home button must then list the server's hotspots
 * nearest first, each with a formatted distance, and put one marker per hotspot on the map. Rows
 * are read by binding fresh view holders, and the map is taken from the map fragment's async
 * callback.
 */
package mx.talrilix.app.hotspot;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mx.talrilix.app.MainContainer;
import mx.talrilix.app.R;
import mx.talrilix.app.StandInTest;
import mx.talrilix.app.Fragments.MainFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The hotspot map, opened from the home screen's hotspot button. */
public class HotspotMapTest extends StandInTest {

    @Test
    public void hotspotButtonListsTheHotspotsNearestFirstAndMarksThemOnTheMap() {
        // The phone stands by the Ángel de la Independencia, with location allowed.
        Context app = RuntimeEnvironment.getApplication();
        // The permission and the fix are set before any screen launches, so the map screen finds
        // both when it asks for the location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(19.4270);
        here.setLongitude(-99.1677);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        MainContainer home = launch(MainContainer.class, logInAna());
        // The button is clicked only once MainFragment sits in the pager.
        waitUntil(() -> home.getSupportFragmentManager().findFragmentById(R.id.viewPager) instanceof MainFragment);
        home.findViewById(R.id.mBHotspot).performClick();
        Intent intent = started(home);
        assertEquals(HostpostMapActivity.class.getName(), intent.getComponent().getClassName());
        HostpostMapActivity mapa = launch(HostpostMapActivity.class, intent);
        RecyclerView list = mapa.findViewById(R.id.recyclerHotspots);
        // The list fills after the server replies, so the test waits for all four hotspots.
        waitUntil(() -> list.getAdapter().getItemCount() == 4);

        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            // Each row is created and bound by hand with view type 0, so all four can be read
            // without laying the list out or scrolling.
            RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(row, i);
            rows.add(text(row, R.id.hotspotNombreUbicacion) + " | " + text(row, R.id.hotspotDireccion) + " | " + text(row, R.id.hotspotDistanceKm));
        }
        // Each expected row reads name, address and distance, nearest first. Under a kilometre the
        // distance shows in whole metres (664 m); beyond that it shows in kilometres with one
        // decimal (1.7 km up to 701.2 km).
        assertEquals(Arrays.asList(
                "Plaza Reforma | Paseo de la Reforma 222, Juárez, CDMX | 664 m",
                "Parque México | Av. México s/n, Hipódromo Condesa, CDMX | 1.7 km",
                "Alameda Central | Av. Hidalgo s/n, Centro, CDMX | 2.6 km",
                "Macroplaza | Zaragoza s/n, Centro, Monterrey | 701.2 km"), rows);

        // The one-slot array lets the callback store the map. The map is read on the next lines,
        // so the callback must have run by the time getMapAsync returns.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) mapa.getSupportFragmentManager().findFragmentById(R.id.mapContainer)).getMapAsync(m -> map[0] = m);
        List<String> markers = new ArrayList<>();
        for (Marker marker : map[0].getMarkers()) markers.add(marker.getTitle());
        // The markers carry the hotspot names in the same order as the list.
        assertEquals(Arrays.asList("Plaza Reforma", "Parque México", "Alameda Central", "Macroplaza"), markers);
        // The camera is expected at latitude 19.4296, not at the phone's 19.4270.
        assertEquals(19.4296, map[0].getCameraPosition().target.latitude, 1e-9);
    }

    private static String text(RecyclerView.ViewHolder row, int id) {
        return ((TextView) row.itemView.findViewById(id)).getText().toString();
    }
}
