/*
 * Robolectric tests for the account trámites reached from the HomeTramites hub: RFC update,
 * balance clarifications, confirming, moving or cancelling a technical visit, and changing
 * address. Each test logs in, starts the hub and moves from screen to screen by tapping visible
 * text. Results from the camera and confirmation screens are handed back to the form by hand.
 * Checks cover toasts, dialogs, result codes and the request lines kept in server.received.
 * Screens are started through TramitesTest.pantalla, so the @After method here destroys them. The
 * hubs map remembers which hub opened each visit screen, so a test can return to that hub later.
 */
package mx.talrilix.app.Tramites;

import static mx.talrilix.app.Tramites.TramitesTest.dialogText;
import static mx.talrilix.app.Tramites.TramitesTest.dia;
import static mx.talrilix.app.Tramites.TramitesTest.fragment;
import static mx.talrilix.app.Tramites.TramitesTest.pantalla;
import static mx.talrilix.app.Tramites.TramitesTest.select;
import static mx.talrilix.app.Tramites.TramitesTest.tap;
import static mx.talrilix.app.Tramites.TramitesTest.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import mx.talrilix.app.Dialogs.WizzDialogOK;
import mx.talrilix.app.Global.IzziDialogConfirmarVisitaTecnica;
import mx.talrilix.app.Global.IzziDialogExitoProceso;
import mx.talrilix.app.Global.IzziDialogNoCobertura;
import mx.talrilix.app.R;
import mx.talrilix.app.StandInTest;
import mx.talrilix.app.Tramites.AclaracionSaldo.AclaracionSaldoHomeActivity;
import mx.talrilix.app.Tramites.AclaracionSaldo.CargosNoReconocidos.CargoNoReconocidoActivity;
import mx.talrilix.app.Tramites.AclaracionSaldo.ConfirmarComprobanteActivity;
import mx.talrilix.app.Tramites.AclaracionSaldo.EscaneaComprobanteActivity;
import mx.talrilix.app.Tramites.AclaracionSaldo.PagoNoReflejadoActivity;
import mx.talrilix.app.Tramites.AclaracionSaldo.RembolsoFalloServicio.RembosoFalloServicioActivity;
import mx.talrilix.app.Tramites.ActualizarRFC.ActualizarRFC2Activity;
import mx.talrilix.app.Tramites.ActualizarRFC.ActualizarRfcActivity;
import mx.talrilix.app.Tramites.CambioDomicilio.CambioDomicilioHomeActivity;
import mx.talrilix.app.Tramites.CambioDomicilio.CambioDomicilioModel;
import mx.talrilix.app.Tramites.CambioDomicilio.Fragments.MismaCiudadFragment;
import mx.talrilix.app.Tramites.CambioDomicilio.MapaDomicilioActivity;
import mx.talrilix.app.Tramites.CambioDomicilio.VisitaDomicilioActivity;
import mx.talrilix.app.Tramites.VisitaTecnica.CancelarVisitaActivity;
import mx.talrilix.app.Tramites.VisitaTecnica.ReprogramacionVisitaActivity;
import mx.talrilix.app.Tramites.VisitaTecnica.VisitaTecnicaActivity;
import mx.talrilix.app.UserMainActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Trámites part 2: actualizar RFC, aclaración de saldo, visita técnica and cambio de domicilio. */
public class TramitesCuentaTest extends StandInTest {

    // ---- actualizar RFC --------------------------------------------------------------------------------------------

