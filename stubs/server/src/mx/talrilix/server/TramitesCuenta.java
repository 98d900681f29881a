package mx.talrilix.server;

import static mx.talrilix.server.Tramites.BASE;
import static mx.talrilix.server.Tramites.abrirCaso;
import static mx.talrilix.server.Tramites.contiene;
import static mx.talrilix.server.Tramites.cuenta;
import static mx.talrilix.server.Tramites.error;
import static mx.talrilix.server.Tramites.fecha;
import static mx.talrilix.server.Tramites.folio;
import static mx.talrilix.server.Tramites.ok;
import static mx.talrilix.server.Tramites.tramites;
import static mx.talrilix.server.Tramites.vacio;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Trámites stand-in, part 2: RFC, aclaración de saldo, visita técnica and cambio de domicilio, acting on the
 * account's data in "tramites"."cuentas".NUMBER (persona moral, services, statement rows, open order). Each trámite
 * sent opens a case (see {@link Tramites}).
 */
final class TramitesCuenta {

    private static final String RFC = "^[A-Z&Ñ]{3,4}[0-9]{2}(0[1-9]|1[012])(0[1-9]|[12][0-9]|3[01])[A-Z0-9]{2}[0-9A]$";

    private TramitesCuenta() {
    }

    static void register(StandInServer s) {
        // GeneralRequester.getInfoAccount: whether the account is a persona moral (and the direct-debit flag Home reads).
        s.on("POST", "/izzi/ms/account/info-account", r -> {
            JsonObject entry = s.session(r);
            if (entry == null) return StandInServer.expired();
            JsonObject account = StandInServer.account(entry);
            JsonObject o = new JsonObject();
            o.addProperty("accountNumber", account.get("cvNumberAccount").getAsString());
            o.addProperty("personaMoral", cuenta(s, entry).get("personaMoral").getAsBoolean());
            o.addProperty("codigoHard", account.has("codigoHard") && account.get("codigoHard").getAsBoolean());
            return ok("Información de la cuenta", o);
        });

        // enviarRFC: the RFC (12 characters for a persona moral, 13 otherwise), tax data, address and receipt photos.
        s.on("POST", BASE + "actualizar-rfc", r -> {
            JsonObject entry = s.session(r);
            if (entry == null) return StandInServer.expired();
            String rfc = String.valueOf(r.field("rfc"));
            boolean moral = cuenta(s, entry).get("personaMoral").getAsBoolean();
            if (rfc.length() != (moral ? 12 : 13) || !rfc.matches(RFC)) {
                return error(409, "El RFC " + rfc + " no es válido para una persona " + (moral ? "moral" : "física"));
            }
            for (String campo : new String[] {"razonSocial", "regimenFiscal", "cfdi", "calle", "colonia", "municipio", "estado", "cp"}) {
                if (vacio(r.field(campo))) return error(400, "Para continuar, llena todos los campos");
            }
            if (fotos(r, "archivo") == 0) return error(400, "Adjunta tu constancia de situación fiscal");
            cuenta(s, entry).addProperty("rfc", rfc);
            JsonObject caso = abrirCaso(s, entry, "Actualizar RFC");
            return ok("Recibimos tu solicitud de actualización de RFC con el folio " + caso.get("folio").getAsString(), folio(caso));
        });

        // getEstadoCuenta (no token, the account in the body): the statement rows, their "clave" AES-encrypted.
        s.on("POST", "/appMovil/estado/actual", r -> {
            JsonObject entry = s.entryByNumber(String.valueOf(r.field("account")));
            if (entry == null) return error(404, "No encontramos la cuenta " + r.field("account"));
            JsonArray rows = new JsonArray();
            for (JsonElement e : cuenta(s, entry).getAsJsonArray("estadoCuenta")) {
                JsonObject row = new JsonObject();
                row.addProperty("clave", encrypt(e.getAsJsonObject().get("clave").getAsString()));
                row.addProperty("valor", e.getAsJsonObject().get("valor").getAsString());
                rows.add(row);
            }
            JsonObject o = new JsonObject();
            o.add("estadoCuenta", rows);
            return ok("Estado de cuenta actual", o);
        });

        // enviarCargoNoReconocido: charges of the account's statement, and a comment.
        s.on("POST", BASE + "cargo-no-reconocido", r -> {
            JsonObject entry = s.session(r);
            if (entry == null) return StandInServer.expired();
            JsonArray cargos = r.body.has("cargos") ? r.body.getAsJsonArray("cargos") : new JsonArray();
            if (cargos.size() == 0 || vacio(r.field("motivo"))) return error(400, "Selecciona los cargos y escribe un comentario");
            JsonArray claves = new JsonArray();
            for (JsonElement e : cuenta(s, entry).getAsJsonArray("estadoCuenta")) claves.add(e.getAsJsonObject().get("clave"));
            for (JsonElement c : cargos) {
                if (!contiene(claves, c.getAsString())) return error(409, "El cargo " + c.getAsString() + " no está en tu estado de cuenta");
            }
            JsonObject caso = abrirCaso(s, entry, "Pago no reconocido");
            return ok("Recibimos tu aclaración de " + cargos.size() + " cargo(s) con el folio " + caso.get("folio").getAsString(), folio(caso));
        });

        // getPaqueteV2: the account's services.
        s.on("POST", "/izzi/adp/producto/paquete-cliente", r -> {
            JsonObject entry = s.session(r);
            if (entry == null) return StandInServer.expired();
            return ok("Paquete del cliente", cuenta(s, entry).getAsJsonObject("servicios").deepCopy());
        });

        // enviarFalloServicio: services the account has, the days without service and the details.
        s.on("POST", BASE + "rembolso-falla-servicio", r -> {
            JsonObject entry = s.session(r);
            if (entry == null) return StandInServer.expired();
            JsonArray servicios = r.body.has("servicioReportar") ? r.body.getAsJsonArray("servicioReportar") : new JsonArray();
            if (servicios.size() == 0 || vacio(r.field("rangoDias")) || vacio(r.field("detalles"))) {
                return error(400, "Para continuar, llena todos los campos");
            }
            JsonObject tiene = cuenta(s, entry).getAsJsonObject("servicios");
            for (JsonElement e : servicios) {
                String clave = e.getAsString().equals("Internet") ? "isInternet" : e.getAsString().startsWith("Telef") ? "isTelefonia" : "isTelevision";
                if (!tiene.get(clave).getAsBoolean()) return error(409, "Tu paquete no incluye " + e.getAsString());
            }
            JsonObject caso = abrirCaso(s, entry, "Dias sin senal");
            return ok("Recibimos tu solicitud de reembolso con el folio " + caso.get("folio").getAsString(), folio(caso));
        });

        // enviarPagoNoReflejado: where, how much, when (within the last year), reference, beneficiary and the receipt.
        s.on("POST", BASE + "pago-no-reflejado", r -> {
            JsonObject entry = s.session(r);
            if (entry == null) return StandInServer.expired();
            for (String campo : new String[] {"lugarPago", "hora", "referencia", "beneficiario"}) {
                if (vacio(r.field(campo))) return error(400, "Para continuar, llena todos los campos");
            }
            double monto;
            try {
                monto = Double.parseDouble(String.valueOf(r.field("monto")).replace("$", "").replace(",", ""));
            } catch (NumberFormatException e) {
                monto = 0;
            }
            if (monto <= 0) return error(400, "Escribe el monto que pagaste");
            Date dia = fecha(r.field("fecha"));
            Calendar haceUnAnio = Calendar.getInstance();
            haceUnAnio.add(Calendar.YEAR, -1);
            haceUnAnio.add(Calendar.DATE, -1);
            if (dia == null || dia.after(new Date()) || dia.before(haceUnAnio.getTime())) {
                return error(400, "La fecha del pago debe estar dentro del último año");
            }
            if (fotos(r, "combrobante") == 0) return error(400, "Adjunta tu comprobante de pago");
            JsonObject caso = abrirCaso(s, entry, "Pago no reflejado");
            return ok("Recibimos tu reporte de pago con el folio " + caso.get("folio").getAsString(), folio(caso));
        });

        // obtenerOrdenesAbiertas: the account's open technician order with what can be done with it.
        s.on("POST", BASE + "orden-abierta", r -> {
            JsonObject entry = s.session(r);
            if (entry == null) return StandInServer.expired();
            JsonObject orden = orden(s, entry);
            if (orden == null) return error(404, "No tienes visitas técnicas programadas");
            String status = orden.get("status").getAsString();
            JsonObject o = new JsonObject();
            o.add("orden", orden.deepCopy());
            o.addProperty("cancelable", true);
            o.addProperty("confirmable", !status.equals("Confirmada"));
            o.addProperty("programable", true);
            return ok("Orden abierta", o);
        });

        s.on("POST", BASE + "confirmar-visita", r -> {
            JsonObject entry = s.session(r);
            if (entry == null) return StandInServer.expired();
            JsonObject orden = ordenNumero(s, entry, r.field("orderNumber"));
            if (orden == null) return error(404, "No encontramos la orden " + r.field("orderNumber"));
            orden.addProperty("status", "Confirmada");
            return ok("Tu Visita técnica " + orden.get("orderNumber").getAsString() + " quedó confirmado para el "
                    + orden.get("requestShipDate").getAsString().split(" ")[0] + " de " + orden.get("cvTimeSlot").getAsString(), JsonNull.INSTANCE);
        });

        // getHorariosDisponibles: the free slots of a day from tomorrow to four weeks ahead (none on Sunday, mornings on Saturday).
        s.on("POST", BASE + "disponibilidad-horario", r -> {
            JsonObject entry = s.session(r);
            if (entry == null) return StandInServer.expired();
            if (ordenNumero(s, entry, r.field("orderNumber")) == null) return error(404, "No encontramos la orden " + r.field("orderNumber"));
            Date dia = fecha(r.field("fecha"));
            if (dia == null || !dentroDeCuatroSemanas(dia)) return error(400, "Elige una fecha entre mañana y las próximas cuatro semanas");
            JsonObject o = new JsonObject();
            o.add("timeSlots", horarios(s, dia));
            return ok("Horarios disponibles", o);
        });

        s.on("POST", BASE + "reprogramar-visita", r -> {
            JsonObject entry = s.session(r);
            if (entry == null) return StandInServer.expired();
            JsonObject orden = ordenNumero(s, entry, r.field("orderNumber"));
            if (orden == null) return error(404, "No encontramos la orden " + r.field("orderNumber"));
            Date dia = fecha(r.field("fecha"));
            if (dia == null || !dentroDeCuatroSemanas(dia) || !contiene(horarios(s, dia), r.field("hora"))) {
                return error(409, "El horario " + r.field("hora") + " del " + r.field("fecha") + " ya no está disponible");
            }
            orden.addProperty("requestShipDate", r.field("fecha") + " 00:00");
            orden.addProperty("cvTimeSlot", r.field("hora"));
            orden.addProperty("status", "Reprogramada");
            return ok("La reprogramación de tu visita técnica quedó para el " + r.field("fecha") + " de " + r.field("hora"), JsonNull.INSTANCE);
        });

        s.on("POST", BASE + "cancelar-visita", r -> {
            JsonObject entry = s.session(r);
            if (entry == null) return StandInServer.expired();
            JsonObject orden = ordenNumero(s, entry, r.field("orderNumber"));
            if (orden == null) return error(404, "No encontramos la orden " + r.field("orderNumber"));
            if (vacio(r.field("motivo"))) return error(400, "Selecciona el motivo de la cancelación");
            cuenta(s, entry).remove("orden");
            return ok("La cancelación de tu visita técnica ya está en proceso.\nTe notificaremos cuando esté lista.", JsonNull.INSTANCE);
        });

        // validarCobertura: whether the CP is in the covered list.
        s.on("POST", BASE + "validarCobertura", r -> {
            if (s.session(r) == null) return StandInServer.expired();
            if (!contiene(tramites(s).getAsJsonArray("cpConCobertura"), r.field("cp"))) {
                return error(404, "No tenemos cobertura en el código postal " + r.field("cp"));
            }
            return ok("Tenemos cobertura en el código postal " + r.field("cp"), JsonNull.INSTANCE);
        });

        // sendCambioDomicilio: a covered CP, the new address and its place, a visit date within a week, and receipt photos.
        s.on("POST", BASE + "cambio-domicilio", r -> {
            JsonObject entry = s.session(r);
            if (entry == null) return StandInServer.expired();
            if (!contiene(tramites(s).getAsJsonArray("cpConCobertura"), r.field("cp"))) {
                return error(409, "No tenemos cobertura en el código postal " + r.field("cp"));
            }
            for (String campo : new String[] {"direccionNueva", "referenciaCasa", "hora", "latitud", "longitud"}) {
                if (vacio(r.field(campo))) return error(400, "Para continuar, llena todos los campos");
            }
            Date dia = fecha(r.field("fecha"));
            Calendar hoy = Calendar.getInstance();
            hoy.add(Calendar.DATE, -1);
            Calendar semana = Calendar.getInstance();
            semana.add(Calendar.DATE, 7);
            if (dia == null || dia.before(hoy.getTime()) || dia.after(semana.getTime())) {
                return error(400, "La visita debe ser dentro de la próxima semana");
            }
            if (fotos(r, "comprobante") == 0) return error(400, "Adjunta tu comprobante de domicilio");
            JsonObject caso = abrirCaso(s, entry, "Cambio de Domicilio");
            return ok("Recibimos tu solicitud de cambio de domicilio con el folio " + caso.get("folio").getAsString()
                    + ". Te visitaremos el " + r.field("fecha") + " de " + r.field("hora"), folio(caso));
        });
    }

