/*
 * Covers the equipment-payment flow: from settings to the extender catalogue, then the order
 * dialog, the bank choice and the card page, plus the monthly-plan rules of
 * ExtensoresPagoFragment. openFromSettings reaches ExtensorHolder by tapping through the screens
 * and waits for the catalogue's three rows. orderDialog and orderExtender drive the order dialog.
 * tapRow, texts and layout force a fixed measure on each RecyclerView so its view holders exist
 * before they are read or clicked. pagoFor skips the navigation by committing a payment fragment
 * built around its own Extensor into the holder's container. Assertions read the holder's current
 * fragment, the web view's last loaded URL and the requests recorded by the server.
 */
package mx.talrilix.app.Extensores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import mx.talrilix.app.MainContainer;
import mx.talrilix.app.R;
import mx.talrilix.app.SettingsPueblos;
import mx.talrilix.app.StandInTest;
import mx.talrilix.app.Extensores.adapter.Extensor;
import mx.talrilix.app.Extensores.dialog.DialogExtensorOrden;

import org.junit.Test;

public class ExtensoresTest extends StandInTest {

    // ---- jobs ------------------------------------------------------------------------------------------------------

    @Test
    public void pagoDeEquiposRowOpensTheExtendersCatalogueWithPictures() {
        ExtensorHolder holder = openFromSettings();

        // Three extenders are listed. Each row's picture is requested from the server by equipment
        // id, so the test waits for the request for EXT-RE200.
        assertEquals(3, list(holder).getAdapter().getItemCount());
        assertTrue(texts(holder.findViewById(R.id.extensorHolder)).contains("Extensor Wi-Fi AV1000 Kit $1200"));
        waitUntil(() -> server.received.contains("GET /main-api/equipos/imagen/EXT-RE200"));
    }

    @Test
    public void phonesTabListsThePhones() {
        ExtensorHolder holder = openFromSettings();
        holder.findViewById(R.id.tabEquiposTelefono).performClick();
        // The list is swapped when the tab changes, so the wait checks that a list exists before
        // counting its two phone rows.
        waitUntil(() -> list(holder) != null && list(holder).getAdapter().getItemCount() == 2);
        assertTrue(texts(holder.findViewById(R.id.extensorHolder)).contains("Teléfono 500-003 VZCOMM $349"));
    }

    @Test
    public void extenderOrderConfirmedLeadsToBanksThenToTheCardPage() {
        ExtensorHolder holder = openFromSettings();
        orderExtender(holder, 1);
        // The cast fails unless confirming the order replaced the list with the bank fragment.
        ExtensorBancosFragment banks = (ExtensorBancosFragment) current(holder);
        assertEquals("$1200", ((TextView) holder.findViewById(R.id.textPrecioSellecionado)).getText().toString());
        // The tab bar is hidden once the order moves on to payment.
        assertEquals(View.GONE, holder.findViewById(R.id.tabBar).getVisibility());
        // Tapping the first bank row grows the list to six entries; the fifth of them then opens
        // the card payment fragment.
        tapRow(holder.findViewById(R.id.recyclerbancos), 0);
        settle();
        assertEquals(6, ((RecyclerView) holder.findViewById(R.id.recyclerbancos)).getAdapter().getItemCount());
        tapRow(holder.findViewById(R.id.recyclerbancos), 4);
        settle();

        ExtensoresPagoFragment pago = (ExtensoresPagoFragment) current(holder);
        waitUntil(() -> shadowOf(pago.getWebView()).getLastLoadedUrl() != null);
        // The page URL carries the amount of the chosen extender, 1200 for the $1200 row.
        assertTrue(shadowOf(pago.getWebView()).getLastLoadedUrl().contains("monto=1200"));
        // Opening the card page first requests a token for account 12345678.
        assertTrue(server.received.contains("GET /service-api/tokens-management/tokens/mit/webpayplus/12345678"));
    }

    @Test
    public void payPalForAnExtenderOrderOpensThePayPalPage() {
        ExtensorHolder holder = openFromSettings();
        orderExtender(holder, 1);
        tapRow(holder.findViewById(R.id.recyclerbancos), 1);
        // The second bank row opens an external page through an ACTION_VIEW intent instead of a
        // fragment, so the test polls for the started intent.
        Intent page = awaitStarted(holder);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The page URL carries the account, the amount and a platform code as query parameters.
        assertEquals(server.url() + "/equipos/paypal?cuenta=12345678&monto=1200&plataforma=MOBILE_MC_EXTC", page.getDataString());
        assertTrue(server.received.contains("POST /service-api/payment-management/paypal"));
    }

