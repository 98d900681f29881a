/*
 * Drives the account settings screens under Robolectric against the server that the base class
 * starts for each test. Every test logs in through the real login screen, opens SettingsPueblos
 * from the home's settings button, then taps rows, dialogs or the camera button. Each test then
 * checks the next started intent and what the server entry or the local ActiveAndroid tables hold
 * afterwards. The row helper finds a list row by its shown label after forcing a layout tall
 * enough for all rows, so rows are matched by text rather than by position. The later tests run
 * the older screens against the same accounts.
 */
package mx.talrilix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.query.Select;

import mx.talrilix.app.Dialogs.DialogChangePassword;
import mx.talrilix.app.Extensores.ExtensorHolder;
import mx.talrilix.app.menuOpciones.TvGuideActivity;
import mx.talrilix.model.MyAccount;
import mx.talrilix.model.WizzCredentials;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends StandInTest {

    /** Logs in, opens the home and taps its settings button; returns the settings screen. */
    private SettingsPueblos openSettings(String user, String password) {
        // logIn returns the intent that LoginWizzActivity started, so the home is launched with
        // exactly the extras the login handed it.
        MainContainer main = launch(MainContainer.class, logIn(user, password));
        // The settings button may not exist until the home has inflated its content, so the main
        // looper is run until it appears.
        waitUntil(() -> main.findViewById(R.id.mBConfiguracion) != null);
        main.findViewById(R.id.mBConfiguracion).performClick();
        // started skips permission-request intents, so this is the home's own navigation; its
        // class is asserted before it is launched.
        Intent next = started(main);
        assertEquals(SettingsPueblos.class.getName(), next.getComponent().getClassName());
        return launch(SettingsPueblos.class, next);
    }

    /**
     * Default account for most tests; the rows checked in the first test hold this account's
     * values.
     */
    private SettingsPueblos openSettings() {
        return openSettings("ana.lopez@example.com", "Secreta123");
    }

    /** Lays the list out tall enough to hold every row. */
    static void layOut(RecyclerView list) {
        // EXACTLY specs force a 480 by 5000 pixel area so the RecyclerView binds a child for each
        // row; with a short viewport, rows past its bottom would have no child and row() could not
        // find them.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 5000);
    }

    /** The texts of the row that shows that label (textCategoria, textItemValor), tapped when tap is set. */
    private static String row(Activity activity, int listId, String label, boolean tap) {
        RecyclerView list = activity.findViewById(listId);
        layOut(list);
        // Only laid-out children are searched, and a label must equal the whole textCategoria
        // text, not just start with it.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (label.equals(((TextView) row.findViewById(R.id.textCategoria)).getText().toString())) {
                // The value is read from the same row view after the click, so tapping and reading
                // use one lookup.
                if (tap) row.performClick();
                return ((TextView) row.findViewById(R.id.textItemValor)).getText().toString();
            }
        }
        // No child shows that exact label, so the test fails here rather than with a null later.
        throw new AssertionError("no row " + label);
    }

    @Test
    public void settingsShowTheAccountAndEachRowOpensItsScreen() {
        SettingsPueblos settings = openSettings();

        // Each lookup is by label, so the order of rows in recyclerUser does not matter.
        assertEquals("Ana", row(settings, R.id.recyclerUser, "Nombre", false));
        assertEquals("12345678", row(settings, R.id.recyclerUser, "Número de Cuenta", false));
        assertEquals("ana.lopez@example.com", row(settings, R.id.recyclerUser, "Correo Electrónico", false));

        row(settings, R.id.recyclerUser, "Legales", true);
        assertEquals(LegalesV2Activity.class.getName(), started(settings).getComponent().getClassName());
        row(settings, R.id.recyclerUser, "Opciones de Pago", true);
        Intent pago = started(settings);
        assertEquals(PaymentPueblosActivity.class.getName(), pago.getComponent().getClassName());
        // The default of false means a missing IS_DOMICILIACION extra fails this assertion; only
        // an explicit true passes.
        assertTrue(pago.getBooleanExtra(SettingsPueblos.Companion.getIS_DOMICILIACION(), false));
        row(settings, R.id.recyclerUser, "Pago de Equipos", true);
        assertEquals(ExtensorHolder.class.getName(), started(settings).getComponent().getClassName());
        row(settings, R.id.recyclerUser, "Guía de programación", true);
        assertEquals(TvGuideActivity.class.getName(), started(settings).getComponent().getClassName());
    }

    @Test
    public void cameraPhotoIsSentAndReadBackOnSettingsAndHome() {
        SettingsPueblos settings = openSettings();
        // Camera refused once: a tap asks for it again.
        shadowOf(settings.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        settings.findViewById(R.id.mImCamara).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(settings).getLastRequestedPermission().requestedPermissions[0]);
        // Once the permission is granted, the second tap goes straight to the capture intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        settings.findViewById(R.id.mImCamara).performClick();
        Intent camera = started(settings);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap picture = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        // The camera result comes back as a 16 by 16 bitmap under the "data" extra; the screen
        // uploads it, and the server entry gains a photo field when it arrives.
        shadowOf(settings).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        waitUntil(() -> server.entryByUser("ana.lopez@example.com").has("photo"));

        // A fresh screen has only the server to read the photo from, so a 16-pixel image proves
        // the round trip.
        SettingsPueblos again = launch(SettingsPueblos.class);
        // The layout's placeholder is 32 pixels wide; the picture read back is the 16-pixel one sent.
        waitUntil(() -> ((ImageView) again.findViewById(R.id.mImPerfil)).getDrawable().getIntrinsicWidth() == 16);
        MainContainer home = launch(MainContainer.class);
        // The home screen shows the same uploaded picture, also 16 pixels wide.
        waitUntil(() -> ((ImageView) home.findViewById(R.id.mImPerfil)).getDrawable().getIntrinsicWidth() == 16);
    }

    /**
     * Opens the password dialog from its row, fills the current, new and confirmation fields and
     * presses the change button; the dialog is returned so a test can correct a field and press
     * again.
     */
    private DialogChangePassword changePassword(SettingsPueblos settings, String actual, String nueva, String confirma) {
        row(settings, R.id.recyclerUser, "Contraseña", true);
        // settle lets the dialog fragment be committed before it is searched for among the
        // fragments.
        settle();
        // findFirst().get() throws when no DialogChangePassword is showing, which fails the test.
        DialogChangePassword dialog = (DialogChangePassword) settings.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DialogChangePassword).findFirst().get();
        ((EditText) dialog.getDialog().findViewById(R.id.editpassActual)).setText(actual);
        ((EditText) dialog.getDialog().findViewById(R.id.editpassNuevo)).setText(nueva);
        ((EditText) dialog.getDialog().findViewById(R.id.editpassConfirma)).setText(confirma);
        dialog.getDialog().findViewById(R.id.bCambiarPassword).performClick();
        return dialog;
    }

    @Test
    public void changedPasswordIsTheOneLogInAccepts() {
        SettingsPueblos settings = openSettings();

        changePassword(settings, "Secreta123", "Nueva2027", "Nueva2027");
        // The toast only reports success; the login below proves the server now accepts the new
        // password.
        waitUntil(() -> "Tu contraseña se cambió correctamente".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(MainContainer.class.getName(), logIn("ana.lopez@example.com", "Nueva2027").getComponent().getClassName());
    }

    @Test
    public void wrongCurrentPasswordIsRefusedAndTheOldOneStillWorks() {
        SettingsPueblos settings = openSettings();

        // A confirmation that differs is refused before anything is sent; corrected, it goes.
        DialogChangePassword dialog = changePassword(settings, "NoEsLaMia1", "Nueva2027", "Nueva2028");
        // Read at once without waiting, since this toast comes before any request.
        assertEquals("El password nuevo no coincide", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.getDialog().findViewById(R.id.editpassConfirma)).setText("Nueva2027");
        dialog.getDialog().findViewById(R.id.bCambiarPassword).performClick();
        // Only now, with matching fields, is the request sent, and the server turns down the wrong
        // current password.
        waitUntil(() -> "Tu contraseña actual no es correcta".equals(ShadowToast.getTextOfLatestToast()));

        // The server entry still holds the original password.
        assertEquals("Secreta123", server.entryByUser("ana.lopez@example.com").get("password").getAsString());
    }

    @Test
    public void logoutLeavesNoStoredAccountAndReturnsToFirst() {
        SettingsPueblos settings = openSettings();

        // Tapping the logout row ends the session.
        row(settings, R.id.recyclerUser, "Cerrar sesión de", true);

        assertEquals(FirstActivity.class.getName(), started(settings).getComponent().getClassName());
        // Logout clears both ActiveAndroid tables and the application's cached account, so nothing
        // of this account is left for the next login.
        assertTrue(new Select().from(MyAccount.class).execute().isEmpty());
        assertTrue(new Select().from(WizzCredentials.class).execute().isEmpty());
        assertNull(TalriLixApplication.Companion.getCuenta());
        FirstActivity first = launch(FirstActivity.class);
        // From the first screen, the start button leads back to the login screen.
        first.goToLogin(first.findViewById(R.id.bComenzar));
        assertEquals(LoginWizzActivity.class.getName(), started(first).getComponent().getClassName());
    }

    @Test
    public void legalTextsOfTheAccountsBrandOpenTheirDocument() {
        // The second account belongs to the other brand, so its legal screen lists that brand's
        // documents.
        SettingsPueblos settings = openSettings("beto.ruiz@example.com", "Clave4567");
        row(settings, R.id.recyclerUser, "Legales", true);
        LegalesV2Activity legales = launch(LegalesV2Activity.class, started(settings));
        RecyclerView list = legales.findViewById(R.id.recyclerLegales);
        // The legal list fills from a network reply, so its adapter count is polled.
        waitUntil(() -> list.getAdapter().getItemCount() > 0);

        // A wizzpm account reads the "WIZZ" documents.
        assertEquals(2, list.getAdapter().getItemCount());
        // Laid out first, otherwise getChildAt(1) would be null.
        layOut(list);
        // The second row opens its document as an ACTION_VIEW intent whose data is the PDF
        // address.
        list.getChildAt(1).performClick();
        Intent document = started(legales);
        assertEquals(Intent.ACTION_VIEW, document.getAction());
        assertEquals("https://legal.wizz.example/contrato.pdf", document.getDataString());
    }

    @Test
    public void legacyLegalesOpensItsDocuments() {
        logInAna();
        LegalesActivity legales = launch(LegalesActivity.class);
        legales.findViewById(R.id.avisoPrivacidad).performClick();
        Intent document = started(legales);
        assertEquals(Intent.ACTION_VIEW, document.getAction());
        // Only the .pdf ending is required; the full address is the assertion message.
        assertTrue(document.getDataString(), document.getDataString().endsWith(".pdf"));
    }

    @Test
    public void tvGuideListsTheChannelsOfTheWindowAndMovesOn() {
        SettingsPueblos settings = openSettings();
        row(settings, R.id.recyclerUser, "Guía de programación", true);
        TvGuideActivity guide = launch(TvGuideActivity.class, started(settings));
        LinearLayout channels = guide.findViewById(R.id.channel_list);
        // The guide fills from a reply, so the test waits until all three channels are in the
        // channel list.
        waitUntil(() -> channels.getChildCount() == 3);
        assertEquals("Canal Uno", ((TextView) channels.getChildAt(0).findViewById(R.id.channel_name)).getText().toString());
        // First row of the programme table; its pop_hra text is kept to compare after moving on.
        LinearLayout programmes = (LinearLayout) ((LinearLayout) guide.findViewById(R.id.table_programacion)).getChildAt(0);
        assertTrue(programmes.getChildCount() > 0);
        String first = ((TextView) programmes.findViewById(R.id.pop_hra)).getText().toString();

        // Tapping siguiente sends a second guide request.
        guide.findViewById(R.id.siguiente).performClick();
        // Counting the guide POSTs the server received, two after the first load and this tap,
        // plus three channels back in the list, marks the new window as loaded.
        waitUntil(() -> server.received.stream().filter("POST /main-api/guide-tv"::equals).count() == 2 && channels.getChildCount() == 3);
        // settle lets the programme table rebuild before it is read.
        settle();
        LinearLayout later = (LinearLayout) ((LinearLayout) guide.findViewById(R.id.table_programacion)).getChildAt(0);
        // A different first pop_hra text shows that the guide moved to another window.
        assertFalse(first.equals(((TextView) later.findViewById(R.id.pop_hra)).getText().toString()));
    }

    @Test
    public void legacyUserScreensShowTheAccountAndLogOut() {
        logInAna();
        UserMainActivity userMain = launch(UserMainActivity.class);
        // The legacy home's settings button starts ConfiguracionActivity; the intent is kept and
        // launched further down.
        userMain.findViewById(R.id.mBConfiguracion).performClick();
        Intent configuracion = started(userMain);
        assertEquals(ConfiguracionActivity.class.getName(), configuracion.getComponent().getClassName());
        ((com.google.android.material.bottomnavigation.BottomNavigationView) userMain.findViewById(R.id.bottomNavigationBar))
                .setSelectedItemId(R.id.action_settings);
        // Choosing the settings item in the legacy bottom bar starts HelpActivity, whose home item
        // leads back to UserMainActivity.
        HelpActivity help = launch(HelpActivity.class, started(userMain));
        ((com.google.android.material.bottomnavigation.BottomNavigationView) help.findViewById(R.id.bottomNavigationBar))
                .setSelectedItemId(R.id.action_home);
        assertEquals(UserMainActivity.class.getName(), started(help).getComponent().getClassName());

        ConfiguracionActivity config = launch(ConfiguracionActivity.class, configuracion);
        // The configuration screen asks the server for the photo on start; that request is awaited
        // before the rows are read.
        waitUntil(() -> server.received.contains("POST /app-api/profile/getPhoto"));
        RecyclerView list = config.findViewById(R.id.recyclerUser);
        layOut(list);
        assertEquals("Av. Reforma 100, Col. Juárez, CDMX", row(config, R.id.recyclerUser, "Dirección", false));
        // A camera answer without its picture changes nothing; an upload the server refuses says so.
        config.onActivityResult(1, Activity.RESULT_OK, new Intent());
        // Changing the password on the server makes the app's saved credentials stale, so the
        // upload that follows is refused.
        server.entryByUser("ana.lopez@example.com").addProperty("password", "CambiadaEnOtroLado1");
        config.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888)));
        waitUntil(() -> "Tu sesión ha expirado, inicia sesión de nuevo".equals(ShadowToast.getTextOfLatestToast()));
        // Logout from the legacy screen also ends on FirstActivity with an empty MyAccount table.
        row(config, R.id.recyclerUser, "Cerrar sesión de", true);
        assertEquals(FirstActivity.class.getName(), started(config).getComponent().getClassName());
        assertTrue(new Select().from(MyAccount.class).execute().isEmpty());
    }

    @Test
    public void legacyAccountScreensReadTheAccount() {
        logIn("beto.ruiz@example.com", "Clave4567");
        UserActivity user = launch(UserActivity.class);
        // UserActivity fills after an authenticate request, so the wait needs both that request
        // and the full name shown.
        waitUntil(() -> server.received.contains("POST /app-api/authenticate/") && "Roberto Ruiz Soto".equals(((TextView) user.findViewById(R.id.name)).getText().toString()));
        assertEquals("$ 389", ((TextView) user.findViewById(R.id.textItemValor)).getText().toString());

        ConfigActivity config = launch(ConfigActivity.class);
        assertEquals("beto.ruiz@example.com", ((TextView) config.findViewById(R.id.email)).getText().toString());
        // The same stale-password step makes the ConfigActivity photo upload fail with the
        // expired-session toast.
        server.entryByUser("beto.ruiz@example.com").addProperty("password", "CambiadaEnOtroLado1");
        config.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888)));
        waitUntil(() -> "Tu sesión ha expirado, inicia sesión de nuevo".equals(ShadowToast.getTextOfLatestToast()));
        // closeSession is called directly with the endsession view; afterwards the application
        // holds no credentials.
        config.closeSession(config.findViewById(R.id.endsession));
        assertEquals(FirstActivity.class.getName(), started(config).getComponent().getClassName());
        assertNull(TalriLixApplication.Companion.getCredentials());
    }
}
