/*
 * Robolectric tests that drive the payment screens of the app against StandInServer and check both
 * what the screens show and what the server ends up holding. Each test logs a user in, launches an
 * activity, waits on server requests counted in server.received, then acts through clicks on views
 * and on dialog fragments found in the fragment manager. Server state is read back through
 * reflection on StandInServer's private data object: balances, payment history and the card wallet
 * of account 12345678. Tests that expect an approved charge set the static
 * StandInServer.paymentsApproved first; the others see refusals. The helpers at the end walk view
 * trees depth-first to find views by id or by shown text.
 */
package mx.talrilix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import mx.talrilix.app.Dialogs.ConfirmarCancelarDialog;
import mx.talrilix.app.Dialogs.DialogPagoExito;
import mx.talrilix.server.StandInServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Paying the bill (cards, PayPal, partial payment), direct debit and the legacy payment screens. */
public class PaymentsTest extends StandInTest {

    /**
     * Exact request line that count() matches for a card-list fetch of account 12345678; counting
     * it before and after an action shows that the screen reloaded its cards.
     */
    private static final String CARDS = "GET /service-api/tokens-management/tokens/12345678";

    /** Logs Ana in and opens the payment screen from the dashboard's payment row. */
    private PaymentPueblosActivity openFromDashboard() {
        // The row only shows once the dashboard's data has loaded, so the lookup waits for it
        // before the click.
        MainContainer home = launch(MainContainer.class, logInAna());
        waitUntil(() -> find(home.getWindow().getDecorView(), R.id.textPagoMonto) != null);
        View row = find(home.getWindow().getDecorView(), R.id.textPagoMonto);
        while (!row.isClickable()) row = (View) row.getParent();
        row.performClick();
        // started() yields the intent the dashboard fired; it is launched by hand below, since
        // Robolectric does not start the next activity by itself.
        Intent next = started(home);
        assertEquals(PaymentPueblosActivity.class.getName(), next.getComponent().getClassName());
        return openPayments(next);
    }

    /** Logs Ana in and opens the payment screen. */
    private PaymentPueblosActivity openPayments(Intent intent) {
        // The count is taken before launch, so the wait below needs a card fetch made by this
        // launch and not one left from an earlier screen. The method does not log in itself and
        // relies on a login done before it.
        int before = count(CARDS);
        PaymentPueblosActivity pay = launch(PaymentPueblosActivity.class, intent);
        // Both conditions are needed: the request may be counted before its response has filled
        // the list, so the wait also needs at least one rendered card row.
        waitUntil(() -> count(CARDS) > before && cardTexts(pay).size() > 0);
        return pay;
    }



    private Intent payIntent() {
        // The intent carries no extras, so the screen opens in plain payment mode, unlike the
        // settings path that adds "Domiciliacion".
        logInAna();
        return new Intent(org.robolectric.RuntimeEnvironment.getApplication(), PaymentPueblosActivity.class);
    }

    // ---- jobs -------------------------------------------------------------------------------------------------

    @Test
    public void payFromDashboardIsRefusedAndOffersOneRetry() {
        PaymentPueblosActivity pay = openFromDashboard();
        // The card number is spaced bullets; the message argument prints the actual list when the
        // check fails.
        assertTrue(cardTexts(pay).toString(), cardTexts(pay).contains("\u2022 \u2022 \u2022 \u2022 4242"));
        assertEquals("$ 549", text(pay, R.id.textTotal));
        assertEquals("Pago en línea", text(pay, R.id.headerSeccion));
        assertTrue(pay.findViewById(R.id.bPagar).isShown());
        assertTrue(pay.findViewById(R.id.bAddCard).isShown());
        // In payment mode the direct-debit button is hidden while Pagar and add-card show; the
        // settings test checks the reverse.
        assertFalse(pay.findViewById(R.id.bDomiciliar).isShown());

        pay.findViewById(R.id.bPagar).performClick();
        confirm(pay);
        DialogPagoExito ticket = waitForDialog(pay, DialogPagoExito.class);
        // The first refusal asks whether to retry and shows Cancel; the same dialog class is used
        // for approved tickets, so the text fields hold the refusal message here.
        assertEquals("Su pago fue rechazado\n ¿Desea volver a intententarlo?", dialogText(ticket, R.id.textFolioTitle));
        assertTrue(dialogText(ticket, R.id.textAutorizaionTitle).startsWith("Pago rechazado"));
        assertEquals(View.VISIBLE, ticket.getDialog().findViewById(R.id.buttonCancel).getVisibility());

        ticket.getDialog().findViewById(R.id.buttonOK).performClick();
        // OK on the refusal retries the charge, so exactly two payment POSTs are expected. The
        // second refusal drops the question and hides Cancel, so only one retry is offered.
        waitUntil(() -> count("POST /service-api/payment-management/payment/12345678") == 2);
        DialogPagoExito again = waitForDialog(pay, DialogPagoExito.class);
        assertEquals("Su pago fue rechazado", dialogText(again, R.id.textFolioTitle));
        assertEquals(View.GONE, again.getDialog().findViewById(R.id.buttonCancel).getVisibility());
        // Both attempts were refused, so the balance is unchanged at 549.
        assertEquals("549", StandInServer.account(server.entryByUser("ana.lopez@example.com")).get("cvLastBalance").getAsString());
    }