    @Test
    public void phoneCardPaymentLoadsTheMitPage() {
        ExtensorHolder holder = openFromSettings();
        holder.findViewById(R.id.tabEquiposTelefono).performClick();
        waitUntil(() -> list(holder) != null && list(holder).getAdapter().getItemCount() == 2);
        // With the phones tab selected, Aceptar opens payment directly, unlike the order dialog
        // that extenders get.
        holder.findViewById(R.id.bAceptar).performClick();
        settle();

        ExtensoresPagoFragment pago = (ExtensoresPagoFragment) current(holder);
        assertEquals("Pago de Teléfono", ((TextView) holder.findViewById(R.id.txtGenericoTool)).getText().toString());
        tapRow(holder.findViewById(R.id.recyclerMesesExtensor), 0);
        waitUntil(() -> shadowOf(pago.getWebView()).getLastLoadedUrl() != null);
        assertEquals(View.VISIBLE, pago.getWebView().getVisibility());
        // The amount in the card page URL is 226 for this phone.
        assertTrue(shadowOf(pago.getWebView()).getLastLoadedUrl().contains("monto=226"));
        assertTrue(server.received.contains("POST /payment/mit/telefonos/WIZZ"));
    }

    // ---- rules -----------------------------------------------------------------------------------------------------

    @Test
    public void plansAbove500OfferFiveMonthlyChoicesAndAtMost500OnlyOnePayment() {
        // A price of exactly 500 still gets the single-payment option.
        ExtensoresPagoFragment cheap = pagoFor("500");
        assertEquals(1, cheap.getMesesExtensor().size());
        assertEquals("Pago en una sola exhibición", cheap.getMesesExtensor().get(0).getClave());

        ExtensoresPagoFragment dear = pagoFor("1200");
        List<String> months = new ArrayList<>();
        // 1200 is above 500, so it gets five choices of 1, 3, 6, 9 and 12 months.
        dear.getMesesExtensor().forEach(c -> months.add(c.getValor()));
        assertEquals(List.of("1", "3", "6", "9", "12"), months);
        // 1200 / 9 = 133.333…, shown as 133.34, so the label rounds the monthly amount up to the
        // next cent.
        assertEquals("9 por $133.34 meses sin intereses", dear.getMesesExtensor().get(3).getClave());
    }

    @Test
    public void choosingAPlanAsksForTheCardPageWithThoseMonths() {
        ExtensoresPagoFragment pago = pagoFor("3150");
        waitUntil(() -> shadowOf(pago.getWebView()).getLastLoadedUrl() != null);
        // Row 4 is the 12-month choice. Tapping it reloads the card page with meses=12 and marks
        // that option as selected.
        tapRow(pago.getView().findViewById(R.id.recyclerMesesExtensor), 4);
        waitUntil(() -> shadowOf(pago.getWebView()).getLastLoadedUrl().contains("meses=12"));
        assertTrue(pago.getMesesExtensor().get(4).isSelected());
    }

