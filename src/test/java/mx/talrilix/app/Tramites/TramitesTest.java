/*
 * Robolectric tests for the trámites hub's open-case dialog, portabilidad, queja and seguimiento,
 * together with the static helpers that TramitesCuentaTest imports. pantalla starts each screen
 * through a controller kept in the shared PANTALLAS list, and cerrar destroys them newest first
 * after each test. tap finds a visible view by its exact text, climbs to a clickable ancestor,
 * clicks it and runs the main looper. fragment and waitForDialog search nested fragment managers.
 * dialogText returns the first visible line of non-button text in a dialog window.
 */
package mx.talrilix.app.Tramites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;

import mx.talrilix.app.Dialogs.WizzDialogOK;
import mx.talrilix.app.Global.IzziDialogNoCobertura;
import mx.talrilix.app.R;
import mx.talrilix.app.StandInTest;
import mx.talrilix.app.Tramites.Portabilidad.Fragments.NumeroActivoFragment;
import mx.talrilix.app.Tramites.Portabilidad.Fragments.NumeroInactivoFragment;
import mx.talrilix.app.Tramites.Portabilidad.PortabilidadHomeActivity;
import mx.talrilix.app.Tramites.Quejas.QuejasActivity;
import mx.talrilix.app.Tramites.Seguimiento.SeguimientoActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Trámites part 1: the hub's open-case guard, portabilidad, queja and seguimiento. */
public class TramitesTest extends StandInTest {

    // ---- hub and open-case guard ----------------------------------------------------------------------------------

    @Test
    public void hubOpensPortabilidadWhenNoCaseIsOpen() {
        HomeTramites hub = hub();
        tap(hub, "Portabilidad");
        // The hub starts portabilidad only after the validateBusinessCase request has been sent.
        assertEquals(PortabilidadHomeActivity.class.getName(), waitStarted(hub).getComponent().getClassName());
        assertTrue(server.received.contains("POST /solicitud/siebel/tramites/validateBusinessCase"));
    }

    @Test
    public void aSentTramiteBlocksItsTypeAndTheDialogOffersCallAndWhatsApp() {
        HomeTramites hub = hub();
        // Leaves the account with an open portabilidad case, so the next tap meets the dialog.
        portar(hub, "Telcel", "5512345678", "1234");
        tap(hub, "Portabilidad");
        IzziDialogNoCobertura dialog = waitForDialog(hub, IzziDialogNoCobertura.class);
        // No activity is started; the dialog alone answers the tap.
        assertNull(started(hub));
        assertEquals("Hay un trámite en proceso, te recomendamos comunicarte con nosotros",
                text(dialog, R.id.message));

        // A trámite of another type is not blocked.
        tap(hub, "Queja");
        // A queja starts its screen at once, even with the portabilidad case open.
        assertEquals(QuejasActivity.class.getName(), started(hub).getComponent().getClassName());

        // The chat button opens a VIEW intent with the chat link, logs the event with the service
        // and finishes the hub.
        tap(dialog, "Escríbenos por WhatsApp");
        Intent chat = waitStarted(hub);
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertTrue(chat.getDataString().startsWith("https://wa.me/528000000000?text="));
        assertTrue(server.received.contains("POST /appMovil/chats1/save-event-whatsapp"));
        assertTrue(hub.isFinishing());
    }

    @Test
    public void theDialogCallsOnlyWithThePhonePermission() {
        HomeTramites hub = hub();
        portar(hub, "Telcel", "5512345678", "1234");
        tap(hub, "Portabilidad");
        IzziDialogNoCobertura dialog = waitForDialog(hub, IzziDialogNoCobertura.class);
        // Empties the queue of started activities, so the next one read comes from the call
        // button.
        while (shadowOf(hub).getNextStartedActivity() != null) {
            // earlier permission requests
        }
        tap(dialog, "Llámanos");
        // Without the permission, the call button only starts a permission request for CALL_PHONE;
        // no call intent follows it.
        Intent request = shadowOf(hub).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.getAction());
        assertEquals(Manifest.permission.CALL_PHONE,
                request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")[0]);
        assertNull(shadowOf(hub).getNextStartedActivity());

        // After the grant, the same dialog path starts a real call intent.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        tap(hub, "Portabilidad");
        // The first dialog is passed as excluded, so the wait is for the new dialog and not one
        // still showing.
        IzziDialogNoCobertura again = waitForDialog(hub, IzziDialogNoCobertura.class, dialog);
        tap(again, "Llámanos");
        Intent call = shadowOf(hub).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:8000000000", call.getDataString());
    }