    @Test
    public void actualizarRfcSendsTaxDataAddressAndThePhotoAndOpensACase() {
        HomeTramites hub = hub("ana.lopez@example.com", "Secreta123");
        ActualizarRfcActivity rfc = abrir(hub, "Actualizar RFC", ActualizarRfcActivity.class);
        // Waits for the form's load toast before typing. It reports the account as not moral, and
        // that is why a 13-character RFC such as "lopa850101ab1" is accepted here, while the next
        // test expects 12.
        waitUntil(() -> "Moral: NO".equals(ShadowToast.getTextOfLatestToast()));
        type(rfc, R.id.rfc, "lopa850101ab1");
        // The field upper-cases what is typed, so the lower-case input reads back in capitals.
        assertEquals("LOPA850101AB1", ((TextView) rfc.findViewById(R.id.rfc)).getText().toString());
        type(rfc, R.id.razonSocial, "Ana López Pérez");
        select(rfc.findViewById(R.id.spinnerRegimen), "605-Sueldos y Salarios e Ingresos Asimilados a Salarios");
        select(rfc.findViewById(R.id.spinnerCFDI), "G03-Gastos en general");
        // Goes through the camera and the confirmation screen, leaving one stored photo that the
        // form requires before it moves on.
        adjuntarFoto(rfc, "Constancia de situación fiscal");

        tap(rfc, "Siguiente");
        // The address screen is built from the intent the form started, so it gets the extras the
        // form put on it.
        ActualizarRFC2Activity domicilio = pantalla(ActualizarRFC2Activity.class, started(rfc));
        type(domicilio, R.id.codigoPostal, "06700");
        type(domicilio, R.id.municipio, "Cuauhtémoc");
        type(domicilio, R.id.colonia, "Juárez");
        type(domicilio, R.id.calle, "Av. Reforma");
        type(domicilio, R.id.numeroExt, "100");
        select(domicilio.findViewById(R.id.spinnerEstado), "CIUDAD DE MEXICO");
        tap(domicilio, "Enviar solicitud");
        WizzDialogOK ok = waitForDialog(domicilio, WizzDialogOK.class);
        // Only the text up to the folio prefix is compared; the number after "1-" is not fixed by
        // the test.
        assertTrue(dialogText(ok).startsWith("Recibimos tu solicitud de actualización de RFC con el folio 1-"));
        tap(ok, "Aceptar");
        // Accepting the success dialog finishes the address screen with RESULT_OK, which is what
        // the hub receives.
        assertEquals(Activity.RESULT_OK, shadowOf(domicilio).getResultCode());

        // The case is open now: the hub blocks a second RFC update.
        tap(hub, "Actualizar RFC");
        // The same tap now shows a dialog instead of starting the RFC screen.
        waitForDialog(hub, IzziDialogNoCobertura.class);
    }

    @Test
    public void rfcLengthFollowsPersonaMoralAndThePatternIsChecked() {
        HomeTramites hub = hub("beto.ruiz@example.com", "Clave4567");
        ActualizarRfcActivity rfc = abrir(hub, "Actualizar RFC", ActualizarRfcActivity.class);
        // This account loads as moral, so the RFC must be 12 characters long.
        waitUntil(() -> "Moral: SI".equals(ShadowToast.getTextOfLatestToast()));
        type(rfc, R.id.rfc, "ABC991231XY9");
        type(rfc, R.id.razonSocial, "Ruiz Servicios SA de CV");
        select(rfc.findViewById(R.id.spinnerRegimen), "601-General de Ley Personas Morales");
        select(rfc.findViewById(R.id.spinnerCFDI), "G03-Gastos en general");
        tap(rfc, "Siguiente");
        // The text fields are all filled, but no photo is attached yet, so the form still refuses.
        assertEquals("Para continuar, llena todos los campos", ShadowToast.getTextOfLatestToast());

        adjuntarFoto(rfc, "Constancia de situación fiscal");
        type(rfc, R.id.rfc, "RUIB850101AB1");
        tap(rfc, "Siguiente");
        // With the photo attached, the 13-character value now fails the length check.
        assertEquals("El rfc debe tener 12 caracteres", ShadowToast.getTextOfLatestToast());
        type(rfc, R.id.rfc, "ABC991331XY9");
        tap(rfc, "Siguiente");
        // Twelve characters pass the length check, but this value fails the RFC pattern check.
        assertEquals("Para continuar, ingresa un RFC valido", ShadowToast.getTextOfLatestToast());
        type(rfc, R.id.rfc, "A&C991231XY9");
        tap(rfc, "Siguiente");
        // A value with an ampersand passes both checks, and the address screen is started.
        assertEquals(ActualizarRFC2Activity.class.getName(), started(rfc).getComponent().getClassName());
    }

