/*
 * Drives the branches screen in two forms, the bottom bar's tab inside MainContainer and the
 * standalone SucursalesActivity, against the server provided by StandInTest. branchesTab launches
 * the main screen with the post-login intent, switches tabs and waits until the list has an
 * adapter. The map, markers, rows and tapRow helpers then read the map and list or click a row.
 * Each test compares marker titles paired with their latitudes, the list's row texts, and the
 * camera target after a row is tapped. Location permission and provider state are set before the
 * screen is launched.
 */
package mx.talrilix.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mx.talrilix.app.Fragments.SucursalesFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Branches and payment places: the bottom bar's map tab and the legacy SucursalesActivity. */
public class BranchesTest extends StandInTest {

    /**
     * Waits twice, first for the fragment to replace the viewPager content and then for its list
     * adapter, because the rows arrive later than the tab itself. Casting or reading the list
     * before either wait would see the previous fragment or an empty list.
     */
    private SucursalesFragment branchesTab(Intent afterLogIn) {
        MainContainer main = launch(MainContainer.class, afterLogIn);
        homeLoaded();
        ((BottomNavigationView) main.findViewById(R.id.bottomBar)).setSelectedItemId(R.id.action_sucursales);
        waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.viewPager) instanceof SucursalesFragment);
        SucursalesFragment tab = (SucursalesFragment) main.getSupportFragmentManager().findFragmentById(R.id.viewPager);
        waitUntil(() -> ((ListView) tab.requireView().findViewById(R.id.sucursales)).getAdapter() != null);
        return tab;
    }

    /**
     * Returns whatever the callback stored by the time getMapAsync returns. The result is null
     * unless the callback runs within that call, and the tests depend on it running there.
     */
    static GoogleMap map(SupportMapFragment fragment) {
        GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(m -> map[0] = m);
        return map[0];
    }

    /**
     * Joins each title to its latitude, for example "Sucursal Reforma 19.4284", so one string
     * checks both the name and the position. The order follows getMarkers.
     */
    static List<String> markers(GoogleMap map) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) titles.add(marker.getTitle() + " " + marker.getPosition().latitude);
        return titles;
    }

    /** The list rows as shown: name and detail. */
    static List<String> rows(ListView list) {
        // Builds every row with getView(i, null, list), which gives a fresh view per position, so
        // the result does not depend on which rows are laid out on screen.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.nombre)).getText() + ": " + ((TextView) row.findViewById(R.id.direccion)).getText());
        }
        return rows;
    }

    static void tapRow(ListView list, int position) {
        // Passes the position as the id as well, and hands the listener a freshly built row view.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void branchesTabMarksTheBranchesListsBanksAndShopsAndARowMovesTheMap() {
        SucursalesFragment tab = branchesTab(logInAna());
        ListView list = tab.requireView().findViewById(R.id.sucursales);
        GoogleMap map = map(tab.mapFragment);

        // Only the two branches get markers, while the list has six rows: the banks and shops
        // appear in the list alone. The camera starts on the first branch's latitude.
        assertEquals(Arrays.asList("Sucursal Reforma 19.4284", "Sucursal Coyoacán 19.3467"), markers(map));
        assertEquals(19.4284, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(Arrays.asList("Sucursal Reforma: Av. Reforma 222, Col. Juárez, CDMX",
                "Sucursal Coyoacán: Av. Universidad 1800, Coyoacán, CDMX", "BBVA: Ventanilla y practicaja",
                "Banorte: Ventanilla", "OXXO: Tienda de conveniencia", "Walmart: Autoservicio"), rows(list));

        // Row 1 is the second branch, so the camera moves to its latitude and longitude.
        tapRow(list, 1);
        assertEquals(19.3467, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(-99.1617, map.getCameraPosition().target.longitude, 1e-9);
        // A bank has no place on the map: the camera stays.
        tapRow(list, 2);
        assertEquals(19.3467, map.getCameraPosition().target.latitude, 1e-9);
    }

    @Test
    public void theWizzOriginAsksForItsOwnRegion() {
        // Location allowed, but every provider switched off.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager location = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // With every provider disabled there is no location fix. The second account then sees its
        // own region: one branch, one bank and one shop.
        for (String provider : location.getAllProviders()) shadowOf(location).setProviderEnabled(provider, false);
        SucursalesFragment tab = branchesTab(logIn("beto.ruiz@example.com", "Clave4567"));
        assertEquals(Arrays.asList("Sucursal Centro Monterrey 25.6694"), markers(map(tab.mapFragment)));
        assertEquals(Arrays.asList("Sucursal Centro Monterrey: Calle Morelos 400, Centro, Monterrey", "Banorte: Ventanilla",
                "7-Eleven: Tienda de conveniencia"), rows(tab.requireView().findViewById(R.id.sucursales)));
    }

    @Test
    public void legacySucursalesActivityMarksTheBranchesAndARowMovesTheMap() {
        logInAna();
        // Location allowed but switched off on the phone.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Switches location off as a whole, not provider by provider as in the tab test.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        SucursalesActivity sucursales = launch(SucursalesActivity.class);
        ListView list = sucursales.findViewById(R.id.sucursales);
        // The map fragment is read only after the adapter appears, so the markers are checked once
        // the data has loaded.
        waitUntil(() -> list.getAdapter() != null);
        GoogleMap map = map((SupportMapFragment) sucursales.getSupportFragmentManager().findFragmentById(R.id.map));

        assertEquals(Arrays.asList("Sucursal Reforma 19.4284", "Sucursal Coyoacán 19.3467"), markers(map));
        // Same six rows as the tab: two branches followed by the four bank and shop entries.
        assertEquals(6, list.getAdapter().getCount());
        tapRow(list, 1);
        assertEquals(19.3467, map.getCameraPosition().target.latitude, 1e-9);
    }
}
