/*
 * Drives the streaming activation flow against the test server. A logged-in user's home list shows
 * one row per product awaiting activation; tapping a row opens the activation screen, whose button
 * leads to a code screen that sends an SMS code. The helpers run in that order: home waits for the
 * account requests, tapRow clicks a bound row and returns the started intent, codeScreen follows
 * the screens until the masked phone number shows, and validate types a code and returns what the
 * code screen started. Tests check these results through server.received and the intents.
 */
package mx.talrilix.app.disney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import androidx.recyclerview.widget.RecyclerView;

import mx.talrilix.app.Adapters.MainActionsAdapter;
import android.webkit.WebView;

import mx.talrilix.app.ChatActivity;
import mx.talrilix.app.Fragments.ContrataIzziMovilFragment;
import mx.talrilix.app.MainContainer;
import mx.talrilix.model.RecyclerModel.UserInfoAction;
import mx.talrilix.app.R;
import mx.talrilix.app.StandInTest;
import mx.talrilix.server.Streaming;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

public class StreamingTest extends StandInTest {

    /**
     * Maps each product type string to the type number its row carries in the home list. Map.of is
     * immutable and iterates in no fixed order. A key missing here makes ROWS.get return null,
     * which throws a NullPointerException when it is unboxed for tapRow or position.
     */
    private static final java.util.Map<String, Integer> ROWS = java.util.Map.of("NETFLIX", 9, "DISNEY", 11, "EDYE", 12, "VIX", 13);