    @Test
    public void approvedPaymentShowsItsTicketLowersTheBalanceAndIsRecorded() {
        StandInServer.paymentsApproved = true;
        PaymentPueblosActivity pay = openPayments(payIntent());
        pay.findViewById(R.id.bPagar).performClick();
        confirm(pay);
        DialogPagoExito ticket = waitForDialog(pay, DialogPagoExito.class);
        // Authorisation, folio and reference are matched by pattern or prefix because the server
        // generates them per payment.
        assertTrue(dialogText(ticket, R.id.textAutorizaionTitle).matches("Autorizacion: \\d{6}"));
        assertTrue(dialogText(ticket, R.id.textFolioTitle).startsWith("Folio: F12345678"));
        assertTrue(dialogText(ticket, R.id.textReferenciaTitle).startsWith("Referencia: REF12345678"));
        assertEquals(View.GONE, ticket.getDialog().findViewById(R.id.buttonCancel).getVisibility());

        // The full 549 was charged, so the balance drops to 0. The newest history entry, the last
        // in the array, records the amount with two decimals, the month and the masked card used.
        assertEquals("0", StandInServer.account(server.entryByUser("ana.lopez@example.com")).get("cvLastBalance").getAsString());
        com.google.gson.JsonArray history = data().getAsJsonArray("12345678");
        com.google.gson.JsonObject last = history.get(history.size() - 1).getAsJsonObject();
        assertEquals("549.00", last.get("importe").getAsString());
        assertEquals("12", last.get("month").getAsString());
        assertEquals("Tarjeta \u2022\u2022\u2022\u2022 4242", last.get("formaPago").getAsString());

        ticket.getDialog().findViewById(R.id.buttonOK).performClick();
        // OK on an approved ticket closes the payment screen.
        assertTrue(pay.isFinishing());
    }

    @Test
    public void partialAmountTakesOnlyOneToUnderThirteenThousandAndIsWhatIsCharged() {
        StandInServer.paymentsApproved = true;
        PaymentPueblosActivity pay = openPayments(payIntent());
        // The edit-amount control shows only after the account data has loaded, hence the wait
        // before the click.
        waitUntil(() -> pay.findViewById(R.id.editarMonto).isShown());
        pay.findViewById(R.id.editarMonto).performClick();
        assertTrue(pay.findViewById(R.id.totalEdit).isEnabled());

        // Both values fall outside the allowed range of at least 1 and under 13000; each is
        // cleared from the field and a toast states the limits.
        for (String wrong : new String[] {"13000", "0.5"}) {
            type(pay, R.id.totalEdit, wrong);
            assertEquals("", text(pay, R.id.totalEdit));
            assertEquals("Ingrese un monto mínimo de $1 y menor a $13,000", ShadowToast.getTextOfLatestToast());
        }
        // Extra decimals are cut, not rounded: 12999.999 becomes 12999.99, while rounding would
        // have reached 13000.00, which is out of range.
        type(pay, R.id.totalEdit, "12999.999");
        assertEquals("$12999.99", text(pay, R.id.totalEdit));
        type(pay, R.id.totalEdit, "250.5");
        assertEquals("$250.5", text(pay, R.id.totalEdit));
        pay.findViewById(R.id.aceptarMonto).performClick();
        // Once a partial amount is accepted, add-card hides and an undo control shows.
        assertEquals(View.GONE, pay.findViewById(R.id.bAddCard).getVisibility());
        assertEquals(View.VISIBLE, pay.findViewById(R.id.deshacerMonto).getVisibility());

        pay.findViewById(R.id.bPagar).performClick();
        confirm(pay);
        waitForDialog(pay, DialogPagoExito.class);
        // Only the partial amount is charged: 549 − 250.5 = 298.5 stays as the balance.
        assertEquals("298.5", StandInServer.account(server.entryByUser("ana.lopez@example.com")).get("cvLastBalance").getAsString());
    }