    // ---- portabilidad ----------------------------------------------------------------------------------------------

    @Test
    public void portabilidadSendsTheNumberAndConfirmsWithItsFolio() {
        PortabilidadHomeActivity portabilidad = portabilidad();
        NumeroActivoFragment form = fragment(portabilidad, NumeroActivoFragment.class);
        EditText servicio = form.getView().findViewById(R.id.telefonoservicio);
        // The account's own service number is filled in and locked.
        assertEquals("5551234567", servicio.getText().toString());
        assertFalse(servicio.isEnabled());
        // The info icon shows its tip in a popup window, read back through the application shadow.
        form.getView().findViewById(R.id.tool3).performClick();
        android.widget.PopupWindow tip = shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(((TextView) tip.getContentView()).getText().toString().contains("NIP de 4 d\u00edgitos"));

        // fill chooses the company and types the number and NIP into the fields.
        fill(form.getView(), "Movistar", "5512345678", "4321");
        tap(form.getView(), "Enviar solicitud");
        WizzDialogOK ok = waitForDialog(portabilidad, WizzDialogOK.class);
        assertTrue(dialogText(ok).contains("Tu solicitud de portabilidad quedó registrada con el folio 1-"));
        assertTrue(server.received.contains("POST /solicitud/siebel/tramites/portabilidad-activo"));
    }

    @Test
    public void portabilidadChecksNumberAndNipBeforeSending() {
        PortabilidadHomeActivity portabilidad = portabilidad();
        View form = fragment(portabilidad, NumeroActivoFragment.class).getView();

        tap(form, "Enviar solicitud");
        assertEquals("Para continuar, llena todos los campos", ShadowToast.getTextOfLatestToast());
        // An 8-digit number fails the 10-digit check.
        fill(form, "Telcel", "55123456", "1234");
        tap(form, "Enviar solicitud");
        assertEquals("El número de teléfono debe contener 10 digitos", ShadowToast.getTextOfLatestToast());
        // A 3-digit NIP fails the 4-digit check.
        fill(form, "Telcel", "5512345678", "123");
        tap(form, "Enviar solicitud");
        assertEquals("El NIP debe ser de 4 digitos", ShadowToast.getTextOfLatestToast());
        // After pending work settles, no portabilidad request is in the log for any of the refused
        // sends.
        settle();
        assertFalse(server.received.contains("POST /solicitud/siebel/tramites/portabilidad-activo"));
    }

    @Test
    public void refused409ShowsItsErrorInWizzDialogOk() {
        PortabilidadHomeActivity portabilidad = portabilidad();
        View form = fragment(portabilidad, NumeroActivoFragment.class).getView();
        // The account's own second line can't be ported in.
        fill(form, "AT&T", "5557654321", "1234");
        tap(form, "Enviar solicitud");
        // The service's refusal message appears in a WizzDialogOK, and the screen stays open.
        WizzDialogOK error = waitForDialog(portabilidad, WizzDialogOK.class);
        assertEquals("El número 5557654321 ya es parte de tu servicio", dialogText(error));
        assertFalse(portabilidad.isFinishing());
    }

    @Test
    public void inactiveNumberTabOffersTheContactDialog() {
        PortabilidadHomeActivity portabilidad = portabilidad();
        TabLayout tabs = portabilidad.findViewById(R.id.tablayout);
        assertEquals(2, tabs.getTabCount());
        tabs.getTabAt(1).select();
        // settle lets the second tab's fragment attach before it is searched for.
        settle();
        NumeroInactivoFragment inactivo = fragment(portabilidad, NumeroInactivoFragment.class);
        tap(inactivo.getView(), "Contáctanos");
        settle();
        // The contact dialog is added under the tag "contactar" in the fragment's child manager.
        assertNotNull(inactivo.getChildFragmentManager().findFragmentByTag("contactar"));
    }

    // ---- queja -----------------------------------------------------------------------------------------------------

