package mx.talrilix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Trámites stand-in, part 1: open-case guard, portabilidad, queja and seguimiento. The account's cases live
 * in data "tramites"."cuentas".NUMBER."casos"; every trámite sent adds an open one, which validateBusinessCase then
 * reports for its type and historicCN lists.
 */
final class Tramites {

    static final String BASE = "/solicitud/siebel/tramites/";
    private static final String CONTACTO = "8000000000";

    private Tramites() {
    }

    static void register(StandInServer s) {
        // GeneralRequester.validaCasoAbierto: the open case of that type, if any.
        s.on("POST", BASE + "validateBusinessCase", r -> {
            JsonObject entry = s.session(r);
            if (entry == null) return StandInServer.expired();
            String tipo = r.field("businessCaseType");
            JsonObject response = new JsonObject();
            for (JsonElement c : cuenta(s, entry).getAsJsonArray("casos")) {
                JsonObject caso = c.getAsJsonObject();
                if (caso.get("tipo").getAsString().equalsIgnoreCase(String.valueOf(tipo)) && abierto(caso)) {
                    JsonObject businessCase = new JsonObject();
                    businessCase.addProperty("id", caso.get("folio").getAsString());
                    businessCase.addProperty("type", caso.get("tipo").getAsString());
                    businessCase.addProperty("status", caso.get("estado").getAsString());
                    response.add("businessCase", businessCase);
                    return ok("Hay un caso abierto de " + tipo, response);
                }
            }
            return ok("Sin casos abiertos de " + tipo, response);
        });

        // IzziDialogNoCobertura: registers the WhatsApp contact and answers the chat link in "message".
        s.on("POST", "/appMovil/chats1/save-event-whatsapp", r -> {
            JsonObject entry = s.entryByNumber(String.valueOf(r.field("contrato")));
            if (entry == null) {
                return new StandInServer.Reply(404, StandInServer.error("404", "No encontramos el contrato " + r.field("contrato")));
            }
            String texto = "Hola, soy " + r.field("nombre") + ", contrato " + r.field("contrato") + ". Necesito ayuda con un trámite.";
            String link = "https://wa.me/52" + CONTACTO + "?text=" + URLEncoder.encode(texto, StandardCharsets.UTF_8.name());
            JsonObject o = StandInServer.error("200", link);
            return new StandInServer.Reply(200, o);
        });

        // getOpcionesTramites: the carriers and the complaint reasons, at the top level where the screens read them.
        s.on("POST", BASE + "opciones", r -> {
            if (s.session(r) == null) return StandInServer.expired();
            JsonObject o = StandInServer.error("200", "Opciones de trámites");
            o.add("companias", tramites(s).getAsJsonArray("companias").deepCopy());
            o.add("motivosQuejas", tramites(s).getAsJsonArray("motivosQuejas").deepCopy());
            return new StandInServer.Reply(200, o);
        });

        // sendPortabilidad: the number to port (10 digits) of a known carrier, onto one of the account's lines.
        s.on("POST", BASE + "portabilidad-activo", r -> {
            JsonObject entry = s.session(r);
            if (entry == null) return StandInServer.expired();
            String telefono = String.valueOf(r.field("telefonoPortar"));
            String nip = String.valueOf(r.field("nip"));
            if (!contiene(tramites(s).getAsJsonArray("companias"), r.field("compania"))) {
                return error(400, "Selecciona la compañía de tu número");
            }
            if (!telefono.matches("[0-9]{10}") || !nip.matches("[0-9]{4}")) {
                return error(400, "El número debe tener 10 dígitos y el NIP 4");
            }
            JsonArray lineas = StandInServer.account(entry).getAsJsonArray("izziPhone");
            if (contiene(lineas, telefono)) {
                return error(409, "El número " + telefono + " ya es parte de tu servicio");
            }
            if (!contiene(lineas, r.field("telefonoServicio"))) {
                return error(409, "El número de servicio no pertenece a tu cuenta");
            }
            for (JsonElement c : cuenta(s, entry).getAsJsonArray("casos")) {
                JsonObject caso = c.getAsJsonObject();
                if (abierto(caso) && caso.get("tipo").getAsString().equals("Portabilidad") && telefono.equals(valor(caso, "telefono"))) {
                    return error(409, "Ya existe una solicitud de portabilidad para el número " + telefono);
                }
            }
            JsonObject caso = abrirCaso(s, entry, "Portabilidad");
            caso.addProperty("telefono", telefono);
            return ok("Tu solicitud de portabilidad quedó registrada con el folio " + caso.get("folio").getAsString(), folio(caso));
        });

        // sendQueja: a reason from the list, who attended, a date within the last twelve months, time and description.
        s.on("POST", "/solicitud/mistramites/tramites/queja", r -> {
            JsonObject entry = s.session(r);
            if (entry == null) return StandInServer.expired();
            if (!contiene(tramites(s).getAsJsonArray("motivosQuejas"), r.field("queja"))) {
                return error(400, "Selecciona el motivo de tu queja");
            }
            for (String campo : new String[] {"quienAtendio", "hora", "descripcion"}) {
                if (vacio(r.field(campo))) return error(400, "Para continuar, llena todos los campos");
            }
            Date fecha = fecha(r.field("fecha"));
            Calendar haceUnAnio = Calendar.getInstance();
            haceUnAnio.add(Calendar.YEAR, -1);
            haceUnAnio.add(Calendar.DATE, -1);
            if (fecha == null || fecha.after(new Date()) || fecha.before(haceUnAnio.getTime())) {
                return error(400, "La fecha debe estar dentro de los últimos doce meses");
            }
            JsonObject caso = abrirCaso(s, entry, "Queja");
            return ok("Recibimos tu queja con el folio " + caso.get("folio").getAsString() + ", te contactaremos pronto", folio(caso));
        });

        // obtenerSeguimientos: the account's cases, newest first.
        s.on("POST", BASE + "historicCN", r -> {
            JsonObject entry = s.session(r);
            if (entry == null) return StandInServer.expired();
            JsonArray lista = new JsonArray();
            JsonArray casos = cuenta(s, entry).getAsJsonArray("casos");
            for (int i = casos.size() - 1; i >= 0; i--) {
                JsonObject caso = casos.get(i).getAsJsonObject();
                JsonObject row = new JsonObject();
                for (String k : new String[] {"fecha", "tipo", "folio", "estado"}) row.addProperty(k, valor(caso, k));
                lista.add(row);
            }
            return ok(lista.size() + " solicitudes", lista);
        });
    }