    @Test
    public void confirmarComprobanteDeletesAPhotoAndAsksForAnother() {
        HomeTramites hub = hub("ana.lopez@example.com", "Secreta123");
        ActualizarRfcActivity rfc = abrir(hub, "Actualizar RFC", ActualizarRfcActivity.class);
        // Only taps and returns the camera intent, so the test can run the camera itself.
        Intent escanea = iniciar(rfc, "Constancia de situación fiscal");
        // receiveResult hands the camera's result to the form, and that is what makes the form
        // start the confirmation screen.
        shadowOf(rfc).receiveResult(escanea, Activity.RESULT_OK, tomarFoto(escanea));
        Intent confirmar = started(rfc);
        ConfirmarComprobanteActivity confirmacion = pantalla(ConfirmarComprobanteActivity.class, confirmar);
        RecyclerView fotos = confirmacion.findViewById(R.id.recyclerView);
        assertEquals(1, fotos.getAdapter().getItemCount());
        // The "no photos" message stays hidden while the list holds a photo.
        assertEquals(View.GONE, confirmacion.findViewById(R.id.mensaje).getVisibility());

        tap(confirmacion, "Capturar otra");
        // The form allows one photo, so capturing another is refused while one is held.
        assertEquals("Solo puedes adjuntar 1 fotos", ShadowToast.getTextOfLatestToast());
        // Measuring and laying out the RecyclerView creates its child rows; without this,
        // getChildAt(0) would be null.
        fotos.measure(0, 0);
        fotos.layout(0, 0, 1080, 1600);
        fotos.getChildAt(0).findViewById(R.id.borrar).performClick();
        assertEquals(0, fotos.getAdapter().getItemCount());
        // Once the last photo is deleted, the list is empty and the message is shown.
        assertEquals(View.VISIBLE, confirmacion.findViewById(R.id.mensaje).getVisibility());
        tap(confirmacion, "Capturar otra");
        // With no photo left, "Capturar otra" finishes with result code 1 instead of RESULT_OK.
        assertEquals(1, shadowOf(confirmacion).getResultCode());
        // Deleting also clears the stored photo list that UtilsTramites.getFotos reads.
        assertEquals(0, UtilsTramites.getFotos(confirmacion).size());

        // Back on the form, result 1 opens the camera again.
        shadowOf(rfc).receiveResult(confirmar, 1, new Intent());
        // The form answers result code 1 by starting the camera again.
        assertEquals(EscaneaComprobanteActivity.class.getName(), started(rfc).getComponent().getClassName());
    }

    // ---- aclaración de saldo ---------------------------------------------------------------------------------------

    @Test
    public void cargoNoReconocidoListsTheDecryptedChargesAndSendsTheChosenOne() {
        AclaracionSaldoHomeActivity aclaracion = aclaracion("ana.lopez@example.com", "Secreta123");
        CargoNoReconocidoActivity cargo = abrir(aclaracion, "Cargo no reconocido", CargoNoReconocidoActivity.class);
        ListView lista = cargo.findViewById(R.id.listView);
        // The adapter is set only once the charges have loaded.
        waitUntil(() -> lista.getAdapter() != null);
        // The empty and "Total a pagar" rows are left out.
        assertEquals(3, lista.getAdapter().getCount());
        // getView builds the row at position 1 directly, so the test can read it and tick its
        // check box without laying out the list.
        View fila = lista.getAdapter().getView(1, null, lista);
        assertEquals("TV Básica", ((TextView) fila.findViewById(R.id.clave)).getText().toString());
        assertEquals("$150.00", ((TextView) fila.findViewById(R.id.valor)).getText().toString());

        type(cargo, R.id.comentario, "No contraté TV");
        tap(cargo, "Enviar");
        // A comment alone is not enough: at least one charge must be ticked.
        assertEquals("LLena todos los campos para continuar.", ShadowToast.getTextOfLatestToast());
        ((CheckBox) fila.findViewById(R.id.check)).setChecked(true);
        tap(cargo, "Enviar");
        WizzDialogOK ok = waitForDialog(cargo, WizzDialogOK.class);
        // The "1 cargo(s)" count matches the single row ticked above.
        assertTrue(dialogText(ok).startsWith("Recibimos tu aclaración de 1 cargo(s) con el folio 1-"));
    }

