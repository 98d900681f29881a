package mx.talrilix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

/**
 * Home stand-in: dashboard, refresh, technician tracking, hotspot configurations and hotspot list. Reads the
 * account (its "dexter" Wi-Fi block, balance and dates), the "streaming" block for ViX/Edye, and the data's "home"
 * block: "movil" (accounts with a mobile line), "tecnico" (each account's technician visit), "hotspotConfigurations"
 * and "hotspots". The profile photo, INFO_ACCOUNT, INFO_NETFLIX and DISNEY_STATUS are answered by Settings,
 * TramitesCuenta and Streaming.
 */
final class Home {

    private Home() {
    }

    static void register(StandInServer s) {
        s.on("POST", "/mobile/isIzziMovil", r -> isIzziMovil(s, r));
        // WizzWebService WIFIINFO (no token): {numeroCuenta} -> the modem and its networks, from the account's "dexter"
        // block (which WifiHelp changes); 404 when the account has no modem with Wi-Fi.
        s.on("POST", "/main-api/wifi/info", r -> {
            JsonObject entry = s.entryByNumber(String.valueOf(r.field("numeroCuenta")));
            JsonObject dexter = entry == null ? null : StandInServer.account(entry).getAsJsonObject("dexter");
            if (dexter == null || !dexter.get("displayWifiInfo").getAsBoolean()) {
                return new StandInServer.Reply(404, StandInServer.error("404", "Tu cuenta no tiene un módem con WiFi"));
            }
            boolean on = dexter.get("wifiStatus").getAsBoolean();
            JsonArray wireless = new JsonArray();
            wireless.add(network("2.4", on, dexter, ""));
            if (dexter.has("wifiName5")) wireless.add(network("5.0", on, dexter, "5"));
            JsonObject modem = new JsonObject();
            modem.addProperty("mac", dexter.get("cmaddrs").getAsString());
            modem.addProperty("model", dexter.get("model").getAsString());
            JsonObject o = new JsonObject();
            o.add("modem", modem);
            o.add("wireless", wireless);
            o.addProperty("wifiStatus", on);
            o.addProperty("displayWifiInfo", true);
            o.addProperty("offLine", dexter.get("routerOffline").getAsBoolean());
            return new StandInServer.Reply(200, StandInServer.mobile("200", "OK", o));
        });

        // WizzWebService VIX_STATUS: vix/status/{wizz|talrilix} (the account's brand) -> ViX and Edye state from the
        // "streaming" block: Edye not yet activated is an empty id with its activation URL.
        s.on("GET", "/main-api/vix/status/*", r -> {
            JsonObject entry = s.session(r);
            if (entry == null) return StandInServer.expired();
            if (!r.rest.equals(brand(entry))) return notFound();
            JsonObject products = s.data.getAsJsonObject("streaming").getAsJsonObject(number(entry));
            String vix = products == null ? "NONE" : products.get("VIX").getAsString();
            String edye = products == null ? "NONE" : products.get("EDYE").getAsString();
            JsonObject o = new JsonObject();
            o.addProperty("vixStatus", vix);
            o.addProperty("edyeId", edye.equals("ACTIVE") ? "EDYE-" + number(entry) : "");
            o.addProperty("edyeURL", edye.equals("PENDING") ? s.url() + "/streaming/activar/EDYE?cuenta=" + number(entry) : "");
            return new StandInServer.Reply(200, StandInServer.mobile("200", "OK", o));
        });

        // WizzWebService SIGUE_TECNICO (xx-izzi-A-token): {rpt} -> 200 on the way (tracking URL, car, plates),
        // 201 no visit, 202 visit scheduled, 203 technician arrived.
        s.on("POST", "/tecnico/sigueTecnico", r -> {
            JsonObject entry = s.session(r);
            if (entry == null) return StandInServer.expired();
            JsonObject account = StandInServer.account(entry);
            if (!account.get("rpt").getAsString().equals(r.field("rpt"))) {
                return new StandInServer.Reply(400, StandInServer.error("400", "La región no corresponde a tu cuenta"));
            }
            JsonObject visita = home(s, "tecnico").getAsJsonObject(number(entry));
            String estado = visita == null ? "" : visita.get("estado").getAsString();
            switch (estado) {
                case "EN_CAMINO": {
                    JsonObject location = new JsonObject();
                    location.addProperty("urlTacking", s.url() + "/tecnico/mapa?orden=" + visita.get("orden").getAsString());
                    JsonObject details = new JsonObject();
                    details.addProperty("coche", visita.get("coche").getAsString());
                    details.addProperty("placas", visita.get("placas").getAsString());
                    JsonObject o = new JsonObject();
                    o.add("resourceLocation", location);
                    o.add("resourceDetails", details);
                    return new StandInServer.Reply(200, StandInServer.mobile("200", visita.get("tecnico").getAsString()
                            + " va en camino, llega aproximadamente a las " + visita.get("llegada").getAsString() + ".", o));
                }
                case "PROGRAMADA":
                    return new StandInServer.Reply(200, StandInServer.mobile("202", "Tu visita técnica está programada para el "
                            + visita.get("fecha").getAsString() + " de " + visita.get("horario").getAsString() + ".", JsonNull.INSTANCE));
                case "EN_DOMICILIO":
                    return new StandInServer.Reply(200, StandInServer.mobile("203", "Tu técnico ya está en tu domicilio.", JsonNull.INSTANCE));
                default:
                    return new StandInServer.Reply(200, StandInServer.mobile("201", "No tienes visitas técnicas programadas.", JsonNull.INSTANCE));
            }
        });

        // The tracking page that SigueTecnicoWebView opens.
        s.on("GET", "/tecnico/mapa", r -> {
            for (java.util.Map.Entry<String, JsonElement> e : home(s, "tecnico").entrySet()) {
                JsonObject visita = e.getValue().getAsJsonObject();
                if (visita.get("orden").getAsString().equals(r.field("orden")) && visita.has("coche")) {
                    return new StandInServer.Reply(200, "<html><body><h1>Tu técnico va en camino</h1><p>" + visita.get("coche").getAsString()
                            + ", placas " + visita.get("placas").getAsString() + "</p></body></html>", "text/html; charset=utf-8");
                }
            }
            return new StandInServer.Reply(404, "<html><body><p>No encontramos la orden</p></body></html>", "text/html; charset=utf-8");
        });

        // TalriLixApiService.refreshUserAccount: {usuario, account} -> the account's current balance and dates.
        s.on("POST", "/app-api/account/refresh", r -> {
            JsonObject entry = s.entryByNumber(String.valueOf(r.field("account")));
            if (entry == null || entry.get("user").isJsonNull() || !entry.get("user").getAsString().equalsIgnoreCase(String.valueOf(r.field("usuario")))) {
                return new StandInServer.Reply(200, StandInServer.wizz("002", "No encontramos la cuenta", JsonNull.INSTANCE));
            }
            JsonObject account = StandInServer.account(entry);
            JsonObject o = new JsonObject();
            for (String key : new String[] {"cvLastBalance", "fechaLimite", "fechaFactura", "fechaVencimiento", "fechaUltimoPago"}) {
                o.add(key, account.get(key));
            }
            return new StandInServer.Reply(200, StandInServer.wizz("", "", o));
        });

        // WizzWebService HOTSPOT_CONFIGURATION / HOTSPOT_CONFIGURATION_2: the secure Wi-Fi profiles for the signed-in
        // user, whose e-mail, password and account the body repeats; the mobile one only for accounts with a line.
        s.on("POST", "/main-api/hotspot/configuration", r -> configurations(s, r, "internet"));
        s.on("POST", "/mobile/hotspot/configuration", r -> configurations(s, r, "movil"));

        // HostpostMapActivity: the public hotspots (the app measures the distances).
        s.on("GET", "/main-api/hotspot/list", r -> {
            if (s.session(r) == null) return StandInServer.expired();
            JsonObject o = new JsonObject();
            o.add("hotspot", s.data.getAsJsonObject("home").get("hotspots"));
            return new StandInServer.Reply(200, StandInServer.mobile("200", "OK", o));
        });
    }