    /**
     * Returns the adapter index of the first row whose type matches, found by a linear scan. It
     * returns -1 when the list is absent, holds another adapter or has no such row; for example, a
     * list whose third entry has type 11 gives 2 for DISNEY. It reads the adapter's data, so a row
     * scrolled off screen still counts.
     */
    private static int position(MainContainer home, int type) {
        RecyclerView list = home.findViewById(R.id.mRecycler);
        if (list == null || !(list.getAdapter() instanceof MainActionsAdapter)) return -1;
        java.util.List<UserInfoAction> rows = ((MainActionsAdapter) list.getAdapter()).getMUserInfoActions();
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getType() == type) return i;
        }
        return -1;
    }

    /** Logs in as that user and waits until the dashboard's rows are in (the Wi-Fi row or the payment row's peers). */
    private MainContainer home(String user, String password) {
        MainContainer home = launch(MainContainer.class, logIn(user, password));
        // All three requests must have reached the server before the rows are read. The GET is
        // matched by prefix because its path goes on after the status segment.
        waitUntil(() -> server.received.contains("POST /cable-api/dpService/status")
                && server.received.contains("POST /cable-api/nfService/getInfoAccount")
                && server.received.stream().anyMatch(r -> r.startsWith("GET /main-api/vix/status/")));
        // Runs the work the responses queued, so the adapter holds the rows they add before anyone
        // reads it.
        settle();
        return home;
    }

    /** Taps the home row of that type as a user does and returns what it started. */
    private Intent tapRow(MainContainer home, int type) {
        int p = position(home, type);
        // Fails with the row type in the message rather than clicking nothing.
        assertTrue("row " + type, p >= 0);
        RecyclerView list = home.findViewById(R.id.mRecycler);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the row
        // is scrolled into view and the layout settled before the click.
        list.scrollToPosition(p);
        settle();
        list.findViewHolderForAdapterPosition(p).itemView.performClick();
        return started(home);
    }

    /** Taps the home row of the product as a user does and follows the screens until the code was sent. */
    private ActivacionCodigoActivity codeScreen(String productType) {
        MainContainer home = home("ana.lopez@example.com", "Secreta123");
        Intent open = tapRow(home, ROWS.get(productType));
        // The row must hand its own product type to the activation screen.
        assertEquals(productType, open.getStringExtra("productType"));
        ActivarDisneyActivity activar = launch(ActivarDisneyActivity.class, open);
        tapShown(activar, "Activar ahora");
        Intent next = started(activar);
        assertEquals(ActivacionCodigoActivity.class.getName(), next.getComponent().getClassName());
        ActivacionCodigoActivity codigo = launch(ActivacionCodigoActivity.class, next);
        TextView numero = codigo.findViewById(R.id.numero);
        // The tests treat the masked number as the sign that the code has been sent, so no test
        // types a code before then.
        waitUntil(() -> numero.getText().toString().equals("*** *** 4567"));
        return codigo;
    }

    @Test
    public void rowsFollowTheStatusOfEachProduct() {
        MainContainer ana = home("ana.lopez@example.com", "Secreta123");
        // The first user must see a row for every product in ROWS, whatever order the map iterates
        // in.
        for (int type : ROWS.values()) assertTrue("row " + type, position(ana, type) >= 0);
    }

    @Test
    public void productWithoutPendingActivationHasNoRow() {
        MainContainer beto = home("beto.ruiz@example.com", "Clave4567");
        // The second user gets no row for these three products; the NETFLIX row is not checked
        // here.
        assertEquals(-1, position(beto, ROWS.get("DISNEY")));
        assertEquals(-1, position(beto, ROWS.get("VIX")));
        assertEquals(-1, position(beto, ROWS.get("EDYE")));
    }

    private Intent validate(ActivacionCodigoActivity codigo, String code) {
        type(codigo, R.id.pinview, code);
        tapShown(codigo, "Validar código");
        // Validation ends one of two ways: a right code finishes the screen, and a wrong one shows
        // the dialog tagged "asd". The wait stops at either, and the returned intent is null when
        // nothing was started, as in the failure case.
        waitUntil(() -> codigo.isFinishing() || codigo.getSupportFragmentManager().findFragmentByTag("asd") != null);
        return started(codigo);
    }

    @Test
    public void disneyCodeOpensTheActivationPageAfterThePause() throws Exception {
        ActivacionCodigoActivity codigo = codeScreen("DISNEY");
        // The value from Streaming.codeSent for this account and product is typed as the right
        // code.
        Intent redireccion = validate(codigo, Streaming.codeSent(server, "12345678", "DISNEY"));
        assertEquals(RedireccionActivity.class.getName(), redireccion.getComponent().getClassName());
        String url = redireccion.getStringExtra("URL");
        // The redirect points at the server's activation page for the product and account;
        // startsWith leaves room for anything after the account.
        assertTrue(url, url.startsWith(server.url() + "/streaming/activar/DISNEY?cuenta=12345678"));

        RedireccionActivity wait = launch(RedireccionActivity.class, redireccion);
        assertEquals("Activar Disney+", ((TextView) wait.findViewById(R.id.h_title)).getText().toString());
        // Nothing opens at once; the browser intent only comes after the pause.
        assertNull(started(wait));
        // Real time has to pass, so the thread sleeps over three seconds before waiting for the
        // screen to finish and hand its URL to the browser.
        Thread.sleep(3300);
        waitUntil(wait::isFinishing);
        Intent browser = started(wait);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(url, browser.getDataString());
    }

    @Test
    public void wrongCodeShowsTheServerMessageAndKeepsTheScreen() {
        ActivacionCodigoActivity codigo = codeScreen("VIX");
        String right = Streaming.codeSent(server, "12345678", "VIX");
        // Picks a code that can never equal the right one: "0000", or "1111" when "0000" is the
        // right code.
        String wrong = right.equals("0000") ? "1111" : "0000";
        assertNull(validate(codigo, wrong));
        DialogFragment dialog = (DialogFragment) codigo.getSupportFragmentManager().findFragmentByTag("asd");
        assertEquals("El código que ingresaste no es correcto",
                ((TextView) dialog.getDialog().findViewById(R.id.mensaje)).getText().toString());
        assertTrue(!codigo.isFinishing());
        // The wrong code still reached the validation endpoint, so the dialog's message comes from
        // the server's reply.
        assertTrue(server.received.contains("POST /izzi/adp/producto/dpuservices/serv/urlActivation"));
    }

    @Test
    public void resendSendsANewCodeAndOnlyThatOneWorks() {
        ActivacionCodigoActivity codigo = codeScreen("EDYE");
        String first = Streaming.codeSent(server, "12345678", "EDYE");
        // Cleared so the wait below sees only the resend's request, not the one sent when the
        // screen opened.
        server.received.clear();
        tapShown(codigo, "Reenviar código");
        waitUntil(() -> server.received.contains("POST /izzi/adp/producto/dpuservices/serv/sendCodeActivationSMS"));
        settle();
        String second = Streaming.codeSent(server, "12345678", "EDYE");
        // The server may send the same code again. The old code is tried, and must be refused,
        // only when it differs.
        if (!first.equals(second)) {
            assertNull(validate(codigo, first));
            // The user closes the wrong-code message before typing the new code; left open, it would end the next wait at once.
            ((DialogFragment) codigo.getSupportFragmentManager().findFragmentByTag("asd")).requireDialog().findViewById(R.id.buttonOK).performClick();
        }
        // The newest code must pass and carry the product type into the redirect.
        Intent redireccion = validate(codigo, second);
        assertEquals("EDYE", redireccion.getStringExtra("productType"));
        assertTrue(redireccion.getStringExtra("URL").contains("/streaming/activar/EDYE?cuenta=12345678"));
    }

    @Test
    public void netflixValidatesThenAsksForTheUrl() {
        ActivacionCodigoActivity codigo = codeScreen("NETFLIX");
        // This product uses its own endpoints: the send went out when the code screen opened, and
        // validation is followed by a token request before the redirect.
        assertTrue(server.received.contains("POST /cable-api/nfService/sendSMS"));
        Intent redireccion = validate(codigo, Streaming.codeSent(server, "12345678", "NETFLIX"));
        assertTrue(server.received.contains("POST /cable-api/nfService/validateSMS"));
        assertTrue(server.received.contains("POST /cable-api/netflix/getToken"));
        assertEquals("NETFLIX", redireccion.getStringExtra("productType"));
        assertTrue(redireccion.getStringExtra("URL").contains("/streaming/activar/NETFLIX?cuenta=12345678"));
    }

    @Test
    public void comboPlusSendsResendsAndValidatesTheDisneyCode() {
        logInAna();
        // Opened with no extras at all, the first step is Disney+'s.
        ActivarDisneyActivity activar = launch(ActivarDisneyActivity.class);
        assertEquals("Activar Disney+", ((TextView) activar.findViewById(R.id.h_title)).getText().toString());
        // The combo type goes straight to the code screen, with no home row involved.
        ActivacionCodigoActivity codigo = launch(ActivacionCodigoActivity.class,
                new Intent(activar, ActivacionCodigoActivity.class).putExtra("productType", "COMBO_DS"));
        TextView numero = codigo.findViewById(R.id.numero);
        waitUntil(() -> numero.getText().toString().equals("*** *** 4567"));
        tapShown(codigo, "Reenviar código");
        // Two sends in total, one on opening the screen and one from the resend.
        waitUntil(() -> server.received.stream().filter("POST /cable-api/dpService/send-activation-sms"::equals).count() == 2);
        settle();
        // The combo is validated with the code held for DISNEY and redirects to DISNEY's
        // activation page.
        Intent redireccion = validate(codigo, Streaming.codeSent(server, "12345678", "DISNEY"));
        assertTrue(redireccion.getStringExtra("URL").contains("/streaming/activar/DISNEY?cuenta=12345678"));
    }

    @Test
    public void chatButtonOpensTheChat() {
        ActivacionCodigoActivity codigo = codeScreen("DISNEY");
        tapShown(codigo, "¿Necesitas ayuda? Chatea con nosotros");
        assertEquals(ChatActivity.class.getName(), started(codigo).getComponent().getClassName());
    }

    @Test
    public void shortCodeIsNotSent() {
        ActivacionCodigoActivity codigo = codeScreen("DISNEY");
        // Cleared so that any request the two-digit code caused would show up.
        server.received.clear();
        type(codigo, R.id.pinview, "12");
        tapShown(codigo, "Validar código");
        settle();
        // A code shorter than the pin field needs is turned down on the phone with a toast, and no
        // request is made.
        assertTrue(server.received.isEmpty());
        assertEquals("Ingresa el codigo completo.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