    @Test
    public void deleteCardRemovesItFromTheList() {
        PaymentPueblosActivity pay = openPayments(payIntent());
        // The row comes from the list's adapter, so its delete button carries the real listener
        // even when the row is not on screen.
        View row = rowOf(pay, "\u2022 \u2022 \u2022 \u2022 5100");
        row.findViewById(R.id.bEliminarTarjeta).performClick();
        // Counted after the delete tap but before confirming, so the wait needs the refetch caused
        // by the confirmation.
        int before = count(CARDS);
        confirm(pay);
        waitUntil(() -> count(CARDS) > before && !cardTexts(pay).contains("\u2022 \u2022 \u2022 \u2022 5100"));
        assertTrue(cardTexts(pay).contains("\u2022 \u2022 \u2022 \u2022 4242"));
        // The server's wallet keeps one token, matching the single card left in the list.
        assertEquals(1, wallet("12345678").getAsJsonArray("tokens").size());
    }

    @Test
    public void addCardThroughTheCardPageAndPayWithANewCard() throws Exception {
        // An ActivityController is kept so the test can later pause and resume this same screen
        // instance to trigger its card reload.
        org.robolectric.android.controller.ActivityController<PaymentPueblosActivity> controller =
                org.robolectric.Robolectric.buildActivity(PaymentPueblosActivity.class, payIntent()).setup();
        PaymentPueblosActivity pay = controller.get();
        waitUntil(() -> cardTexts(pay).size() == 2);
        clickText(pay.findViewById(R.id.recyclerPagos), "Agregar tarjeta");
        Intent add = started(pay);
        assertEquals(NuevoTokenActivity.class.getName(), add.getComponent().getClassName());
        // Adding from the list starts the card page without the pay-with-card flag, and the page
        // loads with an amount of 1.00.
        assertFalse(add.hasExtra(PaymentPueblosActivity.Companion.getIS_PAGAR_CON_TARJETA()));

        NuevoTokenActivity token = launch(NuevoTokenActivity.class, add);
        android.webkit.WebView web = token.findViewById(R.id.webFrameMit);
        waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        String page = shadowOf(web).getLastLoadedUrl();
        assertTrue(page, page.endsWith("/service-api/webpayplus/12345678?amount=1.00"));
        // What the user does on the card page: fill its form and send it.
        assertTrue(http("GET", page, null).contains("<form method=\"post\" action=\"/service-api/webpayplus/12345678\">"));
        http("POST", server.url() + "/service-api/webpayplus/12345678", "amount=1.00&numero=4111111111111111&mes=09&anio=2030&tipo=1");
        // Back closes the card page without waiting for any reply from the page.
        token.findViewById(R.id.backButton).performClick();
        assertTrue(token.isFinishing());

        // Returning to the payment screen through pause and resume makes it refetch cards, so the
        // newly added card ending 1111 appears.
        controller.pause().resume();
        waitUntil(() -> cardTexts(pay).contains("\u2022 \u2022 \u2022 \u2022 1111"));

        pay.findViewById(R.id.bAddCard).performClick();
        Intent payNew = started(pay);
        // Paying with a new card sets the flag, and that card page loads with the full balance of
        // 549 as its amount.
        assertTrue(payNew.getBooleanExtra(PaymentPueblosActivity.Companion.getIS_PAGAR_CON_TARJETA(), false));
        NuevoTokenActivity newCard = launch(NuevoTokenActivity.class, payNew);
        android.webkit.WebView web2 = newCard.findViewById(R.id.webFrameMit);
        waitUntil(() -> shadowOf(web2).getLastLoadedUrl() != null);
        assertTrue(shadowOf(web2).getLastLoadedUrl().endsWith("?amount=549"));
    }

