/*
 * Covers the TV pre-sale screens against the test server: the sales list and its tutorial, the
 * step wizard inside the contenedor view, order tracking and the pre-sale screen. The wizard runs
 * delivery, invoice, payment form and payment in that order, each advanced by the siguiente
 * button. Toasts are checked wherever a step refuses to go on. The helpers click or select and
 * then idle the main looper so posted work runs; they also lay lists out to reach bound rows and
 * rebuild a step's view on demand. The purchase goes through only after the server's
 * paymentsApproved flag is set.
 */
package mx.talrilix.app.preventaTv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.Collections;

import mx.talrilix.app.Database.POJO.UserInfo;
import mx.talrilix.app.Database.WizzRoomDB;
import mx.talrilix.app.R;
import mx.talrilix.app.StandInTest;
import mx.talrilix.app.preventaTv.fragments.FacturacionFragment;
import mx.talrilix.app.preventaTv.fragments.FacturacionFragment2;
import mx.talrilix.app.preventaTv.fragments.FacturacionFragment3;
import mx.talrilix.app.preventaTv.fragments.PayTvFragment;
import mx.talrilix.app.preventaTv.fragments.SaleTvCompleteFragment;
import mx.talrilix.app.preventaTv.fragments.SelectDeliveryFragment;
import mx.talrilix.app.preventaTv.fragments.SelectFormaPagoFragment;
import mx.talrilix.app.preventaTv.model.PaymentPreventaTvItem;
import mx.talrilix.server.StandInServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class PreventaTvTest extends StandInTest {

    // ---- jobs ------------------------------------------------------------------------------------------------------

    @Test
    public void ventaTvShowsPaymentsAndTermsThenInventoryOpensTheTutorial() {
        logInAna();
        VentaTvActivity venta = launch(VentaTvActivity.class);
        RecyclerView list = venta.findViewById(R.id.recyclerHistoricSoldTv);
        // The list fills from a server reply, so the test waits for all three entries before
        // reading rows.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);

        assertTrue(text(venta, R.id.terminosMsg).contains("TalriLix"));
        assertEquals(View.VISIBLE, venta.findViewById(R.id.titlePreventas).getVisibility());
        // The first order sits at position 1 and shows cancelarLiquidar; the order at position 2
        // shows rastrearPedido.
        View first = row(list, 1);
        assertEquals("PV-1001", ((TextView) first.findViewById(R.id.folio)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.cancelarLiquidar).getVisibility());
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.rastrearPedido).getVisibility());

        tap(venta, R.id.consultarDisponibilidad);
        // awaitStarted polls, so the test still passes if the tutorial starts only after other
        // work on the looper.
        assertEquals(TVVentaTutorialActivity.class.getName(), awaitStarted(venta).getComponent().getClassName());
    }

    @Test
    public void tutorialContinuesToTheWizardAtTheDeliveryStep() {
        logInAna();
        TVVentaTutorialActivity tutorial = launch(TVVentaTutorialActivity.class);
        assertTrue(text(tutorial, R.id.inst1).contains("TalriLix"));
        tap(tutorial, R.id.continuar);
        Intent next = started(tutorial);
        assertEquals(StepsVentaTvActivity.class.getName(), next.getComponent().getClassName());
        // Continuing closes the tutorial, and the wizard it opens starts at the delivery step.
        assertTrue(tutorial.isFinishing());
        assertTrue(current(launch(StepsVentaTvActivity.class, next)) instanceof SelectDeliveryFragment);
    }

    @Test
    public void wizardPaysAndBuysThenTracksTheNewOrder() {
        StepsVentaTvActivity steps = toPayment(false);
        PayTvFragment pay = (PayTvFragment) current(steps);
        // The payment page loads into the fragment's WebView once the payment data arrives. Its
        // URL carries a reference that begins with TV12345678-.
        waitUntil(() -> shadowOf(pay.getWebView()).getLastLoadedUrl() != null);
        assertTrue(shadowOf(pay.getWebView()).getLastLoadedUrl().startsWith(server.url() + "/movil/pago?referencia=TV12345678-"));
        String reference = pay.getTvOrdenDatosPago().getReference();
        // The payment message ends with the cash price, 9999.
        assertTrue(pay.getTvOrdenDatosPago().getMessage().endsWith("$9999"));

        // A static flag on the server class that the purchase step needs;
        // unpaidPaymentIsRefusedAndTheWizardStays shows the refusal without it.
        StandInServer.paymentsApproved = true;
        tap(steps, R.id.siguiente);
        waitUntil(() -> current(steps) instanceof SaleTvCompleteFragment);
        waitUntil(() -> server.received.contains("POST /main-api/preventaTv/comprar/talrilix"));
        // The order number on the completion step is the same reference the payment page was
        // opened with.
        assertEquals(reference, text(steps, R.id.numeroPedido));
        assertEquals("Av. Insurgentes Sur 1200, Col. Del Valle, CDMX", text(steps, R.id.direccionAlmacen));
        // Lets the purchase reply finish before the next tap moves on.
        settle();

        tap(steps, R.id.siguiente);
        // The last button leaves the wizard for the tracking screen of that same order.
        Intent next = started(steps);
        assertEquals(StatusSaleTvActivity.class.getName(), next.getComponent().getClassName());
        StatusSaleTvActivity status = launch(StatusSaleTvActivity.class, next);
        waitUntil(() -> status.findViewById(R.id.linearProceso).getVisibility() == View.VISIBLE);
        assertEquals(reference, text(status, R.id.numeroPedido));
    }

    @Test
    public void directSendingPaysThenOrdersOnceForTheHomeAddress() {
        logInAna();
        PaymentPreventaTvItem order = new PaymentPreventaTvItem();
        order.setReferenceNumber("PV-1001");
        // Opening the wizard with an existing order and both flags set skips delivery and invoice,
        // so the first step is the payment form.
        StepsVentaTvActivity steps = launch(StepsVentaTvActivity.class, new Intent(RuntimeEnvironment.getApplication(), StepsVentaTvActivity.class)
                .putExtra("tvOrdenInfo", order).putExtra("liquidacion", true).putExtra("envioDirect", true));
        SelectFormaPagoFragment form = (SelectFormaPagoFragment) current(steps);
        // Waits for the price before picking cash; with no price loaded, the choice is refused.
        waitUntil(() -> form.getTvOrdenPrecio() != null);
        tap(steps, R.id.contado);
        tap(steps, R.id.siguiente);
        PayTvFragment pay = (PayTvFragment) current(steps);
        waitUntil(() -> pay.getTvOrdenDatosPago() != null);
        StandInServer.paymentsApproved = true;
        tap(steps, R.id.siguiente);
        waitUntil(() -> server.received.contains("POST /main-api/preventaTv/comprar/talrilix"));
        // With direct sending, the completion step shows the customer's own address.
        assertEquals("Av. Reforma 100, Col. Juárez, CDMX", text(steps, R.id.direccionCliente));

        // Rebuilding the completion step's view must not post the purchase again, so exactly one
        // purchase request is recorded.
        rebuildView(steps);
        settle();
        assertEquals(1, Collections.frequency(server.received, "POST /main-api/preventaTv/comprar/talrilix"));
        // Recreating the activity on this step and running the looper must finish without an
        // exception; no assertion follows.
        steps.recreate();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void trackingFromVentaTvShowsThePickUpPoint() {
        logInAna();
        VentaTvActivity venta = launch(VentaTvActivity.class);
        RecyclerView list = venta.findViewById(R.id.recyclerHistoricSoldTv);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        // Tracking the order at position 2 starts the status screen for that order.
        row(list, 2).findViewById(R.id.rastrear).performClick();

        StatusSaleTvActivity status = launch(StatusSaleTvActivity.class, started(venta));
        // The warehouse section appears once the status reply arrives, and it shows the pick-up
        // address and hours.
        waitUntil(() -> status.findViewById(R.id.linearEnviadoAlmancen).getVisibility() == View.VISIBLE);
        assertEquals("PV-0990", text(status, R.id.numeroPedido));
        assertEquals("Av. Insurgentes Sur 1200, Col. Del Valle, CDMX", text(status, R.id.direccionAlmacen));
        assertEquals("Lunes a viernes de 9:00 a 18:00\nSábados de 9:00 a 14:00", text(status, R.id.horarioRecoleccion));
    }

    @Test
    public void failedDeliveryOffersWhatsAppWithTheServersMessage() {
        // The second user's list has two entries, and the order at position 1 failed delivery.
        logIn("beto.ruiz@example.com", "Clave4567");
        VentaTvActivity venta = launch(VentaTvActivity.class);
        RecyclerView list = venta.findViewById(R.id.recyclerHistoricSoldTv);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        row(list, 1).findViewById(R.id.rastrear).performClick();

        StatusSaleTvActivity status = launch(StatusSaleTvActivity.class, started(venta));
        waitUntil(() -> status.findViewById(R.id.contactar).getVisibility() == View.VISIBLE);
        assertEquals("Entrega fallida", text(status, R.id.textoEntregado));
        assertTrue(text(status, R.id.failDeliverMsg).contains("Wizz"));
        tap(status, R.id.contactar);
        Intent chat = awaitStarted(status);
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        // The contact button opens a chat link whose prefilled text begins with the customer's
        // full name.
        assertTrue(chat.getData().toString().startsWith("https://wa.me/5210000000000?text=Hola, soy Roberto Ruiz Soto"));
    }

    @Test
    public void preventaScreenListsSoldTvsAndReservesAnotherWithTheReferencePage() {
        logInAna();
        // The user record with TV inventory is stored before launch, so the screen can read it;
        // the reserve button is expected to show with it.
        storeUserInfo(true);
        FragmentPreventaTv preventa = launch(FragmentPreventaTv.class);
        RecyclerView list = preventa.findViewById(R.id.recyclerHistoricSoldTv);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals("TV-5001", ((TextView) row(list, 1).findViewById(R.id.txtOrderNum)).getText().toString());
        assertEquals(View.VISIBLE, preventa.findViewById(R.id.buttonPreventaTv).getVisibility());

        tap(preventa, R.id.buttonPreventaTv);
        // The reserve button loads the payment reference page into the screen's WebView.
        waitUntil(() -> shadowOf(preventa.getWebView()).getLastLoadedUrl() != null);
        assertTrue(shadowOf(preventa.getWebView()).getLastLoadedUrl().startsWith(server.url() + "/movil/pago?referencia="));

        row(list, 1).performClick();
        // Tapping a sold TV row opens the chat link with the user's name in its text.
        assertTrue(awaitStarted(preventa).getData().toString().startsWith("https://wa.me/5210000000000?text=Hola, soy Ana"));
    }

    // ---- rules -----------------------------------------------------------------------------------------------------

    @Test
    public void deliveryNeedsTheWarehouseOptionAndAWarehouse() {
        StepsVentaTvActivity steps = wizard();
        SelectDeliveryFragment delivery = (SelectDeliveryFragment) current(steps);
        // The two warehouses come from the server, so the test waits for both before using the
        // spinner.
        waitUntil(() -> delivery.getCercoTecs().size() == 2);

        tap(steps, R.id.siguiente);
        // Two refusals in a row: first no delivery method at all, then the warehouse method with
        // no warehouse picked. The step does not change.
        assertTrue(ShadowToast.showedToast("Para continuar selecciona el metodo de entrega."));
        tap(steps, R.id.radioAlmacen);
        tap(steps, R.id.siguiente);
        assertTrue(ShadowToast.showedToast("Para continuar selecciona un almacen."));
        assertTrue(current(steps) instanceof SelectDeliveryFragment);

        // Spinner position 2 is the second warehouse, and its address fills the direccion field.
        select(steps, R.id.spinner, 2);
        assertEquals("Av. Constitución 400, Centro, Monterrey", text(steps, R.id.direccion));
        tap(steps, R.id.ubicacion);
        // For this warehouse the map link searches by address text; position 1 below gives a geo
        // URI with latitude and longitude.
        assertEquals("geo:0,0?q=Av. Constitución 400, Centro, Monterrey", started(steps).getData().toString());
        select(steps, R.id.spinner, 1);
        tap(steps, R.id.ubicacion);
        assertEquals("geo:0,0?q=19.3793,-99.1722", started(steps).getData().toString());

        // With the warehouse at position 1 chosen, the wizard moves to the first invoice step.
        tap(steps, R.id.siguiente);
        assertTrue(current(steps) instanceof FacturacionFragment);
    }

    @Test
    public void invoiceStepsCheckAddressAndRfcThenGoToPaymentForm() {
        StepsVentaTvActivity steps = wizard();
        chooseWarehouse(steps);
        tap(steps, R.id.siguiente);
        // The invoice step refuses to go on until yes or no is chosen.
        assertTrue(ShadowToast.showedToast("Para continuar selecciona una opcion"));
        tap(steps, R.id.radioSiDeseoFactura);
        tap(steps, R.id.siguiente);
        assertTrue(current(steps) instanceof FacturacionFragment2);
        // The spinners are read from a freshly built view; the state list has 33 entries.
        rebuildView(steps);
        assertEquals(33, ((Spinner) steps.findViewById(R.id.spinnerEstado)).getAdapter().getCount());

        type(steps, R.id.codigoPostal, "06700");
        type(steps, R.id.ciudad, "CDMX");
        type(steps, R.id.colonia, "Juárez");
        type(steps, R.id.calle, "Av. Reforma");
        type(steps, R.id.numeroExt, "100");
        tap(steps, R.id.siguiente);
        // Every field but the state is filled, so the step refuses; picking the state at position
        // 5 lets it pass.
        assertTrue(ShadowToast.showedToast("Para poder continuar debes llenar todos los campos"));
        select(steps, R.id.spinnerEstado, 5);
        tap(steps, R.id.siguiente);
        assertTrue(current(steps) instanceof FacturacionFragment3);
        rebuildView(steps);
        assertEquals(20, ((Spinner) steps.findViewById(R.id.spinnerRegimen)).getAdapter().getCount());
        assertEquals(25, ((Spinner) steps.findViewById(R.id.spinnerCFDI)).getAdapter().getCount());

        type(steps, R.id.razonSocial, "Ana López Pérez");
        type(steps, R.id.correo, "ana.lopez@example.com");
        type(steps, R.id.rfc, "lopa850315xy1");
        // The RFC field upper-cases what is typed, so lopa850315xy1 reads back as LOPA850315XY1.
        assertEquals("LOPA850315XY1", text(steps, R.id.rfc));
        tap(steps, R.id.siguiente);
        // Regime and CFDI use are still unselected, so the step refuses.
        assertTrue(ShadowToast.showedToast("Para continuar llena todos los datos."));
        select(steps, R.id.spinnerRegimen, 3);
        select(steps, R.id.spinnerCFDI, 3);
        // Only one digit changes, 850315 to 851315, and the RFC is then refused as invalid.
        type(steps, R.id.rfc, "LOPA851315XY1");
        tap(steps, R.id.siguiente);
        assertTrue(ShadowToast.showedToast("Para continuar, ingresa un RFC valido"));
        type(steps, R.id.rfc, "LOPA850315XY1");
        server.stop(); // the price request fails
        tap(steps, R.id.siguiente);
        // With the server down the wizard still reaches the payment form. With no price loaded,
        // choosing cash and going on is refused.
        assertTrue(current(steps) instanceof SelectFormaPagoFragment);
        tap(steps, R.id.contado);
        tap(steps, R.id.siguiente);
        assertTrue(ShadowToast.showedToast("Es necesario seleccionar una opción para continuar"));

        // Back from the payment form returns to the first invoice step, skipping the two filled-in
        // ones. A second back goes to delivery, and a third finishes the activity; each press is
        // idled so the fragment change runs.
        steps.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(current(steps) instanceof FacturacionFragment);
        steps.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(current(steps) instanceof SelectDeliveryFragment);
        steps.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(steps.isFinishing());
    }

    @Test
    public void unpaidPaymentIsRefusedAndTheWizardStays() {
        StepsVentaTvActivity steps = toPayment(false);
        PayTvFragment pay = (PayTvFragment) current(steps);
        // The payment data must arrive before the tap. The flag is not set here, so the server's
        // answer is a refusal shown as a toast.
        waitUntil(() -> pay.getTvOrdenDatosPago() != null);
        tap(steps, R.id.siguiente);
        waitUntil(() -> ShadowToast.showedToast("El pago no ha sido aprovado."));
        // The refusal keeps the wizard on the payment step.
        assertTrue(current(steps) instanceof PayTvFragment);
    }

    @Test
    public void creditOffersMonthlyPlansOnTheCreditPrice() {
        StepsVentaTvActivity steps = toPayment(true);
        PayTvFragment pay = (PayTvFragment) current(steps);
        Spinner plans = steps.findViewById(R.id.spinner);
        // Credit shows a plan spinner with four entries.
        assertEquals(View.VISIBLE, plans.getVisibility());
        assertEquals(4, plans.getAdapter().getCount());
        // The plan at position 3 raises the total to 10499, up from the cash 9999 shown on the
        // form.
        select(steps, R.id.spinner, 3);
        waitUntil(() -> pay.getTvOrdenDatosPago() != null);
        assertTrue(pay.getTvOrdenDatosPago().getMessage().endsWith("$10499"));
        // Recreates the activity on the credit payment step and runs the looper; the test only
        // needs this to complete.
        steps.recreate();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- helpers ---------------------------------------------------------------------------------------------------

    private StepsVentaTvActivity wizard() {
        logInAna();
        return launch(StepsVentaTvActivity.class);
    }

    private void chooseWarehouse(StepsVentaTvActivity steps) {
        SelectDeliveryFragment delivery = (SelectDeliveryFragment) current(steps);
        // The warehouse spinner fills from a server reply, so picking position 1 waits for both
        // entries.
        waitUntil(() -> delivery.getCercoTecs().size() == 2);
        tap(steps, R.id.radioAlmacen);
        select(steps, R.id.spinner, 1);
        // Ends on the first invoice step.
        tap(steps, R.id.siguiente);
    }

    /** Delivery at the first warehouse, no invoice, cash or credit: the wizard at its payment step. */
    private StepsVentaTvActivity toPayment(boolean credit) {
        StepsVentaTvActivity steps = wizard();
        chooseWarehouse(steps);
        tap(steps, R.id.radioNoDeseoFactura);
        tap(steps, R.id.siguiente);
        SelectFormaPagoFragment form = (SelectFormaPagoFragment) current(steps);
        waitUntil(() -> form.getTvOrdenPrecio() != null);
        // Both routes start from the cash total shown on the form.
        assertEquals("Total a pagar: $9999", text(steps, R.id.contadoTotal));
        tap(steps, credit ? R.id.credito : R.id.contado);
        tap(steps, R.id.siguiente);
        assertTrue(current(steps) instanceof PayTvFragment);
        // Advances the main looper's clock by 100 ms, so tasks the payment step posts with a delay
        // that short run before the caller reads the step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return steps;
    }

    private void storeUserInfo(boolean hasTvInventory) {
        UserInfo info = new UserInfo();
        info.setHasTvInventory(hasTvInventory);
        // The insert runs on its own thread, off the main thread. join makes it finish before the
        // screen that reads the record is launched.
        Thread insert = new Thread(() -> WizzRoomDB.Companion.getInstance(RuntimeEnvironment.getApplication())
                .userInfoDao().insertUserInfo(info));
        insert.start();
        try {
            insert.join();
        } catch (InterruptedException e) {
            // An interrupt fails the test rather than letting it go on without the record.
            throw new AssertionError(e);
        }
    }

    private static void tap(android.app.Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs whatever the click posted to the main looper, so the next assertion sees its
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Selects without animation and then idles the looper, because the spinner calls its selection
     * listener from a posted message.
     */
    private static void select(android.app.Activity activity, int spinner, int position) {
        ((Spinner) activity.findViewById(spinner)).setSelection(position, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent awaitStarted(android.app.Activity activity) {
        Intent[] next = new Intent[1];
        // The one-slot array lets the lambda keep the intent it found; polling stops at the first
        // activity started.
        waitUntil(() -> (next[0] = started(activity)) != null);
        return next[0];
    }

    /** Detaches and re-attaches the current step, so the same fragment builds its view again. */
    private static void rebuildView(StepsVentaTvActivity steps) {
        Fragment step = current(steps);
        // commitNow applies each transaction at once, so the view is torn down and built again
        // before this returns.
        steps.getSupportFragmentManager().beginTransaction().detach(step).commitNow();
        steps.getSupportFragmentManager().beginTransaction().attach(step).commitNow();
    }

    private static Fragment current(StepsVentaTvActivity steps) {
        // Every wizard step lives in the contenedor container, and this returns the one shown.
        return steps.getSupportFragmentManager().findFragmentById(R.id.contenedor);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static View row(RecyclerView list, int position) {
        // Lays the list out at a fixed 1080 by 1920 size, since a list that was never laid out has
        // no view holders. A row past that height is not bound and fails the assertion.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }
}
