package mx.talrilix.server;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Streaming and mobile-line stand-in: the activation codes of Disney+, ViX, Edye and Netflix, and the mobile
 * line's portal page with the script the app injects into it. Each account's products are in the data's "streaming"
 * block ("PENDING" = contracted and not yet activated, "ACTIVE", "NONE"); a code is made for each send and kept until
 * it is validated; a validated code gives the partner's activation URL, which names product and account, and the
 * product becomes ACTIVE.
 */
public final class Streaming {

    private static final SecureRandom RANDOM = new SecureRandom();
    /** Codes sent, per server: "account/PRODUCT" -> code; "account/NETFLIX_OK" once Netflix's code was validated. */
    private static final Map<StandInServer, Map<String, String>> CODES = new java.util.WeakHashMap<>();

    private Streaming() {
    }

    /** The last code sent by SMS for that account and product (DISNEY, VIX, EDYE, NETFLIX), or null: what the customer's phone shows. */
    public static synchronized String codeSent(StandInServer s, String account, String product) {
        return codes(s).get(account + "/" + product);
    }

    private static synchronized Map<String, String> codes(StandInServer s) {
        return CODES.computeIfAbsent(s, k -> new HashMap<>());
    }

    static void register(StandInServer s) {
        // Status: a contracted product not yet activated answers 200 (the home screen shows its row), anything else 404.
        s.on("POST", "/cable-api/dpService/status", r -> status(s, r, "DISNEY"));
        s.on("POST", "/cable-api/nfService/getInfoAccount", r -> status(s, r, "NETFLIX"));
        s.on("POST", "/izzi/adp/producto/dpuservices/serv/status", r -> {
            JsonObject entry = s.session(r);
            if (entry == null) return StandInServer.expired();
            JsonObject products = products(s, entry);
            JsonObject status = new JsonObject();
            status.addProperty("vixStatus", products.get("VIX").getAsString());
            status.addProperty("edyeStatus", products.get("EDYE").getAsString());
            return new StandInServer.Reply(200, StandInServer.mobile("200", "OK", status));
        });

        s.on("POST", "/cable-api/dpService/send-activation-sms", r -> send(s, r, product(r.field("product"))));
        s.on("POST", "/izzi/adp/producto/dpuservices/serv/sendCodeActivationSMS", r -> send(s, r, product(r.field("product"))));
        s.on("POST", "/cable-api/nfService/sendSMS", r -> send(s, r, "NETFLIX"));
        s.on("POST", "/cable-api/nfService/resendSMS", r -> send(s, r, "NETFLIX"));

        s.on("POST", "/cable-api/dpService/url-activacion", r -> validate(s, r, product(r.field("product")), r.field("smsCode")));
        s.on("POST", "/izzi/adp/producto/dpuservices/serv/urlActivation", r -> validate(s, r, product(r.field("product")), r.field("smsCode")));
        // Netflix: the code comes in a "token" header; the URL is asked for afterwards with netflix/getToken.
        s.on("POST", "/cable-api/nfService/validateSMS", r -> validate(s, r, "NETFLIX", r.header("token")));
        s.on("POST", "/cable-api/netflix/getToken", r -> {
            JsonObject entry = s.session(r);
            if (entry == null) return StandInServer.expired();
            String account = number(entry);
            synchronized (Streaming.class) {
                if (codes(s).remove(account + "/NETFLIX_OK") == null) {
                    return new StandInServer.Reply(409, StandInServer.error("409", "Primero valida el código que te enviamos"));
                }
            }
            products(s, entry).addProperty("NETFLIX", "ACTIVE");
            return new StandInServer.Reply(200, StandInServer.mobile("200", "OK", new JsonPrimitive(activationUrl(s, "NETFLIX", account))));
        });

        // The partner's activation page that the browser opens.
        s.on("GET", "/streaming/activar/*", r -> new StandInServer.Reply(200, "<html><body><h1>Activa " + NAMES.getOrDefault(r.rest, r.rest)
                + "</h1><p>Cuenta " + escapeHtml(r.field("cuenta")) + "</p></body></html>", "text/html; charset=utf-8"));

        // WizzWebService WEBVIEWSCRIPT: the script that signs the account in on the mobile line's portal page.
        s.on("POST", "/mobile/webviewScript", r -> {
            JsonObject entry = s.entryByNumber(String.valueOf(r.field("numeroCuenta")));
            if (entry == null || entry.get("user").isJsonNull() || !entry.get("user").getAsString().equalsIgnoreCase(String.valueOf(r.field("correo")))) {
                return new StandInServer.Reply(404, StandInServer.error("404", "No encontramos tu cuenta"));
            }
            String script = "document.getElementById('correo').value='" + js(entry.get("user").getAsString()) + "';"
                    + "document.getElementById('cuenta').value='" + js(number(entry)) + "';"
                    + "document.getElementById('entrar').click();";
            return new StandInServer.Reply(200, StandInServer.mobile("200", "OK", new JsonPrimitive(script)));
        });

        // The mobile line's portal: the landing page with its sign-in form, and the page the form opens.
        s.on("GET", "/portal/userlanding", r -> new StandInServer.Reply(200, "<html><body><h1>Mi línea móvil</h1>"
                + "<form action=\"/portal/inicio\" method=\"get\"><input id=\"correo\" name=\"correo\"><input id=\"cuenta\" name=\"cuenta\">"
                + "<button id=\"entrar\" type=\"submit\">Entrar</button></form></body></html>", "text/html; charset=utf-8"));
        s.on("GET", "/portal/inicio", r -> {
            JsonObject entry = s.entryByNumber(String.valueOf(r.field("cuenta")));
            if (entry == null || entry.get("user").isJsonNull() || !entry.get("user").getAsString().equalsIgnoreCase(String.valueOf(r.field("correo")))) {
                return new StandInServer.Reply(401, "<html><body><p>No pudimos iniciar tu sesión</p></body></html>", "text/html; charset=utf-8");
            }
            return new StandInServer.Reply(200, "<html><body><h1>Hola " + escapeHtml(StandInServer.account(entry).get("nombreContacto").getAsString())
                    + "</h1><p>Tu línea: " + escapeHtml(StandInServer.account(entry).get("telefonoPrincipal").getAsString()) + "</p></body></html>", "text/html; charset=utf-8");
        });
    }

