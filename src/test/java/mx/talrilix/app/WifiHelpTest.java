/*
 * Drives the app's Wi-Fi, help, phone-help, chat and service screens through Robolectric as a
 * signed-in user would, and checks the results on screen, in toasts, in started intents and in the
 * account data the server holds. Most tests begin at the dashboard through home(), open a screen
 * by tapping a row or option, then assert on views, on ShadowToast, on the requests in
 * server.received and on the "dexter" object from dexter(). Tests that change account data through
 * dexter() do it before the screen that reads it is opened. The helpers lay out recycler views by
 * hand so that the rows they look for exist as child views.
 */
package mx.talrilix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.time.Duration;

import mx.talrilix.app.Adapters.MainActionsAdapter;
import mx.talrilix.app.Dialogs.DialogAyudaPagos;
import mx.talrilix.model.RecyclerModel.UserInfoAction;
import mx.talrilix.server.StandInServer;
import mx.talrilix.util.GlobalTimer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class WifiHelpTest extends StandInTest {

    // ---- helpers: the dashboard as a user sees it ----------------------------------------------------------------

    private MainContainer home() {
        // Launches the dashboard with what logInAna() returns, then polls until the list holds a
        // row of type 1 or type 7, so callers never see the list before its adapter and rows are
        // set.
        MainContainer home = launch(MainContainer.class, logInAna());
        waitUntil(() -> position(home, 1) >= 0 || position(home, 7) >= 0);
        return home;
    }

    /**
     * Returns the dashboard's action list, or null while that view is absent, which position()
     * treats as "not found".
     */
    private static RecyclerView list(MainContainer home) {
        return home.findViewById(R.id.mRecycler);
    }

    /**
     * Gives the index of the first row whose type matches, or -1 when the list is missing, its
     * adapter is not a MainActionsAdapter yet, or no row has that type; home() and tapRow() rely
     * on -1 to keep waiting or to fail the assertion.
     */
    private static int position(MainContainer home, int type) {
        RecyclerView list = list(home);
        if (list == null || !(list.getAdapter() instanceof MainActionsAdapter)) return -1;
        java.util.List<UserInfoAction> rows = ((MainActionsAdapter) list.getAdapter()).getMUserInfoActions();
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getType() == type) return i;
        }
        return -1;
    }

    /** Taps the dashboard row of that type and returns what it started. */
    private Intent tapRow(MainContainer home, int type) {
        // Fails at once with the row type in the message if the dashboard lacks that row.
        int p = position(home, type);
        assertTrue("row " + type, p >= 0);
        RecyclerView list = list(home);
        list.scrollToPosition(p);
        settle();
        // A streaming status that answers meanwhile rebuilds the list and moves the rows below it (the Wi-Fi row
        // may turn from one band to two in its place).
        if (position(home, type) >= 0) p = position(home, type);
        list.scrollToPosition(p);
        // An exact 480 by 4000 layout binds enough rows that findViewHolderForAdapterPosition
        // finds a holder for p; without measure and layout it returns null and the click line
        // throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        list.findViewHolderForAdapterPosition(p).itemView.performClick();
        settle();
        // Returns whatever started(home) reports after the tap, which callers treat as the intent
        // the row opened; some callers ignore it when the row opens a dialog instead.
        return started(home);
    }

    private RGMActivity wifi() {
        MainContainer home = home();
        // Prefers the type 7 row and falls back to type 1, since home() guarantees one of the two;
        // either must lead to RGMActivity.
        Intent next = tapRow(home, position(home, 7) >= 0 ? 7 : 1);
        assertEquals(RGMActivity.class.getName(), next.getComponent().getClassName());
        // Launching with the tapped intent passes along whatever extras the dashboard put in it.
        RGMActivity rgm = launch(RGMActivity.class, next);
        // Waits for the modem data so the name, password and switch views hold loaded values
        // before any test reads them.
        waitUntil(() -> rgm.getModemInfo() != null);
        return rgm;
    }

    private JsonObject dexter() {
        // Looks up Ana's entry on the server and takes its "dexter" object; tests read it to see
        // what the server stored and add properties to it before opening a screen so that screen
        // loads them.
        return StandInServer.account(server.entryByUser("ana.lopez@example.com")).getAsJsonObject("dexter");
    }

    private static String text(android.app.Activity a, int id) {
        // Assumes the id names a TextView on that activity; any other view type throws
        // ClassCastException.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Types into the open name/password popup and taps "Listo". */
    private static android.app.Dialog popup(String value) {
        // Works on the newest dialog, so the caller must have just opened the name or password
        // popup; both popups use the same edCvv field and listo button.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.edCvv)).setText(value);
        dialog.findViewById(R.id.listo).performClick();
        // Returns the dialog so a caller can check that it stayed open with its error view shown
        // after a rejected value.
        return dialog;
    }

    private void waitForToast(String text) {
        // Polls until the newest toast has exactly this text; an earlier toast with other text
        // does not end the wait.
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private AyudaFragment_ helpTab(MainContainer home) {
        // Waits for the dashboard to finish loading before opening the settings action, which puts
        // the help fragment into the view pager.
        homeLoaded();
        home.findViewById(R.id.action_settings).performClick();
        settle();
        Fragment f = home.getSupportFragmentManager().findFragmentById(R.id.viewPager);
        // Fails if the view pager shows any fragment other than AyudaFragment after the tap.
        assertTrue(f instanceof mx.talrilix.app.Fragments.AyudaFragment);
        return new AyudaFragment_(home, (mx.talrilix.app.Fragments.AyudaFragment) f);
    }

    /** The help tab's list and the robot dialogs it opens. */
    private static final class AyudaFragment_ {
        /**
         * Kept so tests can pass the activity to tapOption, which finds the robot dialogs in its
         * fragment manager.
         */
        final MainContainer home;
        final mx.talrilix.app.Fragments.AyudaFragment fragment;

        AyudaFragment_(MainContainer home, mx.talrilix.app.Fragments.AyudaFragment fragment) {
            this.home = home;
            this.fragment = fragment;
        }

        void tapItem(String name) {
            // Searches only the rows attached as children of recyclerAyuda, so an item outside the
            // laid-out area is not found and ends in the AssertionError below.
            RecyclerView list = fragment.getView().findViewById(R.id.recyclerAyuda);
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                // The match is exact on the row's textClaveRGM text; the first matching row gets
                // the click.
                if (((TextView) row.findViewById(R.id.textClaveRGM)).getText().toString().equals(name)) {
                    row.performClick();
                    settle();
                    return;
                }
            }
            throw new AssertionError("no item " + name);
        }
    }

    /** Taps the option with that text in the robot dialog shown under that tag. */
    private static void tapOption(FragmentActivity activity, String tag, String option) {
        // Tests use the empty tag for the first robot dialog and "dialogo2" for the follow-up one;
        // a missing fragment fails with the tag as the message.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, dialog);
        RecyclerView options = dialog.getDialog().findViewById(R.id.reciclerOpcionesVideo);
        // Width is fixed at 600 and height may grow to 2000, so every option gets a child view
        // before the search; the layout then uses the measured height.
        options.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        options.layout(0, 0, 600, options.getMeasuredHeight());
        for (int i = 0; i < options.getChildCount(); i++) {
            View row = options.getChildAt(i);
            if (((TextView) row.findViewById(R.id.textoOpcion)).getText().toString().equals(option)) {
                // The click goes to linearClic inside the row, not to the row itself.
                row.findViewById(R.id.linearClic).performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("no option " + option);
    }

    private static void allowCalls() {
        // Grants CALL_PHONE on Robolectric's shadow application; before this, the call buttons in
        // these tests only show the permission toast and start nothing.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
    }

    // ---- Wi-Fi names, passwords, on/off ----------------------------------------------------------------------------

    @Test
    public void changeTheNetworkName() {
        // The first name shown comes from the account data the server holds, so a fresh account
        // starts as "TalriLix-Ana".
        RGMActivity rgm = wifi();
        assertEquals("TalriLix-Ana", text(rgm, R.id.nombre));
        tapShown(rgm, "Cambiar nombre");
        popup("Casa Ana");
        waitForToast("El nombre de tu red ahora es Casa Ana");
        assertEquals("Casa Ana", text(rgm, R.id.nombre));
        assertEquals("Casa Ana", dexter().get("wifiName").getAsString());

        // Relaunching without an intent must still show the new name, which proves it comes back
        // from the server and not only from the changed label.
        RGMActivity again = launch(RGMActivity.class);
        waitUntil(() -> "Casa Ana".equals(text(again, R.id.nombre)));
    }

    @Test
    public void changeThePassword() {
        // The 5 GHz name and password are added before wifi() so the screen loads them and shows
        // its 5 GHz option.
        dexter().addProperty("wifiName5", "TalriLix-Ana-5G");
        dexter().addProperty("wifiPass5", "cinco2024");
        RGMActivity rgm = wifi();
        assertEquals("clave2024", text(rgm, R.id.cuenta));
        tapShown(rgm, "Cambiar contraseña");
        popup("nueva2025");
        waitForToast("La contraseña de tu red se cambió");
        assertEquals("nueva2025", text(rgm, R.id.cuenta));
        assertEquals("nueva2025", dexter().get("wifiPass").getAsString());

        // The 5 GHz password goes to the 5 GHz field and entry; the 2.4 one stays.
        tapShown(rgm, "Cambiar contraseña 5 GHz");
        popup("cinco2025");
        // Checked right after the 5 GHz change: the 2.4 GHz label still holds the earlier value.
        assertEquals("nueva2025", text(rgm, R.id.cuenta));
        // A fresh screen waits for both fields, proving the two passwords are stored apart.
        RGMActivity again = launch(RGMActivity.class);
        waitUntil(() -> "cinco2025".equals(text(again, R.id.pass5g)) && "nueva2025".equals(text(again, R.id.cuenta)));
        assertEquals("cinco2025", dexter().get("wifiPass5").getAsString());
    }

    @Test
    public void namesAndPasswordsNeedFourCharacters() {
        RGMActivity rgm = wifi();
        // Cleared after loading so the check at the end sees only requests made by the rejected
        // popups.
        server.received.clear();
        tapShown(rgm, "Cambiar nombre");
        android.app.Dialog dialog = popup("abc");
        // "abc" has three characters, one short of the minimum, so the error view shows and the
        // popup stays open.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.pop_error).getVisibility());
        assertTrue(dialog.isShowing());
        tapShown(rgm, "Cambiar contraseña");
        dialog = popup("123");
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.pop_error).getVisibility());
        // Lets any queued work run before asserting that no request reached the server and the
        // name kept its old value.
        settle();
        assertTrue(server.received.isEmpty());
        assertEquals("TalriLix-Ana", dexter().get("wifiName").getAsString());
    }

    @Test
    public void switchTurnsTheNetworkOffAfterConfirmingAndOnAgain() {
        RGMActivity rgm = wifi();
        Switch wifiSwitch = rgm.findViewById(R.id.wifiSwtch);
        assertTrue(wifiSwitch.isChecked());
        wifiSwitch.setChecked(false);
        // Unchecking the switch opens a confirm dialog instead of sending a command at once; the
        // server still reports the network on until the positive button is tapped.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(confirm);
        assertTrue(dexter().get("wifiStatus").getAsBoolean());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("Tu red está apagada");
        assertFalse(dexter().get("wifiStatus").getAsBoolean());
        assertEquals("Prender Mi Red", text(rgm, R.id.status));
        // A change while it is off leaves it off.
        tapShown(rgm, "Cambiar contraseña");
        popup("nueva2025");
        waitForToast("La contraseña de tu red se cambió");
        // Settles after the toast so any later state change would be visible before both the
        // server flag and the switch are checked again.
        settle();
        assertFalse(dexter().get("wifiStatus").getAsBoolean());
        assertFalse(wifiSwitch.isChecked());

        // Turning the network back on is checked with no confirm dialog tapped.
        wifiSwitch.setChecked(true);
        waitForToast("Tu red está encendida");
        assertTrue(dexter().get("wifiStatus").getAsBoolean());
        assertEquals("Apagar Mi Red", text(rgm, R.id.status));
    }

    @Test
    public void cancellingTheOffDialogKeepsTheNetworkOn() {
        // Before the modem's data arrives, the switch moves without a crash or a command.
        ((Switch) Robolectric.buildActivity(RGMActivity.class).create().get().findViewById(R.id.wifiSwtch)).setChecked(true);
        // The screen opened here is a new one with loaded modem data, unrelated to the bare
        // instance built above.
        RGMActivity rgm = wifi();
        Switch wifiSwitch = rgm.findViewById(R.id.wifiSwtch);
        wifiSwitch.setChecked(false);
        // Taps the negative button; the switch must snap back to checked and the status label and
        // server must still show the network on.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertTrue(wifiSwitch.isChecked());
        assertEquals("Apagar Mi Red", text(rgm, R.id.status));
        assertTrue(dexter().get("wifiStatus").getAsBoolean());
    }

    // ---- QR --------------------------------------------------------------------------------------------------------

    @Test
    public void qrCodeCarriesTheNetworksNameAndPassword() throws Exception {
        RGMActivity rgm = wifi();
        rgm.findViewById(R.id.linearQR).performClick();
        settle();
        // The QR sheet is a DialogFragment stored under the empty tag.
        DialogFragment sheet = (DialogFragment) rgm.getSupportFragmentManager().findFragmentByTag("");
        ImageView qr = sheet.getView().findViewById(R.id.qrImage);
        // The image is drawn after the click returns, so the test polls until the view holds a
        // bitmap drawable.
        waitUntil(() -> qr.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // Copies the bitmap into one ARGB int per pixel, row by row, which is the layout
        // RGBLuminanceSource expects.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // ZXing's HybridBinarizer turns the pixels into black and white before QRCodeReader
        // decodes the code back to text.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        // The text follows the common Wi-Fi QR layout: T gives the security type, S the network
        // name, P the password, and it ends with two semicolons.
        assertEquals("WIFI:T:WPA;S:TalriLix-Ana;P:clave2024;;", text);
    }

    // ---- restart and troubleshoot ----------------------------------------------------------------------------------

    @Test
    public void internetHelpRestartsTheModem() {
        RGMActivity rgm = wifi();
        tapShown(rgm, "¿Problemas con tu internet?");
        Intent next = started(rgm);
        assertEquals(AyudaInternet.class.getName(), next.getComponent().getClassName());
        AyudaInternet ayuda = launch(AyudaInternet.class, next);
        RecyclerView problems = ayuda.findViewById(R.id.listaProblemas);
        // The internet help list holds exactly two problems.
        assertEquals(2, problems.getAdapter().getItemCount());
        // A row that opens and is rebound to the other problem mid-animation (scrolled) keeps the screen alive.
        GlobalTimer.setIsAvalibleChanges(true); // other tests' changes may have locked it for 30 s
        // Opens the first row's expandable panel, starting its animation.
        problems.getChildAt(0).findViewById(R.id.linearExpandAcction).performClick();
        // Rebinds that same holder to the second problem while it animates, as a scroll would,
        // then runs 300 ms of main-looper time to finish the animation.
        problems.getAdapter().bindViewHolder(problems.getChildViewHolder(problems.getChildAt(0)), 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Cleared here so the list compared below holds only the restart request.
        server.received.clear();
        problems.getChildAt(0).findViewById(R.id.solucionAccion).performClick();
        waitForToast("Tu módem TG2482 se está reiniciando, espera unos minutos");
        // Comparing whole lists proves the restart tap sent exactly one request, the modem update
        // POST.
        assertEquals(java.util.Arrays.asList("POST /main-api/wifi/updateModem"), server.received);
    }

    @Test
    public void helpTabInternetRestartsTheModem() {
        MainContainer home = home();
        AyudaFragment_ tab = helpTab(home);
        tab.tapItem("Internet");
        // "Si" is picked in the first robot dialog, stored under the empty tag; the request list
        // is only checked with contains, so other requests may also appear.
        tapOption(home, "", "Si");
        waitForToast("El comando se aplico de manera correcta");
        assertTrue(server.received.contains("POST /app-api/wifi-manager/updateCm"));
    }

    @Test
    public void helpTabVideoOffersARestartForEachProblem() {
        MainContainer home = home();
        AyudaFragment_ tab = helpTab(home);
        tab.tapItem("Video");
        tapOption(home, "", "Mi TV se ve mal");
        // Choosing a video problem opens a second robot dialog under "dialogo2", whose "Si" runs
        // the restart.
        tapOption(home, "dialogo2", "Si");
        waitForToast("El comando se aplico de manera correcta");
    }

    @Test
    public void restartNoForTheWrongModemIsRefused() {
        MainContainer home = home();
        // Changes cmaddrs in the account after the dashboard loaded; the same restart path as
        // helpTabInternetRestartsTheModem then ends with the unavailable message.
        dexter().addProperty("cmaddrs", "00:00:00:00:00:01");
        AyudaFragment_ tab = helpTab(home);
        tab.tapItem("Internet");
        tapOption(home, "", "Si");
        waitForToast("Servicio no disponible, intente más tarde.");
    }

    // ---- help tab: chat and call -----------------------------------------------------------------------------------

    @Test
    public void helpTabChatAndCallButtons() {
        MainContainer home = home();
        AyudaFragment_ tab = helpTab(home);
        View view = tab.fragment.getView();
        // bDialogConfirmar opens the chat, and bDialogCancelar below is the call button.
        view.findViewById(R.id.bDialogConfirmar).performClick();
        assertEquals(ChatActivity.class.getName(), started(home).getComponent().getClassName());

        view.findViewById(R.id.bDialogCancelar).performClick();
        assertEquals("Activa los permisos para realizar llamadas", ShadowToast.getTextOfLatestToast());
        // Without the call permission, the tap shows a toast and started(home) returns null.
        assertEquals(null, started(home));

        allowCalls();
        view.findViewById(R.id.bDialogCancelar).performClick();
        Intent call = started(home);
        // With the permission, the call uses ACTION_CALL to the help line number.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:8005550100", call.getDataString());
    }

    // ---- phone help ------------------------------------------------------------------------------------------------

    @Test
    public void phoneHelpNoToneRestartsTheLine() {
        MainContainer home = home();
        // The type 5 dashboard row opens phone help, which lists four problems.
        Intent next = tapRow(home, 5);
        GestionTelefonoActivity phone = launch(GestionTelefonoActivity.class, next);
        RecyclerView problems = phone.findViewById(R.id.recyclerTelefono);
        assertEquals(4, problems.getAdapter().getItemCount());
        problems.getChildAt(0).performClick();
        Intent detail = started(phone);
        DetalleTelefonoAyudaActivity noTone = launch(DetalleTelefonoAyudaActivity.class, detail);
        assertEquals("No tengo tono", text(noTone, R.id.mtextoToolbar));
        // Only the first problem, "No tengo tono", shows the restart button;
        // onlyNoToneOffersTheRestart checks the second one.
        assertEquals(View.VISIBLE, noTone.findViewById(R.id.mBReinciar).getVisibility());
        noTone.findViewById(R.id.mBReinciar).performClick();
        waitForToast("El comando se aplico de manera correcta");

        allowCalls();
        noTone.findViewById(R.id.bLlamar).performClick();
        // This detail screen dials a different number from the help tab's call button.
        assertEquals("tel:5550100000", started(noTone).getDataString());
        noTone.findViewById(R.id.bChat).performClick();
        assertEquals(ChatActivity.class.getName(), started(noTone).getComponent().getClassName());
    }

    @Test
    public void onlyNoToneOffersTheRestart() {
        MainContainer home = home();
        GestionTelefonoActivity phone = launch(GestionTelefonoActivity.class, tapRow(home, 5));
        RecyclerView problems = phone.findViewById(R.id.recyclerTelefono);
        problems.getChildAt(1).performClick();
        DetalleTelefonoAyudaActivity calls = launch(DetalleTelefonoAyudaActivity.class, started(phone));
        assertEquals("No puedo hacer/recibir llamadas", text(calls, R.id.mtextoToolbar));
        // The restart button is INVISIBLE rather than GONE, so it still takes up space in the
        // layout.
        assertEquals(View.INVISIBLE, calls.findViewById(R.id.mBReinciar).getVisibility());
    }

    // ---- chat ------------------------------------------------------------------------------------------------------

    @Test
    public void chatLoadsItsUrlAndOpensLinksInTheViewer() {
        // Only signs in, without the dashboard, since the chat reads the contract number and name
        // for its URL.
        logInAna();
        ChatActivity chat = launch(ChatActivity.class);
        WebView web = chat.findViewById(R.id.webview);
        waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        String url = shadowOf(web).getLastLoadedUrl();
        // Only the start of the URL is checked, so parameters after the name may vary.
        assertTrue(url, url.startsWith(server.url() + "/chat/s1?contrato=12345678&nombre=Ana"));

        String link = server.url() + "/chat/guia";
        // Returning true means the chat's WebViewClient handles the link itself, by starting
        // Visualizador instead of loading it in place.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        Intent viewer = started(chat);
        assertEquals(Visualizador.class.getName(), viewer.getComponent().getClassName());
        Visualizador visualizador = launch(Visualizador.class, viewer);
        // The viewer shows the link as its title and loads the same URL.
        assertEquals(link, text(visualizador, R.id.titulo));
        assertEquals(link, shadowOf((WebView) visualizador.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    // ---- modify services -------------------------------------------------------------------------------------------

    @Test
    public void modifyServicesOffersCallAndChat() {
        MainContainer home = home();
        // The type 3 row opens a dialog, not an activity, so the returned intent is ignored.
        tapRow(home, 3);
        Fragment main = home.getSupportFragmentManager().findFragmentById(R.id.viewPager);
        DialogAyudaPagos dialog = null;
        // The dialog is a child fragment of the page in the view pager; if there were several, the
        // loop keeps the last DialogAyudaPagos.
        for (Fragment f : main.getChildFragmentManager().getFragments()) {
            if (f instanceof DialogAyudaPagos) dialog = (DialogAyudaPagos) f;
        }
        assertNotNull(dialog);
        assertEquals("¿Quieres modificar tus servicios?",
                ((TextView) dialog.getDialog().findViewById(R.id.descripcionDialogErrorTv)).getText().toString());
        allowCalls();
        dialog.getDialog().findViewById(R.id.botonLLamarTv).performClick();
        assertEquals("tel:5550100200", started(home).getDataString());
        dialog.getDialog().findViewById(R.id.botonChatTec).performClick();
        assertEquals(ChatActivity.class.getName(), started(home).getComponent().getClassName());
    }

    // ---- RGMPueblos and legacy AyudaActivity -----------------------------------------------------------------------

    @Test
    public void rgmPueblosListsTheNetworks() {
        // home() runs first so the user is signed in and the dashboard has loaded before the
        // network list opens.
        home();
        RGMPueblos pueblos = launch(RGMPueblos.class);
        RecyclerView redes = pueblos.findViewById(R.id.recyclerRGM);
        waitUntil(() -> redes.getChildCount() > 0);
        // The first row must show the account's 2.4 GHz name and password.
        assertEquals("TalriLix-Ana", ((TextView) redes.getChildAt(0).findViewById(R.id.ssid)).getText().toString());
        assertEquals("clave2024", ((TextView) redes.getChildAt(0).findViewById(R.id.password)).getText().toString());
    }

    @Test
    public void legacyHelpRestartsAndCalls() {
        logInAna();
        AyudaActivity ayuda = launch(AyudaActivity.class);
        tapShown(ayuda, "Internet");
        settle();
        // The legacy screen finds its robot dialog through its own fragment manager, again under
        // the empty tag.
        tapOption(ayuda, "", "Si");
        waitForToast("El comando se aplico de manera correcta");
        tapShown(ayuda, "Chatea con nosotros");
        assertEquals(ChatActivity.class.getName(), started(ayuda).getComponent().getClassName());
        tapShown(ayuda, "Llámanos");
        // As on the help tab, the first call tap only shows the permission toast; after
        // allowCalls() it dials the same help line.
        assertEquals("Activa los permisos para realizar llamadas", ShadowToast.getTextOfLatestToast());
        allowCalls();
        tapShown(ayuda, "Llámanos");
        assertEquals("tel:8005550100", started(ayuda).getDataString());
    }
}