    @Test
    public void quejaIsSentWithThePickedDateAndTime() {
        HomeTramites hub = hub();
        tap(hub, "Queja");
        QuejasActivity queja = pantalla(QuejasActivity.class, started(hub));
        Spinner motivo = queja.findViewById(R.id.spinner);
        // The reasons load in the background; more than one entry means they have arrived.
        waitUntil(() -> motivo.getCount() > 1);
        select(motivo, "Cobro indebido");
        type(queja, R.id.quienAtendio, "Luis");
        type(queja, R.id.descripcion, "Me cobraron dos veces");

        tap(queja, "Fecha");
        // Date and time pickers share the tag "Datepickerdialog", so the date picker is dismissed
        // before the time picker is looked up; otherwise the same tag could find the old dialog.
        DatePickerDialog fecha = (DatePickerDialog) queja.getSupportFragmentManager().findFragmentByTag("Datepickerdialog");
        Calendar ayer = Calendar.getInstance();
        ayer.add(Calendar.DATE, -1);
        fecha.onDayOfMonthSelected(ayer.get(Calendar.YEAR), ayer.get(Calendar.MONTH), ayer.get(Calendar.DAY_OF_MONTH));
        fecha.notifyOnDateListener();
        fecha.dismiss();
        tap(queja, "Hora");
        // settle lets the time picker be added before it is looked up by the tag.
        settle();
        TimePickerDialog hora = (TimePickerDialog) queja.getSupportFragmentManager().findFragmentByTag("Datepickerdialog");
        // Confirms whatever time the picker holds. The expected text is built from that time with
        // two digits each: 9:05 gives "09:05".
        hora.notifyOnDateListener();
        hora.dismiss();
        String elegida = String.format("%02d:%02d", hora.getSelectedTime().getHour(), hora.getSelectedTime().getMinute());
        assertEquals(elegida, ((TextView) queja.findViewById(R.id.hora)).getText().toString());

        tap(queja, "Enviar queja");
        WizzDialogOK ok = waitForDialog(queja, WizzDialogOK.class);
        assertTrue(dialogText(ok).startsWith("Recibimos tu queja con el folio 1-"));
    }