    @Test
    public void reembolsoSendsTheChosenServicesAndDays() {
        AclaracionSaldoHomeActivity aclaracion = aclaracion("ana.lopez@example.com", "Secreta123");
        RembosoFalloServicioActivity reembolso = abrir(aclaracion, "Reembolso por falla de servicio", RembosoFalloServicioActivity.class);
        // The service frames are shown only once the account's services have loaded.
        waitUntil(() -> reembolso.findViewById(R.id.frameInternet).getVisibility() == View.VISIBLE);
        assertEquals("Detectamos que tienes 3 ordenes con este servicio.", ((TextView) reembolso.findViewById(R.id.mensaje)).getText().toString());
        // Clicking the frames chooses internet and television as the failed services.
        reembolso.findViewById(R.id.frameInternet).performClick();
        reembolso.findViewById(R.id.frameTelevision).performClick();
        tap(reembolso, "Días sin servicio");
        mx.talrilix.app.Global.DatePickerDialog calendario = waitForDialog(reembolso, mx.talrilix.app.Global.DatePickerDialog.class);
        // Confirming without moving the calendar keeps today, which is written into the fecha
        // field as dd/MM/yyyy.
        tap(calendario, "Confirmar");
        // Locale.ROOT keeps the expected digits and separators the same, whatever the device's
        // default locale.
        String hoy = new SimpleDateFormat("dd/MM/yyyy", Locale.ROOT).format(new java.util.Date());
        assertEquals(hoy, ((TextView) reembolso.findViewById(R.id.fecha)).getText().toString());
        type(reembolso, R.id.comentario, "Sin señal desde el lunes");
        tap(reembolso, "Solicitar reembolso");
        WizzDialogOK ok = waitForDialog(reembolso, WizzDialogOK.class);
        assertTrue(dialogText(ok).startsWith("Recibimos tu solicitud de reembolso con el folio 1-"));
    }

    @Test
    public void reembolsoOffersOnlyTheAccountsServicesAndNeedsOneChosen() {
        AclaracionSaldoHomeActivity aclaracion = aclaracion("beto.ruiz@example.com", "Clave4567");
        RembosoFalloServicioActivity reembolso = abrir(aclaracion, "Reembolso por falla de servicio", RembosoFalloServicioActivity.class);
        waitUntil(() -> reembolso.findViewById(R.id.frameInternet).getVisibility() == View.VISIBLE);
        // This account has only internet, so the telephone and television frames stay hidden.
        assertEquals(View.GONE, reembolso.findViewById(R.id.frameTelefonia).getVisibility());
        assertEquals(View.GONE, reembolso.findViewById(R.id.frameTelevision).getVisibility());
        // Calling the confirm callback directly sets the range of days without opening the
        // calendar.
        reembolso.onDidSelectConfirmar("01/12/2026 - 03/12/2026");
        type(reembolso, R.id.comentario, "Sin señal");
        tap(reembolso, "Solicitar reembolso");
        // Dates and a comment are given, but no service is chosen, so the form refuses.
        assertEquals("Para continuar, llena todos los campos", ShadowToast.getTextOfLatestToast());
        // settle lets any pending work finish, so a late request would already be in the log when
        // its absence is asserted.
        settle();
        assertFalse(server.received.contains("POST /solicitud/siebel/tramites/rembolso-falla-servicio"));
    }

    @Test
    public void pagoNoReflejadoSendsThePaymentWithItsReceipt() {
        AclaracionSaldoHomeActivity aclaracion = aclaracion("ana.lopez@example.com", "Secreta123");
        PagoNoReflejadoActivity pago = abrir(aclaracion, "Pago no reflejado", PagoNoReflejadoActivity.class);
        type(pago, R.id.lugarPago, "Tienda OXXO");
        type(pago, R.id.monto, "549");
        type(pago, R.id.referencia, "REF123456");
        type(pago, R.id.beneficiario, "TalriLix");
        tap(pago, "Fecha de pago");
        // The picker is found by the tag it is shown under, "Datepickerdialog".
        DatePickerDialog fecha = (DatePickerDialog) pago.getSupportFragmentManager().findFragmentByTag("Datepickerdialog");
        Calendar ayer = Calendar.getInstance();
        ayer.add(Calendar.DATE, -1);
        // onDayOfMonthSelected only marks yesterday; notifyOnDateListener is the call that reaches
        // the screen's date listener.
        fecha.onDayOfMonthSelected(ayer.get(Calendar.YEAR), ayer.get(Calendar.MONTH), ayer.get(Calendar.DAY_OF_MONTH));
        fecha.notifyOnDateListener();
        // Sets 18:05 through the screen's time callback directly, without a time dialog.
        pago.onTimeSet(null, 18, 5, 0);
        tap(pago, "Enviar");
        // Every field is set, but the payment receipt is still missing.
        assertEquals("Para continuar, llena todos los campos", ShadowToast.getTextOfLatestToast());
        adjuntarFoto(pago, "Adjuntar comprobante de pago");
        tap(pago, "Enviar");
        WizzDialogOK ok = waitForDialog(pago, WizzDialogOK.class);
        assertTrue(dialogText(ok).startsWith("Recibimos tu reporte de pago con el folio 1-"));
    }

