/*
 * Robolectric tests of log-in, start-up re-authentication, registration and password recovery.
 * They drive the real activities against the test's server object and check what was stored, shown
 * and requested. Each test launches a screen, types into its fields and triggers the action. It
 * then waits for the asynchronous outcome, a toast, a dialog or a started activity, before
 * asserting. server.received records each request as "METHOD path", so a test can check that a
 * call was made or that validation stopped it before any call.
 */
package mx.talrilix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.activeandroid.query.Select;

import mx.talrilix.app.Dialogs.DialogIzziClient;
import mx.talrilix.app.Dialogs.WizzDIalog;
import mx.talrilix.model.MyAccount;
import mx.talrilix.model.WizzCredentials;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AccessTest extends StandInTest {

    @Test
    public void logInStoresAccountCredentialsAndTokenThenOpensMainContainer() {
        // logInAna runs the whole log-in and returns the Intent the login screen started.
        Intent next = logInAna();

        assertEquals(MainContainer.class.getName(), next.getComponent().getClassName());
        // The account and credentials are read back from their ActiveAndroid tables, so this
        // checks what was saved, not only what is in memory.
        MyAccount account = (MyAccount) new Select().from(MyAccount.class).execute().get(0);
        assertEquals("12345678", account.getCvNumberAccount());
        assertEquals("5551234567", account.telefonoPrincipal);
        WizzCredentials credentials = (WizzCredentials) new Select().from(WizzCredentials.class).execute().get(0);
        assertEquals("ana.lopez@example.com", credentials.getUser());
        // Confirms that the OAuth password-grant request was the one sent.
        assertTrue(server.received.contains("POST /oauth/token"));
    }

    @Test
    public void wrongPasswordIsRefusedWithItsToast() {
        LoginWizzActivity login = launch(LoginWizzActivity.class);
        type(login, R.id.edUser, "ana.lopez@example.com");
        type(login, R.id.editpass, "otra");
        login.clickIniciarSesion(new android.view.View(login));
        // Waits because the refusal arrives asynchronously. After it, no current account is set
        // and no screen has opened.
        waitUntil(() -> "Las credenciales no coinciden".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(TalriLixApplication.Companion.getCuenta());
        assertNull(started(login));
    }

    @Test
    public void error010ShowsTheOtherAppDialog() {
        LoginWizzActivity login = launch(LoginWizzActivity.class);
        type(login, R.id.edUser, "carla.mora@example.com");
        type(login, R.id.editpass, "OtraApp789");
        login.clickIniciarSesion(new android.view.View(login));
        // For this user, log-in ends in DialogIzziClient rather than a new screen, and no account
        // is set.
        waitUntil(() -> login.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof DialogIzziClient));
        assertNull(TalriLixApplication.Companion.getCuenta());
    }

    @Test
    public void malformedEmailIsCaughtBeforeAnyCall() {
        LoginWizzActivity login = launch(LoginWizzActivity.class);
        type(login, R.id.edUser, "ana.lopez");
        type(login, R.id.editpass, "Secreta123");
        login.clickIniciarSesion(new android.view.View(login));
        // settle only lets pending work run. After it, the field must carry an error and
        // server.received must still be empty.
        settle();
        assertNotNull(((android.widget.EditText) login.findViewById(R.id.edUser)).getError());
        assertTrue(server.received.isEmpty());
    }

    @Test
    public void legacyLoginOpensUserMain() {
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.user, "beto.ruiz@example.com");
        type(login, R.id.password, "Clave4567");
        login.login(new android.view.View(login));
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(UserMainActivity.class.getName(), started(login).getComponent().getClassName());
        // The legacy screen stores its account with origin "wizzpm".
        assertEquals("wizzpm", TalriLixApplication.Companion.getCuenta().getOrigen());
    }

    @Test
    public void storedAccountIsReauthenticatedAtStartAndComenzarGoesHome() {
        logInAna();
        // Changes the balance on the server after log-in, so only a fresh refresh can bring 120
        // into the stored MyAccount.
        server.entryByUser("ana.lopez@example.com").getAsJsonObject("account").addProperty("cvLastBalance", "120");

        // Running the application's onCreate again replays app start, which re-authenticates the
        // stored account.
        RuntimeEnvironment.getApplication().onCreate();
        waitUntil(() -> "120".equals(((MyAccount) new Select().from(MyAccount.class).execute().get(0)).getCvLastBalance()));

        FirstActivity first = launch(FirstActivity.class);
        first.goToLogin(first.findViewById(R.id.bComenzar));
        // With an account already stored, Comenzar skips log-in and opens MainContainer directly.
        assertEquals(MainContainer.class.getName(), started(first).getComponent().getClassName());
    }

    @Test
    public void registeredContractCanLogIn() {
        RegistroActivity registro = launch(RegistroActivity.class);
        fillRegistro(registro, "11223344", "03100", "diego@example.com", "Nueva2026", "Nueva2026");
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Tu cuenta quedó registrada, ya puedes iniciar sesión", ShadowToast.getTextOfLatestToast());

        // Logging in with the credentials just registered proves registration created a usable
        // user.
        assertEquals(MainContainer.class.getName(), logIn("diego@example.com", "Nueva2026").getComponent().getClassName());
    }

    @Test
    public void alreadyRegisteredContractShowsDialogAndLeadsToRecovery() {
        RegistroActivity registro = launch(RegistroActivity.class);
        fillRegistro(registro, "12345678", "06700", "ana2@example.com", "Clave1", "Clave1");
        waitUntil(() -> registro.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof WizzDIalog));
        // With this flag set, the next LoginWizzActivity forwards to RecoverWizzActivity as soon
        // as it launches.
        assertTrue(RegistroActivity.Companion.getShouldGoToOlvidePassword());

        LoginWizzActivity login = launch(LoginWizzActivity.class);
        assertEquals(RecoverWizzActivity.class.getName(), started(login).getComponent().getClassName());
    }

    @Test
    public void registrationChecksThePasswordConfirmationBeforeSending() {
        RegistroActivity registro = launch(RegistroActivity.class);
        // The password and its confirmation differ, so the form stops with a toast and
        // server.received stays empty.
        fillRegistro(registro, "11223344", "03100", "diego@example.com", "Nueva2026", "Distinta");
        settle();
        assertEquals("El password no coincide", ShadowToast.getTextOfLatestToast());
        assertTrue(server.received.isEmpty());
    }

    @Test
    public void recoverPasswordSendsInstructionsToTheRegisteredEmail() {
        RecoverWizzActivity recover = launch(RecoverWizzActivity.class);
        type(recover, R.id.edNumeroCuenta, "12345678");
        recover.findViewById(R.id.bEnviarEmail).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // The message shows the registered address masked: only its first letter and domain stay
        // readable.
        assertEquals("Enviamos las instrucciones a a***@example.com", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recoverPasswordRefusesAnUnknownContract() {
        RecoverWizzActivity recover = launch(RecoverWizzActivity.class);
        type(recover, R.id.edNumeroCuenta, "99999999");
        recover.findViewById(R.id.bEnviarEmail).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No encontramos una cuenta registrada con ese contrato", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void legacyRecoverCallsResetPassword() {
        RecoverActivity recover = launch(RecoverActivity.class);
        type(recover, R.id.user, "12345678");
        recover.recoverEmail(new android.view.View(recover));
        // Passes once the legacy recover screen has posted to app-api/resetPassword/. Nothing else
        // is asserted.
        waitUntil(() -> server.received.contains("POST /app-api/resetPassword/"));
    }

    /**
     * Types the same address into both e-mail fields so that only the password pair can differ,
     * then taps register.
     */
    private static void fillRegistro(RegistroActivity r, String contrato, String cp, String email, String password, String confirma) {
        type(r, R.id.textNumeroContrato, contrato);
        type(r, R.id.textCodigoPostal, cp);
        type(r, R.id.textEmail, email);
        type(r, R.id.textConfirmaEmail, email);
        type(r, R.id.textPassword, password);
        type(r, R.id.textConfirmaPassword, confirma);
        r.findViewById(R.id.bRegistra).performClick();
    }
}