    private static int fotos(StandInServer.Request r, String campo) {
        if (!r.body.has(campo) || !r.body.get(campo).isJsonArray()) return 0;
        int n = 0;
        for (JsonElement e : r.body.getAsJsonArray(campo)) {
            if (!e.isJsonNull() && !e.getAsString().isEmpty()) n++;
        }
        return n;
    }

    private static JsonObject orden(StandInServer s, JsonObject entry) {
        JsonObject cuenta = cuenta(s, entry);
        return cuenta.has("orden") ? cuenta.getAsJsonObject("orden") : null;
    }

    private static JsonObject ordenNumero(StandInServer s, JsonObject entry, String numero) {
        JsonObject orden = orden(s, entry);
        return orden != null && orden.get("orderNumber").getAsString().equals(numero) ? orden : null;
    }

    private static boolean dentroDeCuatroSemanas(Date dia) {
        Calendar hoy = Calendar.getInstance();
        Calendar limite = Calendar.getInstance();
        limite.add(Calendar.DATE, 29);
        return dia.after(hoy.getTime()) && dia.before(limite.getTime());
    }

    /** The day's free slots: none on Sunday, the first two on Saturday, all on weekdays. */
    private static JsonArray horarios(StandInServer s, Date dia) {
        Calendar c = Calendar.getInstance();
        c.setTime(dia);
        JsonArray todos = tramites(s).getAsJsonArray("horarios");
        JsonArray libres = new JsonArray();
        int dow = c.get(Calendar.DAY_OF_WEEK);
        int n = dow == Calendar.SUNDAY ? 0 : dow == Calendar.SATURDAY ? 2 : todos.size();
        for (int i = 0; i < n; i++) libres.add(todos.get(i));
        return libres;
    }

    /** AES of the protocol (the key the app decrypts with), Base64. */
    static String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(mx.talrilix.app.BuildConfig.ARRAY_BYTES, "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }
}
