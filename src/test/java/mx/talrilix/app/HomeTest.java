/*
 * Tests the home dashboard in MainContainer: the account header, the rows of UserListFragment's
 * RecyclerView, the technician banner, the secure-wifi suggestion with its expiry, and the legacy
 * UserMainActivity. The helpers reach the list through MainFragment's child fragment manager. rows
 * binds every adapter position into a fresh view holder and joins the visible, non-empty texts, so
 * row order and content are compared without scrolling. Tests edit the server's account JSON, the
 * Room tables, preferences or the phone state before launching home. They then wait until the
 * expected rows, dialogs or recorded requests appear.
 */
package mx.talrilix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSuggestion;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.activeandroid.Model;
import com.activeandroid.query.Select;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import mx.talrilix.app.Database.POJO.Token;
import mx.talrilix.app.Database.WizzRoomDB;
import mx.talrilix.app.Dialogs.DialogHotspot;
import mx.talrilix.app.Dialogs.WizzDialogOK;
import mx.talrilix.app.Fragments.ContrataIzziMovilFragment;
import mx.talrilix.app.Fragments.MainFragment;
import mx.talrilix.app.Fragments.SigueTecnicoWebView;
import mx.talrilix.app.Fragments.UserListFragment;
import mx.talrilix.app.Tramites.HomeTramites;
import mx.talrilix.model.MyAccount;
import mx.talrilix.server.StandInServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

public class HomeTest extends StandInTest {

    private static final String ANA = "ana.lopez@example.com";

    private MainContainer home(Intent afterLogIn) {
        return launch(MainContainer.class, afterLogIn);
    }

    private static MainFragment main(MainContainer home) {
        // On the home tab the viewPager holds MainFragment; the cast fails on any other tab.
        return (MainFragment) home.getSupportFragmentManager().findFragmentById(R.id.viewPager);
    }

    private static UserListFragment list(MainContainer home) {
        return (UserListFragment) main(home).getChildFragmentManager().findFragmentById(R.id.fragmentUserContainer);
    }

    private static RecyclerView recycler(MainContainer home) {
        return list(home).requireView().findViewById(R.id.mRecycler);
    }