    // ---- shared with TramitesCuenta -------------------------------------------------------------------------------

    static JsonObject tramites(StandInServer s) {
        return s.data.getAsJsonObject("tramites");
    }

    /** The account's trámite data (created empty for an account that has none). */
    static JsonObject cuenta(StandInServer s, JsonObject entry) {
        JsonObject cuentas = tramites(s).getAsJsonObject("cuentas");
        String numero = StandInServer.account(entry).get("cvNumberAccount").getAsString();
        if (!cuentas.has(numero)) {
            JsonObject nueva = new JsonObject();
            nueva.addProperty("personaMoral", false);
            JsonObject servicios = new JsonObject();
            servicios.addProperty("isInternet", true);
            servicios.addProperty("isTelefonia", false);
            servicios.addProperty("isTelevision", false);
            nueva.add("servicios", servicios);
            nueva.add("casos", new JsonArray());
            nueva.add("estadoCuenta", new JsonArray());
            cuentas.add(numero, nueva);
        }
        return cuentas.getAsJsonObject(numero);
    }

    /** Opens a case of that type for the account: a new folio, today's date, "Abierta". */
    static JsonObject abrirCaso(StandInServer s, JsonObject entry, String tipo) {
        JsonArray casos = cuenta(s, entry).getAsJsonArray("casos");
        JsonObject t = tramites(s);
        int siguiente = t.has("siguienteFolio") ? t.get("siguienteFolio").getAsInt() : 5550301;
        t.addProperty("siguienteFolio", siguiente + 1);
        JsonObject caso = new JsonObject();
        caso.addProperty("folio", "1-" + siguiente);
        caso.addProperty("tipo", tipo);
        caso.addProperty("fecha", new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ROOT).format(new Date()));
        caso.addProperty("estado", "Abierta");
        casos.add(caso);
        return caso;
    }

    static boolean abierto(JsonObject caso) {
        return caso.get("estado").getAsString().toLowerCase(Locale.ROOT).startsWith("abiert");
    }

    static JsonObject folio(JsonObject caso) {
        JsonObject o = new JsonObject();
        o.addProperty("folio", caso.get("folio").getAsString());
        return o;
    }

    static StandInServer.Reply ok(String message, JsonElement response) {
        return new StandInServer.Reply(200, StandInServer.mobile("200", message, response));
    }

    static StandInServer.Reply error(int status, String message) {
        return new StandInServer.Reply(status, StandInServer.error(String.valueOf(status), message));
    }

    static boolean contiene(JsonArray array, String value) {
        if (array == null || value == null) return false;
        for (JsonElement e : array) {
            if (e.getAsString().equals(value)) return true;
        }
        return false;
    }

    static boolean vacio(String value) {
        return value == null || value.trim().isEmpty();
    }

    static String valor(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /** A dd/MM/yyyy date, or null. */
    static Date fecha(String text) {
        if (text == null) return null;
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.ROOT);
        format.setLenient(false);
        try {
            return format.parse(text);
        } catch (java.text.ParseException e) {
            return null;
        }
    }
}
