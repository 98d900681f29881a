package mx.talrilix.server;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.Base64;

import javax.imageio.ImageIO;

/**
 * Wi-Fi and help stand-in: Wi-Fi names, passwords and switch, QR, modem restart and chat. The Wi-Fi state is
 * the account's "dexter" block (wifiName, wifiPass, wifiStatus; a 5 GHz network only where it has wifiName5 and
 * wifiPass5), changed in place so that WIFIINFO answers the new values.
 */
final class WifiHelp {

    static final int MIN_LENGTH = 4;

    private WifiHelp() {
    }

    static void register(StandInServer s) {
        // WizzWebService UPDATE_MODEM: {numeroCuenta, banda "2.4"|"5.0", value, comando 1 name, 2 password, 3 on/off, 5 restart}.
        s.on("POST", "/main-api/wifi/updateModem", r -> {
            JsonObject entry = s.entryByNumber(String.valueOf(r.field("numeroCuenta")));
            JsonObject dexter = entry == null ? null : StandInServer.account(entry).getAsJsonObject("dexter");
            if (dexter == null || !dexter.get("displayWifiInfo").getAsBoolean()) {
                return new StandInServer.Reply(404, StandInServer.error("404", "Tu cuenta no tiene un módem con WiFi"));
            }
            String value = r.field("value") == null ? "" : r.field("value");
            String suffix = "5.0".equals(r.field("banda")) ? "5" : "";
            if (!suffix.isEmpty() && !dexter.has("wifiName5")) {
                return new StandInServer.Reply(404, StandInServer.error("404", "Tu módem no tiene red de 5 GHz"));
            }
            switch (String.valueOf(r.field("comando"))) {
                case "1":
                    if (value.length() < MIN_LENGTH) return tooShort("nombre");
                    dexter.addProperty("wifiName" + suffix, value);
                    return ok("El nombre de tu red ahora es " + value);
                case "2":
                    if (value.length() < MIN_LENGTH) return tooShort("contraseña");
                    dexter.addProperty("wifiPass" + suffix, value);
                    return ok("La contraseña de tu red se cambió");
                case "3":
                    if (!value.equals("1") && !value.equals("0")) {
                        return new StandInServer.Reply(400, StandInServer.error("400", "Valor no válido para encender o apagar la red"));
                    }
                    dexter.addProperty("wifiStatus", value.equals("1"));
                    return ok(value.equals("1") ? "Tu red está encendida" : "Tu red está apagada");
                case "5":
                    return ok("Tu módem " + dexter.get("model").getAsString() + " se está reiniciando, espera unos minutos");
                default:
                    return new StandInServer.Reply(400, StandInServer.error("400", "Comando no válido"));
            }
        });

        // WizzWebService QR_WIFI: {ssid, password} -> {qrWifi: Base64 PNG} of the network with that name, as the modem has it.
        s.on("POST", "/main-api/wifi/qr", r -> {
            String ssid = r.field("ssid");
            for (com.google.gson.JsonElement a : s.accounts()) {
                JsonObject dexter = StandInServer.account(a.getAsJsonObject()).getAsJsonObject("dexter");
                if (dexter == null || ssid == null || ssid.isEmpty()) continue;
                for (String suffix : new String[] {"", "5"}) {
                    if (dexter.has("wifiName" + suffix) && dexter.get("wifiName" + suffix).getAsString().equals(ssid)) {
                        JsonObject qr = new JsonObject();
                        qr.addProperty("qrWifi", qrPng("WIFI:T:WPA;S:" + escape(ssid) + ";P:" + escape(dexter.get("wifiPass" + suffix).getAsString()) + ";;"));
                        return new StandInServer.Reply(200, StandInServer.mobile("200", "OK", qr));
                    }
                }
            }
            return new StandInServer.Reply(404, StandInServer.error("404", "No encontramos la red " + ssid));
        });

        // TalriLixApiService.updateCm: a command for the cable modem of the account, with the user's credentials.
        s.on("POST", "/app-api/wifi-manager/updateCm", r -> {
            JsonObject entry = s.entryByNumber(String.valueOf(r.field("account")));
            if (entry == null || entry.get("user").isJsonNull() || !entry.get("user").getAsString().equalsIgnoreCase(String.valueOf(r.field("user")))
                    || !Access.matches(entry, r.field("secret"))) {
                return new StandInServer.Reply(200, StandInServer.wizz("001", "Usuario o contraseña incorrectos", JsonNull.INSTANCE));
            }
            JsonObject dexter = StandInServer.account(entry).getAsJsonObject("dexter");
            if (dexter == null || !dexter.get("cmaddrs").getAsString().equalsIgnoreCase(String.valueOf(r.field("mac")))) {
                return new StandInServer.Reply(200, StandInServer.wizz("020", "El equipo no pertenece a la cuenta", JsonNull.INSTANCE));
            }
            if (!"4".equals(r.field("action"))) {
                return new StandInServer.Reply(200, StandInServer.wizz("021", "Acción no válida", JsonNull.INSTANCE));
            }
            return new StandInServer.Reply(200, StandInServer.wizz("", "", new JsonPrimitive("Reinicio enviado al equipo " + dexter.get("cmaddrs").getAsString())));
        });

        // TalriLixApiService.callS1: the support chat's URL for the account (its contract and e-mail must match).
        s.on("POST", "/app-api/callS1", r -> {
            JsonObject entry = s.entryByNumber(String.valueOf(r.field("contrato")));
            if (entry == null || entry.get("user").isJsonNull() || !entry.get("user").getAsString().equalsIgnoreCase(String.valueOf(r.field("correo")))) {
                return new StandInServer.Reply(200, StandInServer.wizz("030", "No encontramos tu cuenta", JsonNull.INSTANCE));
            }
            JsonObject chat = new JsonObject();
            chat.addProperty("urlChat", s.url() + "/chat/s1?contrato=" + enc(r.field("contrato")) + "&nombre=" + enc(r.field("nombre"))
                    + "&asunto=" + enc(r.field("asunto")) + "&canal=" + enc(r.field("canal")));
            return new StandInServer.Reply(200, StandInServer.wizz("", "", chat));
        });

        // The chat page that urlChat names, with a link to the help pages.
        s.on("GET", "/chat/s1", r -> new StandInServer.Reply(200, "<html><body><h1>Chat de soporte</h1><p>Hola "
                + html(r.field("nombre")) + ", contrato " + html(r.field("contrato")) + ". Un asesor te atenderá en un momento.</p>"
                + "<a href=\"" + s.url() + "/chat/guia\">Guía de ayuda</a></body></html>", "text/html; charset=utf-8"));
        s.on("GET", "/chat/guia", r -> new StandInServer.Reply(200, "<html><body><h1>Guía de ayuda</h1><p>Reinicia tu módem desde la app.</p></body></html>", "text/html; charset=utf-8"));
    }

    private static StandInServer.Reply ok(String message) {
        return new StandInServer.Reply(200, StandInServer.mobile("200", message, JsonNull.INSTANCE));
    }

    private static StandInServer.Reply tooShort(String what) {
        return new StandInServer.Reply(400, StandInServer.error("400", "El " + what + " debe tener al menos " + MIN_LENGTH + " caracteres"));
    }

    /** The special characters of a WIFI: QR field are escaped with a backslash. */
    private static String escape(String text) {
        return text.replaceAll("([\\\\;,:\"])", "\\\\$1");
    }

    private static String qrPng(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 256, 256);
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return Base64.getEncoder().encodeToString(png.toByteArray());
    }

    private static String enc(String text) throws Exception {
        return URLEncoder.encode(text == null ? "" : text, "UTF-8");
    }

    private static String html(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