    private static final Map<String, String> NAMES = Map.of("DISNEY", "Disney+", "VIX", "ViX Premium", "EDYE", "Edye", "NETFLIX", "Netflix");

    private static StandInServer.Reply status(StandInServer s, StandInServer.Request r, String product) {
        JsonObject entry = s.session(r);
        if (entry == null) return StandInServer.expired();
        String status = products(s, entry).get(product).getAsString();
        if (!status.equals("PENDING")) {
            return new StandInServer.Reply(404, StandInServer.error("404", "No tienes " + NAMES.get(product) + " por activar"));
        }
        JsonObject info = new JsonObject();
        info.addProperty("product", NAMES.get(product));
        info.addProperty("status", status);
        return new StandInServer.Reply(200, StandInServer.mobile("200", "OK", info));
    }

    private static StandInServer.Reply send(StandInServer s, StandInServer.Request r, String product) {
        JsonObject entry = s.session(r);
        if (entry == null) return StandInServer.expired();
        if (product == null || !products(s, entry).get(product).getAsString().equals("PENDING")) {
            return new StandInServer.Reply(409, StandInServer.error("409", "Tu cuenta no tiene " + NAMES.getOrDefault(product, "ese producto") + " por activar"));
        }
        String phone = StandInServer.account(entry).get("telefonoPrincipal").getAsString();
        if (phone.length() < 4) {
            return new StandInServer.Reply(409, StandInServer.error("409", "Tu cuenta no tiene un teléfono para enviarte el código"));
        }
        synchronized (Streaming.class) {
            codes(s).put(number(entry) + "/" + product, String.format("%04d", RANDOM.nextInt(10000)));
        }
        String masked = "*** *** " + phone.substring(phone.length() - 4);
        return new StandInServer.Reply(200, StandInServer.mobile("200", "Te enviamos el código por SMS al " + masked, new JsonPrimitive(masked)));
    }

    private static StandInServer.Reply validate(StandInServer s, StandInServer.Request r, String product, String code) {
        JsonObject entry = s.session(r);
        if (entry == null) return StandInServer.expired();
        String account = number(entry);
        synchronized (Streaming.class) {
            String sent = product == null ? null : codes(s).get(account + "/" + product);
            if (sent == null) {
                return new StandInServer.Reply(409, StandInServer.error("409", "Solicita primero un código de activación"));
            }
            if (!sent.equals(code)) {
                return new StandInServer.Reply(400, StandInServer.error("400", "El código que ingresaste no es correcto"));
            }
            codes(s).remove(account + "/" + product);
            if (product.equals("NETFLIX")) {
                codes(s).put(account + "/NETFLIX_OK", "true");
                return new StandInServer.Reply(200, StandInServer.mobile("200", "Código correcto", JsonNull.INSTANCE));
            }
        }
        products(s, entry).addProperty(product, "ACTIVE");
        JsonObject url = new JsonObject();
        url.addProperty("authUrl", activationUrl(s, product, account));
        return new StandInServer.Reply(200, StandInServer.mobile("200", "Código correcto", url));
    }

    /** DISNEY, VIX or EDYE for the names the app sends ("DISNEY", "Disney+", "Combo+", "ViX+", "Edye"), else null. */
    private static String product(String name) {
        if (name == null) return null;
        switch (name) {
            case "DISNEY": case "Disney+": case "Combo+": return "DISNEY";
            case "ViX+": case "VIX": return "VIX";
            case "Edye": case "EDYE": return "EDYE";
            default: return null;
        }
    }

    private static String activationUrl(StandInServer s, String product, String account) {
        return s.url() + "/streaming/activar/" + product + "?cuenta=" + account + "&folio=" + UUID.randomUUID();
    }

    /** The account's products from the data's "streaming" block (NONE for an account it does not list). */
    private static JsonObject products(StandInServer s, JsonObject entry) {
        JsonObject all = s.data.getAsJsonObject("streaming");
        JsonObject products = all.getAsJsonObject(number(entry));
        if (products == null) {
            products = new JsonObject();
            for (String p : NAMES.keySet()) products.addProperty(p, "NONE");
            all.add(number(entry), products);
        }
        return products;
    }

    private static String number(JsonObject entry) {
        return StandInServer.account(entry).get("cvNumberAccount").getAsString();
    }

    private static String js(String text) {
        return text.replace("\\", "\\\\").replace("'", "\\'");
    }

    private static String escapeHtml(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