    /** The visible texts of each row of the home list as the adapter binds them, joined by "|". */
    private static List<String> rows(MainContainer home) {
        RecyclerView recycler = recycler(home);
        RecyclerView.Adapter adapter = recycler.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Creates and binds a new holder per position, so rows beyond the visible area are
            // built too, with the same view type the adapter would use. For example, the wifi
            // details become "Red:|TalriLix-Ana|Contraseña|clave2024|Disp conectados: |3".
            RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            List<String> texts = new ArrayList<>();
            collect(holder.itemView, texts);
            rows.add(String.join("|", texts));
        }
        return rows;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden or gone view drops its whole subtree, so hidden labels neither add texts nor
        // shift the joined strings.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** Taps the row whose texts start with that text, as laid out on screen, and returns what it started. */
    private static Intent tapRow(MainContainer home, String text) {
        List<String> rows = rows(home);
        int position = -1;
        // Keeps the last match. For "Mis tramites", which both a header and its row start with,
        // the later row is tapped.
        for (int i = 0; i < rows.size(); i++) if (rows.get(i).startsWith(text)) position = i;
        assertTrue(text + " in " + rows, position >= 0);
        RecyclerView recycler = recycler(home);
        // Scrolls and then forces a 480×4000 layout, so the holder at that position exists;
        // otherwise findViewHolderForAdapterPosition would return null.
        recycler.scrollToPosition(position);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 4000);
        recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
        return started(home);
    }

    private static boolean shown(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static WifiManager wifi() {
        return RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
    }

    private MainContainer anaReady() {
        MainContainer home = home(logInAna());
        // Waits for the streaming rows, the service row and the wifi network name together, so
        // later assertions see the fully loaded list.
        waitUntil(() -> rows(home).containsAll(List.of("Vincular Vix", "Vincular Netflix", "Vincular Disney", "Vincular Edye", "Consulta de mi servicio"))
                && rows(home).stream().anyMatch(r -> r.contains("TalriLix-Ana")));
        return home;
    }

    @Test
    public void theDashboardShowsTheAccountAndTheRowsItsDataTurnsOn() {
        MainContainer home = anaReady();
        View panel = main(home).requireView();
        assertEquals("Ana López Pérez", text(panel, R.id.mTNombre));
        assertEquals("12345678", text(panel, R.id.mTNumeroCuenta));
        // Section headers and their rows alternate; each "Vincular …" text appears twice, once as
        // a header and once as its row.
        assertEquals(List.of("Pago en Línea", "$ 549|Pagar antes de 20-12-2026", "Mi Teléfono", "Teléfono|5551234567",
                "Mi Wifi", "Red:|TalriLix-Ana|Contraseña|clave2024|Disp conectados: |3", "Mis TV", "Mis equipos de Video|Equipos:|2",
                "Vincular Netflix", "Vincular Netflix", "Vincular Disney", "Vincular Disney", "Vincular Edye", "Vincular Edye",
                "Vincular Vix", "Vincular Vix", "izzi movil", "Consulta de mi servicio",
                "Mis Servicios", "Modifica tu paquete|Internet 100 + TV", "Mis tramites", "Mis tramites"), rows(home));
    }

    @Test
    public void anAccountWithoutModemTvOrLineGetsNoRowsForThemIsOfferedALineAndToldOfItsVisitAndFailedDebit() {
        // A phone where no other account logged in before: Room keeps no other account's modem (a logout clears it too).
        SupportSQLiteDatabase db = WizzRoomDB.Companion.getInstance(RuntimeEnvironment.getApplication()).getOpenHelper().getWritableDatabase();
        // Empties both modem tables, so the second account gets no wifi row from data that another
        // login left behind.
        db.execSQL("DELETE FROM ModemInfo");
        db.execSQL("DELETE FROM WirelessInfo");
        MainContainer home = home(logIn("beto.ruiz@example.com", "Clave4567"));
        View panel = main(home).requireView();
        // Waits for the dialog that offers a mobile line, the streaming row, the mobile-line row
        // being absent and the technician button. Any one of these could still be pending
        // otherwise.
        waitUntil(() -> list(home).getDialogIzziMovil() != null && rows(home).contains("Vincular Netflix")
                && !rows(home).contains("izzi movil") && shown(panel, R.id.botonMiTec));
        settle();
        assertTrue(list(home).getDialogIzziMovil().requireDialog().isShowing());
        // Without a modem, TV or wifi data, only the payment, phone, one streaming, services and
        // procedures sections remain.
        assertEquals(List.of("Pago en Línea", "$ 389|Pagar antes de 25-12-2026", "Mi Teléfono", "Teléfono|8181234567",
                "Vincular Netflix", "Vincular Netflix", "Mis Servicios", "Modifica tu paquete|Wizz Plus 50", "Mis tramites", "Mis tramites"), rows(home));
        assertEquals("Tu visita técnica está programada para el 22/12/2026 de 9:00 a 13:00.", text(panel, R.id.mensajeMiTec));
        // A visit that is only scheduled shows its time but no map link.
        assertFalse(shown(panel, R.id.verMapaMiTec));
        // His direct debit failed (INFO_ACCOUNT's codigoHard): he is asked to check it through WhatsApp.
        waitUntil(() -> home.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof WizzDialogOK));
    }

    @Test
    public void pullToRefreshStoresTheNewBalanceAndDates() {
        MainContainer home = anaReady();
        JsonObject account = StandInServer.account(server.entryByUser(ANA)); // paid meanwhile
        // Setting the balance to "0.0" makes the refreshed payment row show the up-to-date message
        // instead of a due date.
        account.addProperty("cvLastBalance", "0.0");
        account.addProperty("fechaUltimoPago", "19-12-2026");
        // Called directly, as a pull-to-refresh gesture would.
        list(home).onRefresh();
        waitUntil(() -> rows(home).contains("$ 0.0|Tu cuenta está al corriente, gracias por tu pago."));
        List<Model> stored = new Select().from(MyAccount.class).execute();
        // Exactly one MyAccount row remains after the refresh, carrying the new values.
        assertEquals(1, stored.size());
        assertEquals("0.0", ((MyAccount) stored.get(0)).getCvLastBalance());
        assertEquals("19-12-2026", ((MyAccount) stored.get(0)).getFechaUltimoPago());
    }

    @Test
    public void theTechnicianOnHisWayIsToldAndVerMapaOpensHisTracking() {
        MainContainer home = home(logInAna());
        View panel = main(home).requireView();
        // The map link appears only when the technician is on his way, which the server reports
        // for this account.
        waitUntil(() -> shown(panel, R.id.verMapaMiTec));
        // The technician button shows the message panel.
        panel.findViewById(R.id.botonMiTec).performClick();
        assertTrue(shown(panel, R.id.linearMensajeMiTec));
        assertEquals("Luis Ramírez va en camino, llega aproximadamente a las 11:40.", text(panel, R.id.mensajeMiTec));

        panel.findViewById(R.id.verMapaMiTec).performClick();
        // The intent started by the map link carries the order, which the tracking page URL
        // includes, along with the vehicle model and plate.
        SigueTecnicoWebView map = launch(SigueTecnicoWebView.class, started(home));
        assertEquals(server.url() + "/tecnico/mapa?orden=OT-5001", shadowOf((WebView) map.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("Nissan NP300 blanca", ((TextView) map.findViewById(R.id.modelo)).getText().toString());
        assertEquals("MXA-123-B", ((TextView) map.findViewById(R.id.placa)).getText().toString());
    }

    @Test
    public void theSecureWifiIsAddedOnConfirmationAndRemovedAtLogout() {
        MainContainer home = home(logInAna());
        FragmentManager dialogs = main(home).getChildFragmentManager();
        // The hotspot dialog lives in MainFragment's child manager under the tag "dialog".
        waitUntil(() -> dialogs.findFragmentByTag("dialog") instanceof DialogHotspot);
        ((DialogHotspot) dialogs.findFragmentByTag("dialog")).requireDialog().findViewById(R.id.bConfirmar).performClick();
        WifiNetworkSuggestion added = wifi().getNetworkSuggestions().get(0);
        assertEquals("izzi WiFi Seguro", added.getSsid());
        // The enterprise identity is the account's email followed by a fixed suffix.
        assertEquals("ana.lopez@example.com%izziApp", added.getEnterpriseConfig().getIdentity());
        SharedPreferences hotspot = RuntimeEnvironment.getApplication().getSharedPreferences("HOTSPOT", Context.MODE_PRIVATE);
        assertEquals("izzi WiFi Seguro", hotspot.getString("NAME", null));
        // Today's date is stored in dd/MM/yy form; the expiry test below counts days from it.
        assertEquals(new SimpleDateFormat("dd/MM/yy").format(new Date()), hotspot.getString("fecha", null));

        main(home).requireView().findViewById(R.id.mBConfiguracion).performClick();
        RecyclerView options = launch(SettingsPueblos.class, started(home)).findViewById(R.id.recyclerUser);
        SettingsTest.layOut(options);
        // The last settings row logs out. Logging out clears the current account and both hotspot
        // preferences.
        options.getChildAt(options.getChildCount() - 1).performClick(); // "Cerrar sesión de"
        assertNull(TalriLixApplication.Companion.getCuenta());
        assertNull(hotspot.getString("NAME", null));
        assertNull(hotspot.getString("fecha", null));
    }

    @Test
    public void onTheMobileNetworkALineHolderGetsBothProfilesWithoutBeingAsked() {
        TelephonyManager phone = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        // With this operator code and name set, the home requests the mobile hotspot configuration
        // without showing the dialog.
        shadowOf(phone).setNetworkOperator("33450");
        shadowOf(phone).setNetworkOperatorName("izzi");
        MainContainer home = home(logInAna());
        waitUntil(() -> server.received.contains("POST /mobile/hotspot/configuration") && !wifi().getNetworkSuggestions().isEmpty());
        settle();
        assertEquals("izzi WiFi Movil", wifi().getNetworkSuggestions().get(0).getSsid());
        // The added suggestion is the mobile network, while the preference records the secure
        // network's name, so both profiles are in place.
        assertEquals("izzi WiFi Seguro", RuntimeEnvironment.getApplication().getSharedPreferences("HOTSPOT", Context.MODE_PRIVATE).getString("NAME", null));
        assertNull(main(home).getChildFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void withThePhoneStatePermissionTheSimsCountryCodeMarksAMobileLine() {
        // READ_PHONE_STATE plus an enabled registered phone account lets the app read the SIM.
        // With the operator code set here it still requests the hotspot configuration.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        RuntimeEnvironment.getApplication().getSystemService(TelecomManager.class).registerPhoneAccount(PhoneAccount.builder(
                new PhoneAccountHandle(new ComponentName("mx.talrilix.app", "Sim"), "8952160"), "SIM").setIsEnabled(true).build());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setNetworkOperator("33401");
        home(logInAna());
        waitUntil(() -> server.received.contains("POST /mobile/hotspot/configuration"));
    }

    @Test
    public void aMissingMainPhoneLeavesOutItsRowAndNoAccountSendsToLogIn() {
        JsonObject account = StandInServer.account(server.entryByUser(ANA));
        // Removing the main phone and emptying the phone array leaves the phone section out
        // entirely.
        account.remove("telefonoPrincipal");
        account.add("izziPhone", new JsonArray());
        MainContainer home = anaReady();
        assertFalse(rows(home).contains("Mi Teléfono"));

        // With no account set, the legacy screen sends the user to LoginWizzActivity.
        TalriLixApplication.Companion.asignarCuenta(null);
        UserMainActivity legacy = launch(UserMainActivity.class);
        assertEquals(LoginWizzActivity.class.getName(), started(legacy).getComponent().getClassName());
    }

    @Test
    public void theMobileLineRowOpensThePortalAndInjectsTheServersScript() {
        MainContainer home = anaReady();
        // Launches the activity that the tapped row started, so the portal receives that row's
        // intent.
        ContrataIzziMovilFragment portal = launch(ContrataIzziMovilFragment.class, tapRow(home, "Consulta de mi servicio"));
        ShadowWebView page = shadowOf((WebView) portal.findViewById(R.id.webViewIzziMovil));
        assertEquals(server.url() + "/portal/userlanding", page.getLastLoadedUrl());
        waitUntil(() -> page.getLastEvaluatedJavascript() != null);
        // After the landing page loads, the script fills in the email and account number and
        // submits.
        assertEquals("document.getElementById('correo').value='ana.lopez@example.com';document.getElementById('cuenta').value='12345678';"
                + "document.getElementById('entrar').click();", page.getLastEvaluatedJavascript());
    }

    @Test
    public void theTramitesRowOpensTheHub() {
        MainContainer home = anaReady();
        assertEquals(HomeTramites.class.getName(), tapRow(home, "Mis tramites").getComponent().getClassName());
    }

    @Test
    public void anExpiredSessionLeavesOutTheTechnicianAndTheStreamingRows() throws Exception {
        Intent afterLogIn = logInAna();
        Token expired = new Token();
        // A Room query on the main thread throws unless the database allows it, so the write runs
        // on its own thread and join waits for it to finish.
        expired.id = 1; // the session's row, which the app writes (TokenView) and later log-ins replace
        expired.setAccessToken("caducado");
        Thread write = new Thread(() -> WizzRoomDB.Companion.getInstance(RuntimeEnvironment.getApplication()).tokenDao().insertInstance(expired));
        write.start();
        write.join();

        MainContainer home = home(afterLogIn);
        View panel = main(home).requireView();
        // Waits until the technician button is INVISIBLE, the status request has been sent and the
        // wifi row is shown. settle then lets late responses arrive, so an absent "Vincular" row
        // is not just a pending one.
        waitUntil(() -> panel.findViewById(R.id.botonMiTec).getVisibility() == View.INVISIBLE
                && server.received.contains("GET /main-api/vix/status/talrilix") && rows(home).stream().anyMatch(r -> r.contains("TalriLix-Ana")));
        settle();
        List<String> rows = rows(home);
        assertFalse(rows.toString(), rows.stream().anyMatch(r -> r.startsWith("Vincular")));
    }

    @Test
    public void theHotspotNetworkIsRemovedThirtyOneDaysAfterItWasAdded() {
        logInAna();
        SharedPreferences hotspot = RuntimeEnvironment.getApplication().getSharedPreferences("HOTSPOT", Context.MODE_PRIVATE);
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yy");
        // commit writes synchronously, so the next launch reads the date 30 days back and keeps
        // the network.
        hotspot.edit().putString("NAME", "izzi WiFi Seguro").putString("fecha", format.format(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(30)))).commit();
        launch(UserMainActivity.class);
        assertEquals("izzi WiFi Seguro", hotspot.getString("NAME", null));

        // 31 days back is past the limit, so launching removes both the name and the date.
        hotspot.edit().putString("fecha", format.format(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(31)))).commit();
        launch(UserMainActivity.class);
        assertNull(hotspot.getString("NAME", null));
        assertNull(hotspot.getString("fecha", null));
    }

}