    @Test
    public void payPalOpensItsPageInACustomTab() {
        PaymentPueblosActivity pay = openPayments(payIntent());
        clickText(pay.findViewById(R.id.recyclerPagos), "Pagar con PayPal");
        // PayPal first POSTs to the server, and only then is a view intent for the checkout URL
        // fired, which opens outside the app.
        waitUntil(() -> count("POST /service-api/payment-management/paypal") == 1);
        Intent tab = waitForStart(pay);
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertTrue(tab.getDataString(), tab.getDataString().endsWith("/service-api/paypal/checkout?account=12345678&amount=549"));
    }

    @Test
    public void promoShowsWithoutDirectDebitAndCamDialogWhileAPaymentIsInTransit() {
        PaymentPueblosActivity ana = openPayments(payIntent());
        mx.talrilix.app.Dialogs.WizzDIalog promo = waitForDialog(ana, mx.talrilix.app.Dialogs.WizzDIalog.class);
        // Ana's account gets the promo dialog and no camera dialog; Beto's gets the reverse.
        assertEquals(View.VISIBLE, promo.getDialog().findViewById(R.id.imagen5Megas).getVisibility());
        assertTrue(dialogsOf(ana, mx.talrilix.app.Dialogs.DialogCam.class).isEmpty());

        logIn("beto.ruiz@example.com", "Clave4567");
        PaymentPueblosActivity beto = launch(PaymentPueblosActivity.class, new Intent(ana, PaymentPueblosActivity.class));
        waitForDialog(beto, mx.talrilix.app.Dialogs.DialogCam.class);
        // The second promo request is Beto's screen asking; settle() then lets any pending dialog
        // appear before the absence of the promo is checked.
        waitUntil(() -> count("GET /service-api/account/domiciliaPromo") == 2);
        settle();
        assertTrue(dialogsOf(beto, mx.talrilix.app.Dialogs.WizzDIalog.class).isEmpty());
    }

    @Test
    public void directDebitFromSettingsMarksTheCardRecurrentAndOffersPayPalWithAmountZero() {
        logInAna();
        SettingsPueblos settings = launch(SettingsPueblos.class);
        androidx.recyclerview.widget.RecyclerView rows = settings.findViewById(R.id.recyclerUser);
        // The settings list is given a fixed size of 480 by 5000 and laid out so that its rows
        // exist as views and "Opciones de Pago" can be found by text.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 5000);
        clickText(rows, "Opciones de Pago");
        Intent next = started(settings);
        assertTrue(next.getBooleanExtra("Domiciliacion", false));
        PaymentPueblosActivity pay = openPayments(next);

        // The Domiciliacion extra switches the screen to direct-debit mode: Pagar and add-card
        // hide, and the direct-debit button and header show.
        assertTrue(pay.findViewById(R.id.bDomiciliar).isShown());
        assertFalse(pay.findViewById(R.id.bPagar).isShown());
        assertFalse(pay.findViewById(R.id.bAddCard).isShown());
        assertTrue(pay.findViewById(R.id.headerDomiciliacion).isShown());
        clickText(pay.findViewById(R.id.recyclerPagos), "Domiciliar con PayPal");
        waitUntil(() -> count("POST /service-api/payment-management/paypal") == 1);
        // PayPal in this mode asks for a recurrent agreement with an amount of 0.
        assertTrue(waitForStart(pay).getDataString().endsWith("amount=0&recurrent=true"));

        pay.findViewById(R.id.bDomiciliar).performClick();
        mx.talrilix.app.Dialogs.DialogPickerTarjeta picker = waitForDialog(pay, mx.talrilix.app.Dialogs.DialogPickerTarjeta.class);
        picker.getDialog().findViewById(R.id.buttonOK).performClick();
        // Confirming the picker sends the recurrent PUT, after which the list shows the
        // direct-debit header. The server marks the first token with operation type CR.
        waitUntil(() -> count("PUT /service-api/tokens-management/tokens/12345678/recurrent") == 1);
        waitUntil(() -> headers(pay).contains("Tarjeta domiciliada"));
        assertEquals("CR", wallet("12345678").getAsJsonArray("tokens").get(0).getAsJsonObject().get("operationType").getAsString());
    }

