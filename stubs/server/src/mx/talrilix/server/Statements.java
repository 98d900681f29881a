package mx.talrilix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Statements stand-in: account statement, payment history, e-mailed statement and branches, computed from
 * the "statements" data (charges and payments per account, payment places per rpt) and the approved payments that the
 * billing stand-in keeps under "payments".
 */
final class Statements {

    private Statements() {
    }

    static void register(StandInServer s) {
        // getEdoCuenta/: the statement of the last period; its lines add up to the account's balance.
        s.on("POST", "/app-api/getEdoCuenta/", r -> {
            JsonObject entry = signedIn(s, r);
            if (entry == null) return expired("011");
            JsonObject account = StandInServer.account(entry);
            JsonObject data = statement(s, account);
            if (data == null) {
                return new StandInServer.Reply(200, StandInServer.wizz("013", "Aún no tienes estado de cuenta", JsonNull.INSTANCE));
            }
            JsonObject edo = new JsonObject();
            edo.addProperty("periodo", data.get("periodo").getAsString());
            edo.addProperty("fechaLimite", account.get("fechaLimite").getAsString());
            int saldoAnterior = data.get("saldoAnterior").getAsInt();
            int paquete = data.get("totalPaquete").getAsInt();
            edo.addProperty("saldoAnterior", "$" + saldoAnterior);
            edo.addProperty("paquete", account.get("nombreComercial").getAsString());
            edo.addProperty("totalPaquete", "$" + paquete);
            int total = saldoAnterior + paquete;
            JsonObject extras = data.getAsJsonObject("extras");
            for (String kind : new String[] {"TV", "Tel", "Int", "Otros"}) {
                int amount = extras.has(kind) ? extras.get(kind).getAsInt() : 0;
                edo.addProperty("extra" + kind, amount > 0);
                edo.addProperty("total" + kind, "$" + amount);
                total += amount;
            }
            JsonArray otts = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("otts")) {
                JsonObject ott = e.getAsJsonObject();
                JsonObject o = new JsonObject();
                o.addProperty("productName", ott.get("productName").getAsString());
                o.addProperty("unitPrice", ott.get("unitPrice").getAsString());
                otts.add(o);
                total += ott.get("unitPrice").getAsInt();
            }
            edo.addProperty("extraOtt", otts.size() > 0);
            edo.add("otts", otts);
            // Payments made within the period.
            String[] period = data.get("periodo").getAsString().split(" - ");
            Date from = date(period[0]);
            Date to = date(period[1]);
            int pagos = 0;
            for (JsonObject pago : payments(s, account)) {
                Date when = date(pago.get("fechaPago").getAsString());
                if (when != null && !when.before(from) && !when.after(to)) pagos += Integer.parseInt(pago.get("importe").getAsString());
            }
            edo.addProperty("subTotal", "$" + total);
            edo.addProperty("pagos", String.valueOf(pagos));
            total -= pagos;
            edo.addProperty("pagoTexto", "Paga $" + total + " a más tardar el " + account.get("fechaLimite").getAsString());
            return new StandInServer.Reply(200, StandInServer.wizz("", "", edo));
        });

        // getPaymentHistory/: the account's payments of the last `months` billing months, newest first.
        s.on("POST", "/app-api/getPaymentHistory/", r -> {
            JsonObject entry = signedIn(s, r);
            if (entry == null) return expired("211");
            JsonObject account = StandInServer.account(entry);
            int months = Integer.parseInt(r.field("months") == null ? "3" : r.field("months"));
            Calendar since = Calendar.getInstance();
            since.setTime(date(account.get("fechaFactura").getAsString()));
            since.add(Calendar.MONTH, 1 - months);
            int first = since.get(Calendar.YEAR) * 12 + since.get(Calendar.MONTH) + 1;
            java.util.List<JsonObject> list = new java.util.ArrayList<>();
            for (JsonObject pago : payments(s, account)) {
                int month = Integer.parseInt(pago.get("year").getAsString()) * 12 + Integer.parseInt(pago.get("month").getAsString());
                if (month >= first) list.add(pago);
            }
            list.sort((a, b) -> date(b.get("fechaPago").getAsString()).compareTo(date(a.get("fechaPago").getAsString())));
            JsonArray history = new JsonArray();
            list.forEach(history::add);
            return new StandInServer.Reply(200, StandInServer.wizz("", "", history));
        });

        // sendEdoCuenta/: e-mails the statement of a month to the account's user; kept in the entry's "sentStatements".
        s.on("POST", "/app-api/sendEdoCuenta/", r -> {
            JsonObject entry = signedIn(s, r);
            if (entry == null) return expired("011");
            if (r.field("month") == null || r.field("year") == null) {
                return new StandInServer.Reply(200, StandInServer.wizz("012", "Falta el mes del estado de cuenta", JsonNull.INSTANCE));
            }
            if (!entry.has("sentStatements")) entry.add("sentStatements", new JsonArray());
            JsonObject sent = new JsonObject();
            sent.addProperty("month", r.field("month"));
            sent.addProperty("year", r.field("year"));
            sent.addProperty("to", entry.get("user").getAsString());
            entry.getAsJsonArray("sentStatements").add(sent);
            return new StandInServer.Reply(200, StandInServer.wizz("", "", new JsonPrimitive("Enviado a " + entry.get("user").getAsString())));
        });