    @Test
    public void quejaDatesAreWithinTheLastTwelveMonths() {
        QuejasActivity queja = quejaLista();
        tap(queja, "Fecha");
        DatePickerDialog fecha = (DatePickerDialog) queja.getSupportFragmentManager().findFragmentByTag("Datepickerdialog");
        Calendar hoy = Calendar.getInstance();
        Calendar haceUnAnio = Calendar.getInstance();
        haceUnAnio.add(Calendar.YEAR, -1);
        // The picker allows from one year ago up to today, compared by day only.
        assertEquals(dia(hoy), dia(fecha.getMaxDate()));
        assertEquals(dia(haceUnAnio), dia(fecha.getMinDate()));

        // A date older than that is refused by the service too, and the form stays.
        queja.onDateSet(null, haceUnAnio.get(Calendar.YEAR) - 1, 0, 15);
        queja.onTimeSet(null, 9, 0, 0);
        tap(queja, "Enviar queja");
        // The toast comes from the service's answer, so the test waits for it.
        waitUntil(() -> "La fecha debe estar dentro de los últimos doce meses".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(queja.isFinishing());

        // Pressed again, it is sent once more; a later log-in (a new stored token) sends nothing.
        tap(queja, "Enviar queja");
        // The second press sends the queja again, giving two queja requests in the log.
        waitUntil(() -> quejasEnviadas() == 2);
        // After logging in again and settling, the count stays at two.
        logInAna();
        settle();
        assertEquals(2, quejasEnviadas());
    }

    private long quejasEnviadas() {
        // Counts the log entries that equal the queja request line.
        return server.received.stream().filter("POST /solicitud/mistramites/tramites/queja"::equals).count();
    }

    // ---- seguimiento -----------------------------------------------------------------------------------------------

    @Test
    public void seguimientoListsTheCasesOpenAndClosedInTheirColours() {
        HomeTramites hub = hub();
        // One open portabilidad is created first, so the list holds it and one older closed case.
        portar(hub, "Telcel", "5512345678", "1234");
        tap(hub, "Seguimiento de solicitudes");
        SeguimientoActivity seguimiento = pantalla(SeguimientoActivity.class, started(hub));
        RecyclerView lista = seguimiento.findViewById(R.id.recyclerView);
        waitUntil(() -> lista.getAdapter().getItemCount() == 2);
        // Measuring and laying out the list creates the row views that getChildAt reads.
        lista.measure(0, 0);
        lista.layout(0, 0, 1080, 1920);

        View nueva = lista.getChildAt(0);
        View vieja = lista.getChildAt(1);
        assertEquals("Portabilidad", ((TextView) nueva.findViewById(R.id.tipo)).getText().toString());
        assertEquals("Abierta", ((TextView) nueva.findViewById(R.id.estado)).getText().toString());
        assertEquals("20/10/2026", ((TextView) vieja.findViewById(R.id.fecha)).getText().toString());
        // Each row's colour card matches its state: abierta for the open case, cerrada for the
        // closed one.
        int abierta = seguimiento.getResources().getColor(R.color.abierta);
        int cerrada = seguimiento.getResources().getColor(R.color.cerrada);
        assertEquals(abierta, ((CardView) nueva.findViewById(R.id.colorEstado)).getCardBackgroundColor().getDefaultColor());
        assertEquals(cerrada, ((CardView) vieja.findViewById(R.id.colorEstado)).getCardBackgroundColor().getDefaultColor());

        // An answer without its list leaves no row shown.
        seguimiento.parseSeguimientos(new org.json.JSONObject());
        lista.measure(0, 0);
        lista.layout(0, 0, 1080, 1920);
        assertEquals(0, lista.getChildCount());
    }

    // ---- helpers ---------------------------------------------------------------------------------------------------

    private static final java.util.List<org.robolectric.android.controller.ActivityController<?>> PANTALLAS = new java.util.ArrayList<>();

    /**
     * Starts a screen and keeps it to be destroyed after the test: the screens observe the stored token, and a screen
     * left alive would send its request again when the next test logs in.
     */
    static <T extends Activity> T pantalla(Class<T> type, Intent intent) {
        // setup drives the screen through create, start and resume before the test uses it.
        org.robolectric.android.controller.ActivityController<T> controller =
                org.robolectric.Robolectric.buildActivity(type, intent).setup();
        PANTALLAS.add(controller);
        return controller.get();
    }

    @After
    public void cerrarPantallas() {
        // Each test class declares its own @After, and both call the same cerrar.
        cerrar();
    }

    static void cerrar() {
        // Goes backwards, so screens are destroyed newest first, before the screens that opened
        // them.
        for (int i = PANTALLAS.size() - 1; i >= 0; i--) {
            try {
                PANTALLAS.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // already gone
            }
        }
        // The list is emptied so the next test starts with no screens kept.
        PANTALLAS.clear();
    }

    /** The trámites hub of a logged-in Ana. */
    HomeTramites hub() {
        // Starts the hub with no intent after logging in.
        logInAna();
        return pantalla(HomeTramites.class, null);
    }

    PortabilidadHomeActivity portabilidad() {
        HomeTramites hub = hub();
        tap(hub, "Portabilidad");
        PortabilidadHomeActivity portabilidad = pantalla(PortabilidadHomeActivity.class, waitStarted(hub));
        Spinner companias = fragment(portabilidad, NumeroActivoFragment.class).getView().findViewById(R.id.spinner);
        // More than one company in the spinner means the list has loaded.
        waitUntil(() -> companias.getCount() > 1);
        return portabilidad;
    }

    QuejasActivity quejaLista() {
        HomeTramites hub = hub();
        tap(hub, "Queja");
        QuejasActivity queja = pantalla(QuejasActivity.class, started(hub));
        Spinner motivo = queja.findViewById(R.id.spinner);
        waitUntil(() -> motivo.getCount() > 1);
        select(motivo, "Cobro indebido");
        type(queja, R.id.quienAtendio, "Luis");
        type(queja, R.id.descripcion, "Me cobraron dos veces");
        return queja;
    }

    /** Sends a portabilidad from the hub (so the account has an open Portabilidad case) and comes back to it. */
    void portar(HomeTramites hub, String compania, String numero, String nip) {
        tap(hub, "Portabilidad");
        PortabilidadHomeActivity portabilidad = pantalla(PortabilidadHomeActivity.class, waitStarted(hub));
        View form = fragment(portabilidad, NumeroActivoFragment.class).getView();
        Spinner companias = form.findViewById(R.id.spinner);
        waitUntil(() -> companias.getCount() > 1);
        fill(form, compania, numero, nip);
        tap(form, "Enviar solicitud");
        WizzDialogOK ok = waitForDialog(portabilidad, WizzDialogOK.class);
        tap(ok, "Aceptar");
        // Accepting the success dialog finishes the portabilidad screen, so the test is back on
        // the hub.
        assertTrue(portabilidad.isFinishing());
    }

    static void fill(View form, String compania, String numero, String nip) {
        // Uses select so the spinner's listener hears the chosen company.
        select(form.findViewById(R.id.spinner), compania);
        ((EditText) form.findViewById(R.id.telefono)).setText(numero);
        ((EditText) form.findViewById(R.id.nip)).setText(nip);
    }

    static void select(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++) {
            // Items are matched by String.valueOf, so the text shown must equal the name exactly.
            if (item.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                spinner.setSelection(i);
                // The listener is called directly so the screen sees the choice at once, without
                // waiting for the spinner's layout pass.
                spinner.getOnItemSelectedListener().onItemSelected(spinner, null, i, i);
                return;
            }
        }
        // Fails naming the item if no entry matches.
        throw new AssertionError("no item " + item);
    }