    @Test
    public void domiciliacionCarouselListsCardsDomiciliatesAndLeadsToAddCard() {
        logInAna();
        DomiciliacionActivity dom = launch(DomiciliacionActivity.class);
        androidx.recyclerview.widget.RecyclerView list = dom.findViewById(R.id.recyclerDomiciliar);
        // Both adapter count and child count are awaited: the adapter may know the two cards
        // before the carousel has laid out any child views.
        waitUntil(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() > 0);
        List<String> numbers = new ArrayList<>();
        collect(list, R.id.textCardNumber, numbers);
        assertTrue(numbers.toString(), numbers.get(0).endsWith("4242"));

        dom.findViewById(R.id.bDomiciliar).performClick();
        mx.talrilix.app.Dialogs.DialogPickerTarjeta picker = waitForDialog(dom, mx.talrilix.app.Dialogs.DialogPickerTarjeta.class);
        picker.getDialog().findViewById(R.id.buttonOK).performClick();
        // count(CARDS) reaching 2 means one fetch on load plus the refetch after direct debit was
        // set.
        waitUntil(() -> count("PUT /service-api/tokens-management/tokens/12345678/recurrent") == 1 && count(CARDS) == 2);

        dom.findViewById(R.id.textAddTarjeta).performClick();
        Intent add = started(dom);
        assertEquals(AddCardMitActivity.class.getName(), add.getComponent().getClassName());
        AddCardMitActivity mit = launch(AddCardMitActivity.class, add);
        android.webkit.WebView web = mit.findViewById(R.id.webFrameMit);
        waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        // This add-card page asks for an amount of 1, written without decimals, unlike the 1.00 of
        // the payment screen's card page.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/service-api/webpayplus/12345678?amount=1"));
    }

    @Test
    public void paymentOkShowsTheAuthorisationAndGoesBackToTheAccount() {
        logInAna();
        // The authorisation code arrives as the "auth" extra and is shown as given.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), PaymentOkActivity.class).putExtra("auth", "123456");
        PaymentOkActivity ok = launch(PaymentOkActivity.class, intent);
        assertEquals("123456", text(ok, R.id.auth));
        clickText(ok.getWindow().getDecorView(), "Ir a mi cuenta");
        waitUntil(ok::isFinishing);
        // "Ir a mi cuenta" finishes this screen and starts UserActivity.
        assertEquals(UserActivity.class.getName(), started(ok).getComponent().getClassName());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "h720dp") // room for the card list under the header
    public void legacyPaymentsPayWithTheChosenCardAndItsCvvAndDeleteACard() {
        logInAna();
        UserActivity user = launch(UserActivity.class);
        // goToPayments is called straight with a throwaway View, as a click handler would be.
        user.goToPayments(new View(user));
        Intent next = started(user);
        PaymentsActivity pay = launch(PaymentsActivity.class, next);
        android.widget.ListView list = pay.findViewById(R.id.cardlist);
        waitUntil(() -> list.getChildCount() == 2);
        assertEquals("$ 549", text(pay, R.id.monto));
        // Equal start and end points make this a tap, choosing the second card; the history check
        // below shows it is the card ending 5100.
        drag(list.getChildAt(1), 20, 20);

        Dialog popup = cvv(pay, "12");
        // A two-digit CVV shows the error view, so the code is retyped to three digits in the same
        // popup.
        assertEquals(View.VISIBLE, popup.findViewById(R.id.pop_error).getVisibility());
        ((TextView) popup.findViewById(R.id.edCvv)).setText("123");
        popup.findViewById(R.id.listo).performClick();
        // The refused charge only shows a toast and leaves the screen open.
        waitUntil(() -> "Pago rechazado: el banco emisor no autorizó el cargo".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isFinishing());

        StandInServer.paymentsApproved = true;
        cvv(pay, "321");
        Intent ok = waitForStart(pay);
        assertEquals(PaymentOkActivity.class.getName(), ok.getComponent().getClassName());
        assertTrue(ok.getStringExtra("auth").matches("\\d{6}"));
        com.google.gson.JsonArray history = data().getAsJsonArray("12345678");
        // The approved payment is recorded with the card chosen earlier, ending 5100.
        assertEquals("Tarjeta \u2022\u2022\u2022\u2022 5100", history.get(history.size() - 1).getAsJsonObject().get("formaPago").getAsString());

        PaymentsActivity again = launch(PaymentsActivity.class, next);
        android.widget.ListView cards = again.findViewById(R.id.cardlist);
        waitUntil(() -> cards.getChildCount() == 2);
        // A drag from x 300 to 20 swipes the first row left by 280 px, which opens its remove
        // button.
        drag(cards.getChildAt(0), 300, 20);
        View remove = cards.getChildAt(0).findViewById(R.id.removeCard);
        // The open row's second child is shifted left by exactly the remove button's width,
        // uncovering it.
        assertEquals(-remove.getWidth(), ((ViewGroup) cards.getChildAt(0)).getChildAt(1).getTranslationX(), 0);
        remove.performClick();
        waitUntil(() -> cards.getAdapter().getCount() == 1);
        // The card left is the one with id TKN7710005100, so the first row removed was the other
        // card; the wallet agrees with one token.
        assertEquals("TKN7710005100", ((mx.talrilix.model.CvCyberToken) cards.getAdapter().getItem(0)).getSubscriptionId());
        assertEquals(1, wallet("12345678").getAsJsonArray("tokens").size());
        // Deleting the last card empties the list.
        drag(cards.getChildAt(0), 300, 20);
        cards.getChildAt(0).findViewById(R.id.removeCard).performClick();
        // With the last card removed the list may drop its adapter entirely, so a null adapter
        // also counts as empty.
        waitUntil(() -> cards.getAdapter() == null || cards.getAdapter().getCount() == 0);
    }