    // ---- visita técnica --------------------------------------------------------------------------------------------

    @Test
    public void confirmingTheVisitOpensUserMain() {
        VisitaTecnicaActivity visita = visita();
        // The screen shows the order number and time slot as soon as it is created.
        assertEquals("1-7781", ((TextView) visita.findViewById(R.id.orden)).getText().toString());
        assertEquals("08:00 - 11:00", ((TextView) visita.findViewById(R.id.hora)).getText().toString());
        tap(visita, "Confirmar visita");
        IzziDialogConfirmarVisitaTecnica confirmar = waitForDialog(visita, IzziDialogConfirmarVisitaTecnica.class);
        tap(confirmar, "Confirmar");
        IzziDialogExitoProceso exito = waitForDialog(visita, IzziDialogExitoProceso.class);
        assertTrue(dialogText(exito).startsWith("Tu Visita técnica 1-7781 quedó confirmado"));
        tap(exito, "Aceptar");
        // After the success dialog, the user main screen is started and the visit screen finishes.
        assertEquals(UserMainActivity.class.getName(), started(visita).getComponent().getClassName());
        assertTrue(visita.isFinishing());
    }

    @Test
    public void reprogrammingOffersTheDaysFreeSlotsAndMovesTheVisit() {
        VisitaTecnicaActivity visita = visita();
        tap(visita, "Reprogramar visita");
        ReprogramacionVisitaActivity reprogramar = pantalla(ReprogramacionVisitaActivity.class, started(visita));
        // The slot spinner is refilled each time a date is picked.
        Spinner horas = reprogramar.findViewById(R.id.spinner);
        tap(reprogramar, "Elige la fecha");
        DatePickerDialog fecha = (DatePickerDialog) reprogramar.getSupportFragmentManager().findFragmentByTag("Datepickerdialog");
        // The picker allows tomorrow through four weeks from today. dia compares only year, month
        // and day, so the time of day inside getMinDate and getMaxDate does not matter.
        Calendar manana = Calendar.getInstance();
        manana.add(Calendar.DATE, 1);
        Calendar cuatroSemanas = Calendar.getInstance();
        cuatroSemanas.add(Calendar.WEEK_OF_MONTH, 4);
        assertEquals(dia(manana), dia(fecha.getMinDate()));
        assertEquals(dia(cuatroSemanas), dia(fecha.getMaxDate()));

        // A Sunday has no slots; a weekday has them all.
        pick(fecha, proximo(Calendar.SUNDAY));
        // The slots come from the availability request, and settle lets its answer reach the
        // spinner.
        waitUntil(() -> server.received.contains("POST /solicitud/siebel/tramites/disponibilidad-horario"));
        settle();
        // Sunday leaves a single entry in the spinner, and reprogramming is then refused as
        // incomplete.
        assertEquals(1, horas.getCount());
        tap(reprogramar, "Reprogramar");
        assertEquals("Para continuar ingresa toda la información.", ShadowToast.getTextOfLatestToast());
        Calendar miercoles = proximo(Calendar.WEDNESDAY);
        pick(fecha, miercoles);
        // A Wednesday fills the spinner with five entries, so the test waits for that count.
        waitUntil(() -> horas.getCount() == 5);
        select(horas, "14:00 - 17:00");
        tap(reprogramar, "Reprogramar");
        IzziDialogConfirmarVisitaTecnica confirmar = waitForDialog(reprogramar, IzziDialogConfirmarVisitaTecnica.class);
        tap(confirmar, "Continuar");
        IzziDialogExitoProceso exito = waitForDialog(reprogramar, IzziDialogExitoProceso.class);
        tap(exito, "Aceptar");
        // Confirming and accepting finish the reprogramming screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(reprogramar).getResultCode());

        // Reopening the visit from the same hub loads it again, now with the chosen slot and date.
        VisitaTecnicaActivity otraVez = visita(hubDe(visita));
        assertEquals("14:00 - 17:00", ((TextView) otraVez.findViewById(R.id.hora)).getText().toString());
        assertEquals(new SimpleDateFormat("dd/MM/yyyy", Locale.ROOT).format(miercoles.getTime()),
                ((TextView) otraVez.findViewById(R.id.fecha)).getText().toString());
    }