    @Test
    public void phoneGoesStraightToPaymentWithoutOrderDialog() {
        ExtensorHolder holder = openFromSettings();
        holder.findViewById(R.id.tabEquiposTelefono).performClick();
        waitUntil(() -> list(holder) != null && list(holder).getAdapter().getItemCount() == 2);
        holder.findViewById(R.id.bAceptar).performClick();
        settle();
        // No order dialog is created on the phone path.
        assertTrue(holder.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof DialogExtensorOrden));
        assertTrue(current(holder) instanceof ExtensoresPagoFragment);
    }

    @Test
    public void cancellingTheOrderDialogStaysOnTheList() {
        ExtensorHolder holder = openFromSettings();
        // Cancelling leaves the list in place and the tab bar visible.
        orderDialog(holder).getDialog().findViewById(R.id.btncancelar).performClick();
        settle();
        assertTrue(current(holder) instanceof ExtensorFragment);
        assertEquals(View.VISIBLE, holder.findViewById(R.id.tabBar).getVisibility());
    }

    @Test
    public void orderDialogShowsTheWizzLogoToAWizzAccount() {
        logIn("beto.ruiz@example.com", "Clave4567");
        // The second account is logged in before launching, so the order dialog shows its logo
        // resource.
        ImageView logo = orderDialog(launch(ExtensorHolder.class)).getDialog().findViewById(R.id.imagelogo);
        assertEquals(R.drawable.logo_wizz, shadowOf(logo.getDrawable()).getCreatedFromResId());
    }

    // ---- helpers ---------------------------------------------------------------------------------------------------

    /** Logs in, opens settings from the home and taps its "Pago de Equipos" row; returns the extenders screen. */
    private ExtensorHolder openFromSettings() {
        // Starts from the home screen after login, because the settings button only exists once
        // the main container has built its view.
        MainContainer main = launch(MainContainer.class, logInAna());
        waitUntil(() -> main.findViewById(R.id.mBConfiguracion) != null);
        main.findViewById(R.id.mBConfiguracion).performClick();
        SettingsPueblos settings = launch(SettingsPueblos.class, started(main));
        RecyclerView rows = settings.findViewById(R.id.recyclerUser);
        layout(rows);
        View row = find(rows, "Pago de Equipos");
        while (row.getParent() != rows) row = (View) row.getParent();
        row.performClick();
        Intent next = started(settings);
        // Checks that the settings row targets ExtensorHolder before launching it with that same
        // intent.
        assertEquals(ExtensorHolder.class.getName(), next.getComponent().getClassName());
        ExtensorHolder holder = launch(ExtensorHolder.class, next);
        waitUntil(() -> list(holder).getAdapter().getItemCount() == 3);
        settle();
        return holder;
    }

    /**
     * Builds a minimal Extensor with only a price, name, id and image URL. The price alone selects
     * the plan rules under test.
     */
    private ExtensoresPagoFragment pagoFor(String precio) {
        ExtensorHolder holder = openFromSettings();
        Extensor extensor = new Extensor();
        extensor.setPrecio(precio);
        extensor.setNombreExtensor("Extensor");
        extensor.setIdEquipo("EXT-RE200");
        extensor.setImageUrl(server.url() + "/main-api/equipos/imagen/EXT-RE200");
        ExtensoresPagoFragment pago = new ExtensoresPagoFragment();
        pago.setExtensorSelected(extensor);
        // commitNow attaches the fragment synchronously, so its view and month list exist when the
        // fragment is returned.
        holder.getSupportFragmentManager().beginTransaction().replace(R.id.extensorHolder, pago).commitNow();
        settle();
        return pago;
    }

    /** Taps "Aceptar" under the list and returns the order dialog it shows. */
    private static DialogExtensorOrden orderDialog(ExtensorHolder holder) {
        holder.findViewById(R.id.bAceptar).performClick();
        settle();
        // get() throws if Aceptar showed no order dialog.
        return (DialogExtensorOrden) holder.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DialogExtensorOrden).findFirst().get();
    }

    /** Picks the extender in that row and confirms the order: the bank choice opens. */
    private static void orderExtender(ExtensorHolder holder, int row) {
        tapRow(list(holder), row);
        orderDialog(holder).getDialog().findViewById(R.id.btnaceptar).performClick();
        settle();
    }

    /**
     * The lambda stores each result of started in the array, so the intent seen by the last,
     * successful check is the one returned.
     */
    private static Intent awaitStarted(android.app.Activity activity) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = started(activity)) != null);
        return next[0];
    }

    private static RecyclerView list(ExtensorHolder holder) {
        return holder.findViewById(R.id.recyclerExtensor);
    }

    private static Fragment current(ExtensorHolder holder) {
        return holder.getSupportFragmentManager().findFragmentById(R.id.extensorHolder);
    }

    private static void tapRow(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for positions that have not been laid out,
        // so layout runs first. The assertion then names the missing position.
        layout(list);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, row);
        row.itemView.performClick();
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string; contentEquals
     * compares the CharSequence without converting it first.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Lays out each RecyclerView it meets before walking its children, so the bound rows are
     * included. Texts are gathered depth-first in child order.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            if (view instanceof RecyclerView) layout((RecyclerView) view);
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    private static void layout(RecyclerView list) {
        // Measures the list at exactly 1080×5000 pixels. That is enough height for the rows the
        // tests tap or read to be bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
    }
}