    // ---- helpers ----------------------------------------------------------------------------------------------

    /** A finger put down on the row at x and lifted at toX (a tap when they are equal). */
    private static void drag(View row, float x, float toX) {
        // Events go at the row's vertical middle; down, move and up use event times 0, 10 and 20
        // with one down time of 0, so they form one gesture.
        float y = row.getHeight() / 2f;
        row.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        row.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_MOVE, toX, y, 0));
        row.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 20, android.view.MotionEvent.ACTION_UP, toX, y, 0));
    }

    /** Taps Pagar on the legacy screen, types the CVV and taps listo; returns the CVV dialog. */
    private static Dialog cvv(PaymentsActivity pay, String code) {
        // payAccount is called straight, and the CVV popup it opens is taken as Robolectric's
        // latest dialog.
        pay.payAccount(new View(pay));
        Dialog popup = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((TextView) popup.findViewById(R.id.edCvv)).setText(code);
        popup.findViewById(R.id.listo).performClick();
        // The popup is returned so the caller can check its error view and type again into the
        // same dialog.
        return popup;
    }

    private com.google.gson.JsonObject data() {
        try {
            // The server keeps its state in a private field named data, so it is read by
            // reflection; "payments" holds the history arrays keyed by account number and a
            // "cards" object.
            java.lang.reflect.Field f = StandInServer.class.getDeclaredField("data");
            f.setAccessible(true);
            return ((com.google.gson.JsonObject) f.get(server)).getAsJsonObject("payments");
        } catch (ReflectiveOperationException e) {
            // A reflection failure is turned into an AssertionError so the test fails instead of
            // needing a checked exception.
            throw new AssertionError(e);
        }
    }

    private com.google.gson.JsonObject wallet(String number) {
        // Returns the wallet stored under cards for that account number; its tokens array lists
        // the saved cards.
        return data().getAsJsonObject("cards").getAsJsonObject(number);
    }

    private static Intent waitForStart(Activity activity) {
        // The one-element array lets the lambda keep the intent it saw, as a lambda cannot assign
        // a local variable; the first non-null intent is returned.
        final Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = started(activity)) != null);
        return next[0];
    }

    private static <T extends DialogFragment> List<T> dialogsOf(FragmentActivity activity, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Unlike waitForDialog, this takes every fragment of the type whether or not it is
        // showing, so an empty result means none was ever added.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) found.add(type.cast(f));
        return found;
    }

    private static List<String> headers(Activity activity) {
        List<String> texts = new ArrayList<>();
        // Gathers the texts of every header view inside the payment list, such as the direct-debit
        // header.
        collect(activity.findViewById(R.id.recyclerPagos), R.id.header, texts);
        return texts;
    }

    /** The list row that shows that text. */
    private static View rowOf(Activity activity, String text) {
        for (View row : cardRows(activity)) if (findText(row, text) != null) return row;
        // Fails the test naming the missing card text when no row matches.
        throw new AssertionError("no card " + text);
    }

    /** Taps the view that shows that text (or its nearest clickable parent). */
    private static void clickText(View root, String text) {
        View view = findText(root, text);
        // Fails with the searched text as message when nothing shows it.
        assertNotNull(text, view);
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
    }

    private static View findText(View view, String text) {
        // contentEquals compares with any CharSequence, so styled text still matches; the search
        // is depth-first and returns the first match in child order.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String http(String method, String url, String form) throws java.io.IOException {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        c.setRequestMethod(method);
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Only called when a form is given; with no form the request is sent with no body.
            c.getOutputStream().write(form.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        // Status 400 and above are read from the error stream, so the body comes back as a string
        // instead of the read throwing.
        java.io.InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
    }

    private int count(String request) {
        // The scan holds the list's monitor, so each comparison runs over a list that cannot
        // change under the loop while that lock is held; matching is exact on the whole request
        // line.
        synchronized (server.received) {
            int n = 0;
            for (String r : server.received) if (r.equals(request)) n++;
            return n;
        }
    }

    private static void confirm(FragmentActivity activity) {
        ConfirmarCancelarDialog dialog = waitForDialog(activity, ConfirmarCancelarDialog.class);
        // botonChatTec is the button the tests press to confirm the pending action.
        dialog.getDialog().findViewById(R.id.botonChatTec).performClick();
    }

    /** The newest shown dialog of that class (waiting for it to show). */
    @SuppressWarnings("unchecked")
    private static <T extends DialogFragment> T waitForDialog(FragmentActivity activity, Class<T> type) {
        final Object[] found = new Object[1];
        waitUntil(() -> {
            // Reset on each poll so a dialog seen earlier but no longer showing is not returned;
            // the loop keeps the last match in fragment order.
            found[0] = null;
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) found[0] = f;
            }
            return found[0] != null;
        });
        // The cast holds because only fragments passing type.isInstance are stored.
        return (T) found[0];
    }

    private static String dialogText(DialogFragment dialog, int id) {
        // Throws if the id is missing or not a TextView.
        return ((TextView) dialog.getDialog().findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The masked card numbers the payment list shows. */
    private static List<String> cardTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        // Each row's textoCard view holds the masked number as displayed.
        for (View row : cardRows(activity)) texts.add(((TextView) row.findViewById(R.id.textoCard)).getText().toString());
        return texts;
    }

    /** The card rows of the payment list's card lists, as their adapters give them (with their listeners). */
    private static List<View> cardRows(Activity activity) {
        List<View> lists = new ArrayList<>();
        // The payment list can hold more than one card list, so every listaTarjetas view is
        // gathered.
        collectViews(activity.findViewById(R.id.recyclerPagos), R.id.listaTarjetas, lists);
        List<View> rows = new ArrayList<>();
        for (View v : lists) {
            android.widget.ListView list = (android.widget.ListView) v;
            if (list.getAdapter() == null) continue;
            // Rows are built by getView with no recycled view, giving fresh rows for every item,
            // including items not on screen.
            for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(list.getAdapter().getView(i, null, list));
        }
        return rows;
    }

    private static void collectViews(View view, int id, List<View> out) {
        // A null root is allowed, so lookups on an activity without that list give an empty
        // result.
        if (view == null) return;
        if (view.getId() == id) out.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectViews(group.getChildAt(i), id, out);
        }
    }

    private static void collect(View view, int id, List<String> out) {
        if (view == null) return;
        // Only TextViews with the id are read; a matching view of another kind is walked but not
        // added.
        if (view.getId() == id && view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), id, out);
        }
    }

    private static View find(View view, int id) {
        // Depth-first search returning the first view with the id, or null when none exists or the
        // root is null.
        if (view == null) return null;
        if (view.getId() == id) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }
}