    @Test
    public void cancellingNeedsAReasonAndLeavesNoOpenOrder() {
        VisitaTecnicaActivity visita = visita();
        tap(visita, "Cancelar visita");
        CancelarVisitaActivity cancelar = pantalla(CancelarVisitaActivity.class, started(visita));
        // With no reason chosen, the cancel button only shows the incomplete-data toast.
        tap(cancelar, "Cancelar visita");
        assertEquals("Para continuar ingresa toda la información.", ShadowToast.getTextOfLatestToast());
        select(cancelar.findViewById(R.id.spinner), "No tengo disponibilidad");
        tap(cancelar, "Cancelar visita");
        IzziDialogConfirmarVisitaTecnica confirmar = waitForDialog(cancelar, IzziDialogConfirmarVisitaTecnica.class);
        tap(confirmar, "Continuar");
        IzziDialogExitoProceso exito = waitForDialog(cancelar, IzziDialogExitoProceso.class);
        tap(exito, "Aceptar");
        assertEquals(Activity.RESULT_OK, shadowOf(cancelar).getResultCode());

        // hubDe returns the hub that opened this visit, as recorded by visita(HomeTramites).
        HomeTramites hub = hubDe(visita);
        tap(hub, "Visita técnica");
        // Once the visit is cancelled, the hub finds no scheduled visit and shows a dialog instead
        // of the visit screen.
        IzziDialogNoCobertura sinOrden = waitForDialog(hub, IzziDialogNoCobertura.class);
        assertEquals("No tienes visitas técnicas programadas", TramitesTest.text(sinOrden, R.id.message));
    }

    // ---- cambio de domicilio ---------------------------------------------------------------------------------------

    @Test
    public void cambioDomicilioChecksCoverageOfTheCpAndMarksTheNewHomeOnTheMap() {
        HomeTramites hub = hub("ana.lopez@example.com", "Secreta123");
        CambioDomicilioHomeActivity cambio = abrir(hub, "Cambio de domicilio", CambioDomicilioHomeActivity.class);
        MismaCiudadFragment misma = fragment(cambio, MismaCiudadFragment.class);
        // The form's views live in the fragment's root view, not in the activity's layout.
        View form = misma.getView();
        ((TextView) form.findViewById(R.id.cp)).setText("0660");
        tap(form, "Validar cobertura");
        assertEquals("Ingresa un codigo postal valido para continuar", ShadowToast.getTextOfLatestToast());

        ((TextView) form.findViewById(R.id.cp)).setText("99999");
        tap(form, "Validar cobertura");
        waitUntil(() -> misma.getChildFragmentManager().findFragmentByTag("asd") != null);
        assertTrue(misma.getChildFragmentManager().findFragmentByTag("asd") instanceof IzziDialogNoCobertura);

        ((TextView) form.findViewById(R.id.cp)).setText("06600");
        tap(form, "Validar cobertura");
        // waitStarted is needed because the map screen is started only after the coverage answer
        // comes back.
        Intent intent = TramitesTest.waitStarted(cambio);
        assertEquals(MapaDomicilioActivity.class.getName(), intent.getComponent().getClassName());
        MapaDomicilioActivity mapa = pantalla(MapaDomicilioActivity.class, intent);
        type(mapa, R.id.calle, "Calle Roma");
        type(mapa, R.id.numeroExt, "12");
        type(mapa, R.id.colonia, "Juárez");
        type(mapa, R.id.referenciaDomicilio, "Casa azul");
        adjuntarFoto(mapa, "Adjuntar comprobante de domicilio");
        // The address fields and photo are set, but without a point marked on the map "Siguiente"
        // still refuses.
        tap(mapa, "Siguiente");
        assertEquals("Marca en el mapa la ubicación de tu nuevo domicilio", ShadowToast.getTextOfLatestToast());

        // A one-element array lets the callback store the map, since a lambda cannot assign a
        // local variable.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) mapa.getSupportFragmentManager().findFragmentById(R.id.mapContainer)).getMapAsync(m -> map[0] = m);
        // A click places one marker at that point and moves the camera target there.
        map[0].click(new LatLng(19.4205, -99.1588));
        assertEquals(1, map[0].getMarkers().size());
        assertEquals(19.4205, map[0].getMarkers().get(0).getPosition().latitude, 1e-9);
        assertEquals(-99.1588, map[0].getCameraPosition().target.longitude, 1e-9);
        tap(mapa, "Siguiente");
        Intent visita = started(mapa);
        assertEquals(VisitaDomicilioActivity.class.getName(), visita.getComponent().getClassName());
        // The model joins calle, number, colonia and postal code into one address line, and stores
        // the coordinates as strings.
        CambioDomicilioModel model = (CambioDomicilioModel) visita.getSerializableExtra("DOMICILIO");
        assertEquals("Calle Roma 12, Juárez, C.P. 06600", model.getDireccion());
        assertEquals("19.4205", model.getLatitud());
        assertEquals("-99.1588", model.getLongitud());
        // The attached photo is still stored, ready for the visit screen to send.
        assertEquals(1, UtilsTramites.getFotos(mapa).size());
    }