        // getSucursales/?rpt=: branches, banks and shops where the bills of that region are paid.
        s.on("GET", "/app-api/getSucursales/", r -> {
            JsonObject places = s.data.getAsJsonObject("statements").getAsJsonObject("places");
            String rpt = r.field("rpt");
            if (rpt == null || !places.has(rpt)) {
                return new StandInServer.Reply(200, StandInServer.wizz("404", "No hay lugares de pago para la región " + rpt, JsonNull.INSTANCE));
            }
            return new StandInServer.Reply(200, StandInServer.wizz("", "", places.get(rpt)));
        });
    }

    /** The entry whose account, user and password the body names, or null (the session has expired). */
    static JsonObject signedIn(StandInServer s, StandInServer.Request r) {
        JsonObject entry = s.entryByUser(r.field("user"));
        if (entry == null || !Access.matches(entry, r.field("secret"))) return null;
        if (!StandInServer.account(entry).get("cvNumberAccount").getAsString().equals(r.field("account"))) return null;
        return entry;
    }

    static StandInServer.Reply expired(String code) {
        return new StandInServer.Reply(200, StandInServer.wizz(code, "Tu sesión ha expirado, inicia sesión de nuevo", JsonNull.INSTANCE));
    }

    static JsonObject statement(StandInServer s, JsonObject account) {
        JsonObject all = s.data.getAsJsonObject("statements").getAsJsonObject("accounts");
        String number = account.get("cvNumberAccount").getAsString();
        return all.has(number) ? all.getAsJsonObject(number) : null;
    }

    /** The account's payments from the statements data plus the approved ones the billing stand-in recorded. */
    static java.util.List<JsonObject> payments(StandInServer s, JsonObject account) {
        java.util.List<JsonObject> list = new java.util.ArrayList<>();
        JsonObject data = statement(s, account);
        if (data != null) data.getAsJsonArray("pagos").forEach(e -> list.add(e.getAsJsonObject()));
        JsonElement recorded = s.data.get("payments");
        String number = account.get("cvNumberAccount").getAsString();
        if (recorded != null && recorded.isJsonObject() && recorded.getAsJsonObject().has(number)) {
            java.util.List<JsonObject> found = new java.util.ArrayList<>();
            collect(recorded.getAsJsonObject().get(number), found);
            for (JsonObject pago : found) {
                boolean listed = list.stream().anyMatch(p -> p.get("fechaPago").getAsString().equals(pago.get("fechaPago").getAsString())
                        && p.get("importe").getAsString().equals(pago.get("importe").getAsString()));
                if (!listed) list.add(pago);
            }
        }
        return list;
    }

    /** Reads the billing stand-in's records defensively: any object with an amount and a date, approved, anywhere below. */
    private static void collect(JsonElement e, java.util.List<JsonObject> list) {
        if (e == null || e.isJsonNull() || e.isJsonPrimitive()) return;
        if (e.isJsonArray()) {
            e.getAsJsonArray().forEach(x -> collect(x, list));
            return;
        }
        JsonObject o = e.getAsJsonObject();
        String amount = text(o, "importe", "amount", "monto", "total");
        String when = text(o, "fechaPago", "date", "fecha");
        if (amount != null && when != null && amount.replace("$", "").trim().matches("\\d+(\\.\\d+)?")) {
            String status = text(o, "status", "estatus", "state");
            JsonElement approved = o.get("approved");
            if (approved != null && approved.isJsonPrimitive() && !approved.getAsBoolean()) return;
            if (status != null && !status.toLowerCase(Locale.ROOT).matches("approved|aprobado|aprobada|paid|pagado|ok")) return;
            Date date = date(when);
            if (date == null) return;
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            JsonObject pago = new JsonObject();
            pago.addProperty("month", String.valueOf(c.get(Calendar.MONTH) + 1));
            pago.addProperty("year", String.valueOf(c.get(Calendar.YEAR)));
            pago.addProperty("fechaPago", new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(date));
            pago.addProperty("importe", String.valueOf((int) Math.round(Double.parseDouble(amount.replace("$", "").trim()))));
            String forma = text(o, "formaPago", "method", "metodo");
            pago.addProperty("formaPago", forma == null ? "En línea" : forma);
            list.add(pago);
            return;
        }
        for (String key : o.keySet()) collect(o.get(key), list);
    }

    private static String text(JsonObject o, String... keys) {
        for (String k : keys) {
            if (o.has(k) && o.get(k).isJsonPrimitive()) return o.get(k).getAsString();
        }
        return null;
    }

    /** dd/MM/yyyy, or an ISO date (yyyy-MM-dd...), or epoch milliseconds; null when none fits. */
    static Date date(String text) {
        if (text == null) return null;
        String t = text.trim();
        try {
            if (t.matches("\\d{2}/\\d{2}/\\d{4}")) return strict("dd/MM/yyyy").parse(t);
            if (t.matches("\\d{2}-\\d{2}-\\d{4}")) return strict("dd-MM-yyyy").parse(t);
            if (t.matches("\\d{4}-\\d{2}-\\d{2}.*")) return strict("yyyy-MM-dd").parse(t.substring(0, 10));
            if (t.matches("\\d{12,}")) return new Date(Long.parseLong(t));
        } catch (ParseException e) {
            return null;
        }
        return null;
    }

    private static SimpleDateFormat strict(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setLenient(false);
        return f;
    }
}
