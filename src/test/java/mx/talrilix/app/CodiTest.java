/*
 * Exercises the payment-request screen against the server provided by StandInTest. payWithCodi
 * types a phone number and sends the request, then advances the main looper so the screen polls
 * the status endpoint, and returns the message of the dialog that ends the flow. count tallies the
 * recorded status calls, and dialog finds the shown result dialog. The approval test sets the
 * server's paymentsApproved flag before logging in. Both payment tests then read the account
 * balance from the server, and a last test checks that the loading screen's wheel is drawn and
 * animated.
 */
package mx.talrilix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.time.Duration;

import mx.talrilix.app.Dialogs.WizzDIalog;
import mx.talrilix.server.StandInServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The CoDi payment screen and the loading screen, which nothing in the app starts. */
public class CodiTest extends StandInTest {

    /**
     * The exact string the server records for each status poll; count compares whole strings
     * against it.
     */
    private static final String STATUS = "POST /main-api/codi/status";

    private int count(String request) {
        // Counts while holding the list's own monitor, so the count is consistent with any other
        // code that appends under the same lock.
        synchronized (server.received) {
            int n = 0;
            for (String r : server.received) if (r.equals(request)) n++;
            return n;
        }
    }

    /** Sends the CoDi request and polls until it ends; returns the text of the dialog that ends it. */
    private String payWithCodi(PagoCodiActivty codi) {
        type(codi, R.id.editCodiNumber, "5512345678");
        codi.findViewById(R.id.sendPushCodi).performClick();
        // The first status poll and the toast asking the user to authorize must both have happened
        // before time is advanced.
        waitUntil(() -> count(STATUS) == 1 && "Autoriza el cobro en la app de tu banco".equals(ShadowToast.getTextOfLatestToast()));
        // Six more seconds of main-looper time bring the second poll, whose answer ends the flow
        // and shows the result dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        waitUntil(() -> dialog(codi) != null);
        // Polling has ended: more time brings no more status requests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
        settle();
        assertEquals(2, count(STATUS));
        return ((TextView) dialog(codi).getDialog().findViewById(R.id.txt_texto_dialog)).getText().toString();
    }

    /**
     * Returns the first WizzDIalog fragment whose dialog has been created, or null while none is
     * showing yet.
     */
    private static WizzDIalog dialog(PagoCodiActivty codi) {
        for (Fragment f : codi.getSupportFragmentManager().getFragments()) {
            if (f instanceof WizzDIalog && ((WizzDIalog) f).getDialog() != null) return (WizzDIalog) f;
        }
        return null;
    }

    @Test
    public void codiIsDeniedByDefaultAndPollingStops() {
        logInAna();
        PagoCodiActivty codi = launch(PagoCodiActivty.class);
        assertEquals("Pago rechazado", payWithCodi(codi));
        // After a denial the balance stays at 549.
        assertEquals("549", StandInServer.account(server.entryByUser("ana.lopez@example.com")).get("cvLastBalance").getAsString());
        // Pressing OK on the result dialog finishes the payment activity.
        dialog(codi).getDialog().findViewById(R.id.btn_ok_dialog).performClick();
        assertTrue(codi.isFinishing());
    }

    @Test
    public void codiApprovedEndsPollingWithSuccess() {
        StandInServer.paymentsApproved = true;
        logInAna();
        PagoCodiActivty codi = launch(PagoCodiActivty.class);
        assertEquals("Pago exitoso", payWithCodi(codi));
        // Approval lowers the balance to 548, against the 549 left after a denial.
        assertEquals("548", StandInServer.account(server.entryByUser("ana.lopez@example.com")).get("cvLastBalance").getAsString());
    }

    @Test
    public void loadingScreenSpinsItsWheel() {
        // Launched directly, since nothing in the app starts this screen.
        LoadingActivity loading = launch(LoadingActivity.class);
        android.widget.ImageView wheel = loading.findViewById(R.id.ruedita);
        assertNotNull(wheel.getDrawable());
        assertTrue(wheel.getAnimation() instanceof android.view.animation.RotateAnimation);
        assertTrue(wheel.isShown());
    }
}