    @Test
    public void visitaDomicilioSendsTheMoveWithinAWeekAndOpensACase() {
        HomeTramites hub = hub("ana.lopez@example.com", "Secreta123");
        // The model and the stored photo are prepared directly, so this screen runs without going
        // through the map screen.
        CambioDomicilioModel model = new CambioDomicilioModel();
        model.setCp("06600");
        model.setDireccion("Calle Roma 12, Juárez, C.P. 06600");
        model.setReferenciaCasa("Casa azul");
        model.setLatitud("19.42");
        model.setLongitud("-99.16");
        ArrayList<String> fotos = new ArrayList<>();
        fotos.add("/9j/comprobante");
        UtilsTramites.guardarFotos(hub, fotos);
        VisitaDomicilioActivity visita = pantalla(VisitaDomicilioActivity.class,
                new Intent(hub, VisitaDomicilioActivity.class).putExtra("DOMICILIO", model));

        tap(visita, "Enviar solicitud");
        // Sending with no date or slot is refused.
        assertEquals("Selecciona la fecha y horario para continuar", ShadowToast.getTextOfLatestToast());
        tap(visita, "Elige la fecha");
        DatePickerDialog fecha = (DatePickerDialog) visita.getSupportFragmentManager().findFragmentByTag("Datepickerdialog");
        // The picker allows today through one week ahead.
        Calendar semana = Calendar.getInstance();
        semana.add(Calendar.WEEK_OF_YEAR, 1);
        assertEquals(dia(Calendar.getInstance()), dia(fecha.getMinDate()));
        assertEquals(dia(semana), dia(fecha.getMaxDate()));
        Calendar pasado = Calendar.getInstance();
        // Two days ahead falls inside that range.
        pasado.add(Calendar.DATE, 2);
        pick(fecha, pasado);
        select(visita.findViewById(R.id.spinner), "10:00 - 12:00");
        tap(visita, "Enviar solicitud");
        WizzDialogOK ok = waitForDialog(visita, WizzDialogOK.class);
        assertTrue(dialogText(ok).startsWith("Recibimos tu solicitud de cambio de domicilio con el folio 1-"));

        // The open address-change case now blocks a second one from the hub.
        tap(hub, "Cambio de domicilio");
        waitForDialog(hub, IzziDialogNoCobertura.class);
    }

    // ---- helpers ---------------------------------------------------------------------------------------------------

    @After
    public void cerrarPantallas() {
        // Destroys the screens that TramitesTest.pantalla started during this test.
        TramitesTest.cerrar();
    }