    /** Waits for the next activity the activity starts (permission requests skipped). */
    static Intent waitStarted(Activity activity) {
        // A one-element array carries the intent out of the lambda.
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = started(activity)) != null);
        return next[0];
    }

    static String dia(Calendar c) {
        // Month is zero-based and not padded, so 5 March gives year-2-5; the string is only
        // compared for equality.
        return c.get(Calendar.YEAR) + "-" + c.get(Calendar.MONTH) + "-" + c.get(Calendar.DAY_OF_MONTH);
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(AppCompatActivity activity, Class<T> type) {
        // settle commits pending fragment transactions before the search.
        settle();
        T found = find(activity.getSupportFragmentManager(), type);
        assertNotNull("no " + type.getSimpleName(), found);
        return found;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        // Depth-first: a fragment is checked before its child fragments, and the first match wins.
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f)) return (T) f;
            T child = find(f.getChildFragmentManager(), type);
            if (child != null) return child;
        }
        return null;
    }

    /** Waits for a shown dialog of that type (other than those given). */
    static <T extends DialogFragment> T waitForDialog(AppCompatActivity activity, Class<T> type, Object... not) {
        final Object[] found = new Object[1];
        // The dialog must be showing and not one of those in not; when several match, the last in
        // search order is kept.
        waitUntil(() -> {
            found[0] = null;
            for (Fragment f : all(activity.getSupportFragmentManager())) {
                if (type.isInstance(f) && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()
                        && !java.util.Arrays.asList(not).contains(f)) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    private static java.util.List<Fragment> all(FragmentManager manager) {
        java.util.List<Fragment> list = new java.util.ArrayList<>();
        // Flattens the tree, each fragment listed before its children.
        for (Fragment f : manager.getFragments()) {
            list.add(f);
            list.addAll(all(f.getChildFragmentManager()));
        }
        return list;
    }

    static String text(DialogFragment dialog, int id) {
        // Reads a text view by id from the dialog window; it fails if the dialog is not showing.
        return ((TextView) dialog.getDialog().findViewById(id)).getText().toString();
    }

    /** The message of a WizzDialogOK. */
    static String dialogText(DialogFragment dialog) {
        StringBuilder texts = new StringBuilder();
        // Visible non-button texts are gathered in tree order, one per line, and only the first
        // line is kept. A message that itself holds a newline is cut at it.
        collect(dialog.getDialog().getWindow().getDecorView(), texts);
        return texts.toString().split("\n")[0];
    }

    private static void collect(View view, StringBuilder texts) {
        // Buttons are skipped, so labels such as "Aceptar" are never taken as the message.
        if (view instanceof TextView && !(view instanceof android.widget.Button) && view.getVisibility() == View.VISIBLE
                && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    static void tap(Activity activity, String text) {
        // Searches the whole activity window, including fragments' views.
        tap(activity.getWindow().getDecorView(), text);
    }

    static void tap(DialogFragment dialog, String text) {
        // Searches the dialog's own window, which the activity's window does not contain.
        tap(dialog.getDialog().getWindow().getDecorView(), text);
    }

    /** Clicks the visible view showing that text (its clickable ancestor, if the text itself isn't clickable). */
    static void tap(View root, String text) {
        View view = withText(root, text);
        assertNotNull("no view with text " + text, view);
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        // Running the main looper lets work posted by the click finish before the test goes on.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static View withText(View view, String text) {
        // A hidden view ends the search in its subtree, so text under a GONE parent is never
        // found.
        if (view.getVisibility() != View.VISIBLE) return null;
        // The text must match exactly; a partial match does not count.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
