package mx.talrilix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Equipment stand-in: the catalogue of Wi-Fi extenders and phones (data key "equipment"), the pictures of
 * those devices, the phone card page link (MIT_TELEFONOS) and the plain card and PayPal pages. The card and PayPal
 * pages answer unpaid unless StandInServer.paymentsApproved is set by a test.
 * getWPP and postPayPalUrl share their paths with the bill payment (Payments); the routes below are
 * registered under other keys, so Payments' own routes (registered first) win when they exist.
 */
final class Equipment {

    private Equipment() {
    }

    static void register(StandInServer s) {
        JsonObject catalogue = s.data.getAsJsonObject("equipment");

        // WizzWebService GET_EXTENSOSRES: {equipos: "extensores" | "telefonos"} -> the devices of that kind.
        s.on("POST", "/main-api/equipos", r -> {
            String kind = r.field("equipos");
            if (kind == null || !catalogue.has(kind)) {
                return new StandInServer.Reply(400, StandInServer.error("400", "Tipo de equipo desconocido"));
            }
            JsonArray devices = new JsonArray();
            for (JsonElement e : catalogue.getAsJsonArray(kind)) {
                JsonObject d = e.getAsJsonObject();
                JsonObject out = new JsonObject();
                out.addProperty("idEquipo", d.get("idEquipo").getAsString());
                out.addProperty("modelName", d.get("modelName").getAsString());
                out.addProperty("cost", d.get("cost").getAsString());
                out.addProperty("msi", Double.parseDouble(d.get("cost").getAsString()) > 500 ? "12" : "1");
                out.addProperty("urlImage", s.url() + "/main-api/equipos/imagen/" + d.get("idEquipo").getAsString());
                devices.add(out);
            }
            return new StandInServer.Reply(200, StandInServer.mobile("200", "OK", devices));
        });

        // The device pictures that Picasso loads: a 1x1 BMP of the device's colour. The core sends text bodies as
        // UTF-8, so the picture is built from bytes below 0x80 only (a PNG signature can't be sent that way).
        s.on("GET", "/main-api/equipos/imagen/*", r -> {
            JsonObject device = device(catalogue, r.rest);
            if (device == null) return new StandInServer.Reply(404, StandInServer.error("404", "No existe esa imagen"));
            return new StandInServer.Reply(200, bmp(device.get("color").getAsString()), "image/bmp");
        });

        // WizzWebService MIT_TELEFONOS (gateway, xx-izzi-A-token): the card page for a phone of that amount, as a
        // plain {urlWebPayPlus} (the app reads the reply's text, not an envelope).
        s.on("POST", "/payment/mit/telefonos/*", r -> {
            JsonObject entry = s.session(r);
            if (entry == null) return StandInServer.expired();
            String amount = r.field("amount");
            if (!isAmount(amount)) return new StandInServer.Reply(400, StandInServer.error("400", "Monto inválido"));
            JsonObject out = new JsonObject();
            out.addProperty("urlWebPayPlus", cardPage(s, number(entry), amount, "1"));
            return new StandInServer.Reply(200, out);
        });

        // WebService getWPP (extenders): the card page for the account, amount and months (header promotion).
        s.on("GET", "/service-api/tokens-management/tokens/mit/webpayplus*", r -> {
            String account = r.rest.startsWith("/") ? r.rest.substring(1) : r.rest;
            if (s.entryByNumber(account) == null) return new StandInServer.Reply(404, StandInServer.error("404", "Cuenta desconocida"));
            String amount = r.query.get("amount");
            if (!isAmount(amount)) return new StandInServer.Reply(400, StandInServer.error("400", "Monto inválido"));
            String months = r.header("promotion") == null ? "1" : r.header("promotion");
            JsonObject out = new JsonObject();
            out.addProperty("urlWebPayPlus", cardPage(s, account, amount, months));
            return new StandInServer.Reply(200, out);
        });

        // WebService postPayPalUrl (extenders MOBILE_MC_EXTC, phones MOBILE_MC_EQTEL): {result} = the PayPal page.
        s.on("POST", "/service-api/payment-management/paypal*", r -> {
            String account = r.field("account");
            if (account == null || s.entryByNumber(account) == null) {
                return new StandInServer.Reply(404, StandInServer.error("404", "Cuenta desconocida"));
            }
            if (!isAmount(r.field("amount"))) return new StandInServer.Reply(400, StandInServer.error("400", "Monto inválido"));
            JsonObject out = new JsonObject();
            out.addProperty("result", s.url() + "/equipos/paypal?cuenta=" + enc(account) + "&monto=" + enc(r.field("amount"))
                    + "&plataforma=" + enc(String.valueOf(r.header("platform"))));
            return new StandInServer.Reply(200, out);
        });

        s.on("GET", "/equipos/pago-tarjeta", r -> page("Pago con tarjeta",
                "Cuenta " + esc(r.query.get("cuenta")) + " · $" + esc(r.query.get("monto")) + " en " + esc(r.query.get("meses"))
                        + " pago(s)", "/equipos/pago-tarjeta"));
        s.on("POST", "/equipos/pago-tarjeta", r -> result());
        s.on("GET", "/equipos/paypal", r -> page("PayPal",
                "Cuenta " + esc(r.query.get("cuenta")) + " · $" + esc(r.query.get("monto")), "/equipos/paypal"));
        s.on("POST", "/equipos/paypal", r -> result());
    }

    static JsonObject device(JsonObject catalogue, String id) {
        for (String kind : catalogue.keySet()) {
            for (JsonElement e : catalogue.getAsJsonArray(kind)) {
                if (e.getAsJsonObject().get("idEquipo").getAsString().equals(id)) return e.getAsJsonObject();
            }
        }
        return null;
    }

    static String number(JsonObject entry) {
        return StandInServer.account(entry).get("cvNumberAccount").getAsString();
    }

    static boolean isAmount(String amount) {
        try {
            return amount != null && Double.parseDouble(amount) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    static String cardPage(StandInServer s, String account, String amount, String months) {
        return s.url() + "/equipos/pago-tarjeta?cuenta=" + enc(account) + "&monto=" + enc(amount) + "&meses=" + enc(months);
    }

    static StandInServer.Reply page(String title, String detail, String action) {
        return new StandInServer.Reply(200, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                + "<body><h1>" + title + "</h1><p>" + detail + "</p><form method=\"post\" action=\"" + action + "\">"
                + "<input name=\"tarjeta\" placeholder=\"Número de tarjeta\"><button type=\"submit\">Pagar</button></form></body></html>",
                "text/html; charset=utf-8");
    }

    static StandInServer.Reply result() {
        String text = StandInServer.paymentsApproved ? "Pago aprobado" : "Pago rechazado: no se realizó ningún cargo";
        return new StandInServer.Reply(200, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body><p>" + text + "</p></body></html>",
                "text/html; charset=utf-8");
    }

    /** A 1x1, 24-bit BMP of that #RRGGBB colour, each channel kept below 0x80 so every byte is ASCII. */
    static String bmp(String color) {
        int rgb = Integer.parseInt(color.substring(1), 16);
        int[] bytes = {
            'B', 'M', 58, 0, 0, 0, 0, 0, 0, 0, 54, 0, 0, 0,
            40, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 24, 0, 0, 0, 0, 0, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            (rgb & 0xFF) >> 1, ((rgb >> 8) & 0xFF) >> 1, ((rgb >> 16) & 0xFF) >> 1, 0
        };
        StringBuilder out = new StringBuilder();
        for (int b : bytes) out.append((char) b);
        return out.toString();
    }

    static String enc(String value) {
        return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
    }

    static String esc(String value) {
        return value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
