/*
 * Checks the statement tab of MainContainer, its payment history and the older statement screens
 * against the server each test starts. statement() waits for the home's start-up requests,
 * switches the bottom bar to the statement tab and polls until the InformacionPagoAdapter has
 * rows. The history button then swaps the same RecyclerView to a HistorialPagoAdapter, or leaves
 * the breakdown in place when there are no payments. Tests change server entries or the server
 * address mid-test (bill date, password) to drive the empty, failing and expired-session paths.
 */
package mx.talrilix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.List;

import mx.talrilix.app.Adapters.HistorialPagoAdapter;
import mx.talrilix.app.Adapters.InformacionPagoAdapter;
import mx.talrilix.app.Fragments.EstadoCuentaFragment;
import mx.talrilix.app.Fragments.InfoPagoFragment;
import mx.talrilix.model.InformacionPago;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class StatementsTest extends StandInTest {

    private MainContainer home(Intent afterLogIn) {
        return launch(MainContainer.class, afterLogIn);
    }

    /**
     * The statement fragment sits in the view pager's slot, and the breakdown fragment sits in the
     * statement fragment's child manager; either cast fails if another fragment is there.
     */
    private static InfoPagoFragment infoPago(MainContainer main) {
        EstadoCuentaFragment estado = (EstadoCuentaFragment) main.getSupportFragmentManager().findFragmentById(R.id.viewPager);
        return (InfoPagoFragment) estado.getChildFragmentManager().findFragmentById(R.id.fragmentPagosContainer);
    }

    /**
     * The same RecyclerView shows either the breakdown or the history, so tests tell them apart by
     * adapter class.
     */
    private static RecyclerView rows(MainContainer main) {
        return main.findViewById(R.id.mRecycler);
    }

    /** Opens the statement tab and waits for its breakdown. */
    private MainContainer statement(MainContainer main) {
        // homeLoaded waits for the home's hotspot request and settles before the tab is switched.
        homeLoaded();
        ((BottomNavigationView) main.findViewById(R.id.bottomBar)).setSelectedItemId(R.id.action_estado_cuenta);
        waitUntil(() -> rows(main) != null && rows(main).getAdapter() instanceof InformacionPagoAdapter
                && rows(main).getAdapter().getItemCount() > 0);
        return main;
    }

    /**
     * Strips the dollar sign and spaces, so "$ 549" and "$399" give 549 and 399; a value with
     * cents or a comma would throw NumberFormatException.
     */
    private static int amount(String value) {
        return Integer.parseInt(value.replace("$", "").trim());
    }

    @Test
    public void statementShowsTheChargesThatAddUpToTheTotal() {
        MainContainer main = statement(home(logInAna()));

        List<InformacionPago> lines = infoPago(main).getInformacionPagos();
        List<String> labels = new ArrayList<>();
        for (InformacionPago line : lines) labels.add(line.getCategoria() + "=" + line.getValor());
        // The due date comes from the server entry, so the row must match whatever date the
        // account holds.
        String limite = server.entryByUser("ana.lopez@example.com").getAsJsonObject("account").get("fechaLimite").getAsString();
        assertTrue(labels.toString(), labels.contains("Pagar antes de:=" + limite));
        assertTrue(labels.toString(), labels.contains("Internet 100 + TV=$399"));
        assertTrue(labels.toString(), labels.contains("Disney+ Estándar=$100"));
        // Lines are sorted by label: previous balance, payments and total are picked out, and
        // every other line whose value starts with $ counts as a charge; lines such as the due
        // date are skipped.
        int saldo = 0, cargos = 0, pagos = 0, total = 0;
        for (InformacionPago line : lines) {
            String c = line.getCategoria();
            if ("Saldo anterior:".equals(c)) saldo = amount(line.getValor());
            else if ("Pagos".equals(c)) pagos = amount(line.getValor());
            else if ("TOTAL A PAGAR".equals(c)) total = amount(line.getValor());
            else if (line.getValor() != null && line.getValor().startsWith("$")) cargos += amount(line.getValor());
        }
        assertEquals(549, total);
        // Previous balance plus charges minus payments must equal the 549 total.
        assertEquals(total, saldo + cargos - pagos);
        assertEquals("01/11/2026 - 30/11/2026", ((TextView) main.findViewById(R.id.textPeriodo)).getText().toString());
        assertEquals("$ 549", ((TextView) main.findViewById(R.id.totalText)).getText().toString());
    }

    @Test
    public void helpOffersChatAndPagarOpensPayment() {
        MainContainer main = statement(home(logInAna()));

        main.findViewById(R.id.actionHelp).performClick();
        // The help dialog appears as a fragment after the tap, so the test waits for it before
        // tapping its chat button.
        waitUntil(() -> main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof mx.talrilix.app.Dialogs.DialogAyudaPagos));
        mx.talrilix.app.Dialogs.DialogAyudaPagos ayuda = (mx.talrilix.app.Dialogs.DialogAyudaPagos) main.getSupportFragmentManager()
                .getFragments().stream().filter(f -> f instanceof mx.talrilix.app.Dialogs.DialogAyudaPagos).findFirst().get();
        ayuda.getDialog().findViewById(R.id.botonChatTec).performClick();
        assertEquals(ChatActivity.class.getName(), started(main).getComponent().getClassName());

        main.findViewById(R.id.mBPagar).performClick();
        assertEquals(PaymentPueblosActivity.class.getName(), started(main).getComponent().getClassName());
    }

    @Test
    public void historyListsRecentPaymentsAndTappingOneEmailsItsStatement() {
        MainContainer main = statement(home(logInAna()));

        main.findViewById(R.id.bHistorialPago).performClick();
        waitUntil(() -> rows(main).getAdapter() instanceof HistorialPagoAdapter);
        // Three billing months back from December: November and October (September is older).
        assertEquals(2, rows(main).getAdapter().getItemCount());
        // settle lets the list bind its rows before they are read or tapped.
        settle();
        // October's row, bound again (scrolled back to), still heads its month.
        RecyclerView.ViewHolder again = rows(main).getAdapter().createViewHolder(rows(main), 0);
        rows(main).getAdapter().bindViewHolder(again, 1);
        rows(main).getAdapter().bindViewHolder(again, 1);
        assertEquals(View.VISIBLE, again.itemView.findViewById(R.id.textMes).getVisibility());
        // Tapping November's row asks the server to email that statement, which it records under
        // sentStatements with month "11".
        rows(main).findViewHolderForAdapterPosition(0).itemView.performClick();
        waitUntil(() -> server.entryByUser("ana.lopez@example.com").has("sentStatements"));
        settle();
        assertEquals("Tu estado se envió correctamente a ana.lopez@example.com", ShadowToast.getTextOfLatestToast());
        assertEquals("11", server.entryByUser("ana.lopez@example.com").getAsJsonArray("sentStatements")
                .get(0).getAsJsonObject().get("month").getAsString());
    }

    @Test
    public void emptyHistoryKeepsTheStatement() {
        MainContainer main = statement(home(logIn("beto.ruiz@example.com", "Clave4567")));
        // A bill of June 2027: no payment in its last three billing months (April to June).
        server.entryByUser("beto.ruiz@example.com").getAsJsonObject("account").addProperty("fechaFactura", "05/06/2027");

        main.findViewById(R.id.bHistorialPago).performClick();
        // With no payments returned, the breakdown adapter is still in place once the request is
        // in and the replies have settled.
        waitUntil(() -> server.received.contains("POST /app-api/getPaymentHistory/"));
        settle();
        assertTrue(rows(main).getAdapter() instanceof InformacionPagoAdapter);
    }

    @Test
    public void historyThatCannotLoadClosesTheLoaderAndShowsTheDefaultView() {
        MainContainer main = statement(home(logInAna()));
        // The server property now names loopback port 1, where nothing listens, so the history
        // request gets no reply.
        System.setProperty("talrilix.server", "http://127.0.0.1:1"); // no network

        main.findViewById(R.id.bHistorialPago).performClick();
        // The loader popup must close on the failure, and the default information view must then
        // be visible.
        waitUntil(() -> !main.getPopup().isShowing());
        assertEquals(View.VISIBLE, main.findViewById(R.id.viewDefaultInformation).getVisibility());
    }

    @Test
    public void expiredSessionLogsOutWith011OnStatementAnd211OnHistory() {
        Intent afterLogIn = logInAna();
        MainContainer main = statement(home(afterLogIn));
        // The password changes under the logged-in session, so the next authenticated request is
        // refused.
        server.entryByUser("ana.lopez@example.com").addProperty("password", "CambiadaEnOtroLado1");

        main.findViewById(R.id.bHistorialPago).performClick();
        // The refused history request ends the home and starts the login screen.
        waitUntil(main::isFinishing);
        assertEquals(LoginWizzActivity.class.getName(), started(main).getComponent().getClassName());

        // A second home from the same login intent checks that the statement tab's own request
        // leads to the same logout.
        MainContainer again = home(afterLogIn);
        ((BottomNavigationView) again.findViewById(R.id.bottomBar)).setSelectedItemId(R.id.action_estado_cuenta);
        waitUntil(again::isFinishing);
        assertEquals(LoginWizzActivity.class.getName(), started(again).getComponent().getClassName());
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void legacyStatementScreenShowsTheStatementAndOpensTheHistory() {
        logInAna();
        EdoCuentaActivity edo = launch(EdoCuentaActivity.class);
        // The period text arrives with the reply, so it is polled; the amounts below come from the
        // same reply.
        waitUntil(() -> "Periodo del 01/11/2026 - 30/11/2026".equals(text(edo, R.id.textPeriodo)));
        assertEquals("$549", text(edo, R.id.anterior));
        assertEquals("$399", text(edo, R.id.paqP));
        assertEquals("$50", text(edo, R.id.veoTot));
        assertEquals("$ 549", text(edo, R.id.totalText));

        edo.goToHistory(new View(edo));
        assertEquals(ListaPagos.class.getName(), started(edo).getComponent().getClassName());
    }

    @Test
    public void legacyHistoryListsThePaymentsAndTappingAMonthEmailsItsStatement() {
        logInAna();
        ListaPagos pagos = launch(ListaPagos.class);
        android.widget.ListView list = pagos.findViewById(R.id.lista_pagos);
        waitUntil(() -> list.getAdapter() != null);
        // Two months, as in the newer history; the first row's header reads NOVIEMBRE.
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("NOVIEMBRE", ((TextView) first.findViewById(R.id.textMes)).getText().toString());

        // Tapping the first month emails its statement and shows the same success toast as the
        // newer screen.
        list.performItemClick(first, 0, 0);
        waitUntil(() -> server.entryByUser("ana.lopez@example.com").has("sentStatements"));
        settle();
        assertEquals("Tu estado se envió correctamente a ana.lopez@example.com", ShadowToast.getTextOfLatestToast());
    }
}