    /**
     * Logs in with the given account and starts the hub with no intent.
     */
    HomeTramites hub(String user, String password) {
        logIn(user, password);
        return pantalla(HomeTramites.class, null);
    }

    /**
     * Keyed by the visit screen object itself, since Activity does not override equals.
     */
    private final java.util.Map<Activity, HomeTramites> hubs = new java.util.HashMap<>();

    /**
     * Returns null for any screen not opened through visita(HomeTramites).
     */
    HomeTramites hubDe(Activity activity) {
        return hubs.get(activity);
    }

    VisitaTecnicaActivity visita() {
        // Opens the visit from a fresh hub for the first account.
        return visita(hub("ana.lopez@example.com", "Secreta123"));
    }

    /**
     * Records which hub opened the visit, so a later step can use hubDe to tap in that hub again.
     */
    VisitaTecnicaActivity visita(HomeTramites hub) {
        VisitaTecnicaActivity visita = abrir(hub, "Visita técnica", VisitaTecnicaActivity.class);
        hubs.put(visita, hub);
        return visita;
    }

    AclaracionSaldoHomeActivity aclaracion(String user, String password) {
        // started is enough here: this hub button starts the screen at once, without waiting for a
        // network check.
        HomeTramites hub = hub(user, password);
        tap(hub, "Aclaración de saldo");
        return pantalla(AclaracionSaldoHomeActivity.class, started(hub));
    }

    /** Taps the text and opens the screen that it starts (after any network check). */
    static <T extends Activity> T abrir(Activity from, String text, Class<T> type) {
        tap(from, text);
        Intent intent = TramitesTest.waitStarted(from);
        // The class is checked before the screen is built, so a wrong destination fails at this
        // line with both names shown.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return pantalla(type, intent);
    }

    static Intent iniciar(Activity from, String text) {
        tap(from, text);
        Intent intent = started(from);
        // Fails here if the tap started nothing.
        assertNotNull(intent);
        return intent;
    }

    /** Takes a photo on the screen that intent starts and returns its result data. */
    static Intent tomarFoto(Intent escanea) {
        // The camera screen is built from the intent the form started, so it gets the form's
        // extras.
        assertEquals(EscaneaComprobanteActivity.class.getName(), escanea.getComponent().getClassName());
        EscaneaComprobanteActivity camara = pantalla(EscaneaComprobanteActivity.class, escanea);
        tap(camara, "Tomar foto");
        // The photo is taken and the screen finishes in the background, so the test waits for
        // isFinishing.
        waitUntil(camara::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(camara).getResultCode());
        // The taken photo is stored before the result is returned, and UtilsTramites.getFotoTomada
        // reads it back.
        assertFalse(UtilsTramites.getFotoTomada(camara).isEmpty());
        return shadowOf(camara).getResultIntent();
    }

    /** Attaches one photo through the camera and the confirmation screen, as the user does. */
    static void adjuntarFoto(Activity form, String text) {
        // First the camera result goes to the form, which then starts the confirmation screen.
        Intent escanea = iniciar(form, text);
        shadowOf(form).receiveResult(escanea, Activity.RESULT_OK, tomarFoto(escanea));
        Intent confirmar = started(form);
        ConfirmarComprobanteActivity confirmacion = pantalla(ConfirmarComprobanteActivity.class, confirmar);
        // "Confirmar" ends that screen with RESULT_OK, and passing that result back to the form
        // completes the attachment.
        tap(confirmacion, "Confirmar");
        assertEquals(Activity.RESULT_OK, shadowOf(confirmacion).getResultCode());
        shadowOf(form).receiveResult(confirmar, Activity.RESULT_OK, new Intent());
    }

    static void pick(DatePickerDialog picker, Calendar day) {
        // Both calls are needed: the first only marks the day, the second delivers it to the
        // screen's listener.
        picker.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.notifyOnDateListener();
    }

    /** The next such weekday from tomorrow on. */
    static Calendar proximo(int dayOfWeek) {
        Calendar day = Calendar.getInstance();
        // The loop adds a day before checking, so the result is never today. On a Wednesday,
        // proximo(Calendar.WEDNESDAY) gives the Wednesday seven days later.
        do {
            day.add(Calendar.DATE, 1);
        } while (day.get(Calendar.DAY_OF_WEEK) != dayOfWeek);
        return day;
    }
}