    /**
     * WizzWebService ISIZZIMOVIL (no token): {numeroCuenta} -> the mobile line, or 409 when the account has none.
     */
    static StandInServer.Reply isIzziMovil(StandInServer s, StandInServer.Request r) {
        JsonObject entry = s.entryByNumber(String.valueOf(r.field("numeroCuenta")));
        if (entry == null) return notFound();
        JsonObject movil = home(s, "movil").getAsJsonObject(number(entry));
        if (movil == null) {
            return new StandInServer.Reply(409, StandInServer.error("409", "Tu cuenta no tiene línea móvil"));
        }
        JsonObject o = new JsonObject();
        o.addProperty("valid", true);
        o.addProperty("status", movil.get("status").getAsString());
        o.addProperty("numeroCuenta", number(entry));
        o.add("phones", movil.get("phones"));
        return new StandInServer.Reply(200, StandInServer.mobile("200", "OK", o));
    }

    private static StandInServer.Reply configurations(StandInServer s, StandInServer.Request r, String kind) {
        JsonObject entry = s.session(r);
        if (entry == null) return StandInServer.expired();
        if (!entry.get("user").getAsString().equalsIgnoreCase(String.valueOf(r.field("userName")))
                || !Access.matches(entry, r.field("password")) || !number(entry).equals(r.field("numeroCuenta"))) {
            return new StandInServer.Reply(403, StandInServer.error("403", "Los datos no corresponden a tu sesión"));
        }
        if (kind.equals("movil") && !home(s, "movil").has(number(entry))) {
            return new StandInServer.Reply(409, StandInServer.error("409", "Tu cuenta no tiene línea móvil"));
        }
        JsonObject o = new JsonObject();
        o.add("configurations", s.data.getAsJsonObject("home").getAsJsonObject("hotspotConfigurations").get(kind));
        return new StandInServer.Reply(200, StandInServer.mobile("200", "OK", o));
    }

    private static JsonObject network(String kind, boolean on, JsonObject dexter, String suffix) {
        JsonObject w = new JsonObject();
        w.addProperty("kindWireless", kind);
        w.addProperty("wirelessStatus", on ? "ENABLED" : "DISABLED");
        w.addProperty("wifiName", dexter.get("wifiName" + suffix).getAsString());
        w.addProperty("wifiPass", dexter.get("wifiPass" + suffix).getAsString());
        w.addProperty("wifiPeers", dexter.has("wifiPeers" + suffix) ? dexter.get("wifiPeers" + suffix).getAsInt() : 0);
        return w;
    }

    private static JsonObject home(StandInServer s, String key) {
        return s.data.getAsJsonObject("home").getAsJsonObject(key);
    }

    private static String number(JsonObject entry) {
        return StandInServer.account(entry).get("cvNumberAccount").getAsString();
    }

    private static String brand(JsonObject entry) {
        return "wizzpm".equals(StandInServer.account(entry).get("origen").getAsString()) ? "wizz" : "talrilix";
    }

    private static StandInServer.Reply notFound() {
        return new StandInServer.Reply(404, StandInServer.error("404", "No encontramos tu cuenta"));
    }
}
