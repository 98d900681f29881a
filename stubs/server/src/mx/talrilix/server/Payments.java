package mx.talrilix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Billing stand-in: cards, bill payment, PayPal, partial payment and direct debit. It answers unpaid unless
 * StandInServer.paymentsApproved is set by a test.
 *
 * Data: "payments" holds, per account number, the list of approved payments as getPaymentHistory/ lists them
 * ({month, year, fechaPago, importe, formaPago}); "payments"."cards" holds, per account number, the stored cards
 * ({token, operationType "CR" recurrent / "CU" single charge, expirationMonth, expirationYear, cardType 1 Visa,
 * 2 MasterCard, 3 Amex}), whether PayPal is set up as direct debit and whether a payment is still in transit (CAM).
 * An approved payment lowers the account's cvLastBalance and is added to that list.
 */
final class Payments {

    private Payments() {
    }

    private static final AtomicInteger SEQUENCE = new AtomicInteger(1000);
    static final String REFUSED = "Pago rechazado: el banco emisor no autorizó el cargo";

    static void register(StandInServer s) {
        // WebService.getWPP / getReference: the card page (WebPay Plus) for this account and amount.
        s.on("GET", "/service-api/tokens-management/tokens/mit/webpayplus/*", r -> {
            if (wallet(s, r.rest) == null) return notFound(r.rest);
            String amount = r.query.getOrDefault("amount", "1.00");
            JsonObject reply = new JsonObject();
            // The same call buys equipment (its months in the promotion header): that page is Equipment's.
            if (r.header("promotion") != null && Equipment.isAmount(amount)) {
                reply.addProperty("urlWebPayPlus", Equipment.cardPage(s, r.rest, amount, r.header("promotion")));
                return new StandInServer.Reply(200, reply);
            }
            reply.addProperty("urlWebPayPlus", s.url() + "/service-api/webpayplus/" + r.rest + "?amount=" + amount);
            return new StandInServer.Reply(200, reply);
        });

        // WebService.getTokens: the account's stored cards.
        s.on("GET", "/service-api/tokens-management/tokens/*", r -> {
            JsonObject wallet = wallet(s, r.rest);
            if (r.rest.contains("/") || wallet == null) return notFound(r.rest);
            JsonObject reply = new JsonObject();
            reply.add("tokens", wallet.getAsJsonArray("tokens").deepCopy());
            reply.addProperty("domiciliacionPaypal", wallet.get("domiciliacionPaypal").getAsBoolean());
            return new StandInServer.Reply(200, reply);
        });

        // WebService.deleteToken: the token comes in the body or, as Volley sends DELETE without one, the token header.
        s.on("DELETE", "/service-api/tokens-management/tokens/*", r -> {
            JsonObject wallet = wallet(s, r.rest);
            if (wallet == null) return notFound(r.rest);
            String token = r.field("token") != null ? r.field("token") : r.header("token");
            JsonObject card = card(wallet, token);
            if (card == null) return new StandInServer.Reply(404, StandInServer.error("404", "La tarjeta no existe"));
            if ("CR".equals(card.get("operationType").getAsString())) {
                return new StandInServer.Reply(409, StandInServer.error("409", "La tarjeta domiciliada no se puede eliminar"));
            }
            wallet.getAsJsonArray("tokens").remove(card);
            return new StandInServer.Reply(200, StandInServer.error("200", "Tarjeta eliminada"));
        });

        // WebService.uodateTarjetaDomiciliada: this card becomes the recurrent one, the others single-charge.
        s.on("PUT", "/service-api/tokens-management/tokens/*", r -> {
            String number = r.rest.endsWith("/recurrent") ? r.rest.substring(0, r.rest.length() - "/recurrent".length()) : null;
            JsonObject wallet = number == null ? null : wallet(s, number);
            if (wallet == null) return notFound(r.rest);
            JsonObject card = card(wallet, r.field("token"));
            if (card == null) return new StandInServer.Reply(404, StandInServer.error("404", "La tarjeta no existe"));
            for (JsonElement t : wallet.getAsJsonArray("tokens")) t.getAsJsonObject().addProperty("operationType", "CU");
            card.addProperty("operationType", "CR");
            wallet.addProperty("domiciliacionPaypal", false);
            return new StandInServer.Reply(200, StandInServer.error("200", "Tu tarjeta quedó domiciliada"));
        });

        // The card page itself: a plain HTML form for the card's number, expiry and type.
        s.on("GET", "/service-api/webpayplus/*", r -> {
            if (wallet(s, r.rest) == null) return notFound(r.rest);
            String amount = r.query.getOrDefault("amount", "1.00");
            boolean pays = money(amount).compareTo(BigDecimal.ONE) > 0;
            String html = "<!DOCTYPE html><html lang=\"es\"><head><meta charset=\"utf-8\"><title>Pago con tarjeta</title></head><body>"
                    + "<h1>" + (pays ? "Paga $" + amount + " con tu tarjeta" : "Agrega tu tarjeta") + "</h1>"
                    + "<form method=\"post\" action=\"/service-api/webpayplus/" + r.rest + "\">"
                    + "<input type=\"hidden\" name=\"amount\" value=\"" + amount + "\">"
                    + "<label>Número de tarjeta <input name=\"numero\" inputmode=\"numeric\" maxlength=\"16\"></label>"
                    + "<label>Mes <input name=\"mes\" maxlength=\"2\"></label>"
                    + "<label>Año <input name=\"anio\" maxlength=\"4\"></label>"
                    + "<label>Tipo <select name=\"tipo\"><option value=\"1\">VISA</option><option value=\"2\">MASTER CARD</option>"
                    + "<option value=\"3\">AMERICAN EXPRESS</option></select></label>"
                    + "<button type=\"submit\">" + (pays ? "Pagar" : "Guardar tarjeta") + "</button></form></body></html>";
            return new StandInServer.Reply(200, html, "text/html; charset=utf-8");
        });

        // The card page's form: stores the card and, when the page was for an amount over 1.00, charges it.
        s.on("POST", "/service-api/webpayplus/*", r -> {
            JsonObject entry = s.entryByNumber(r.rest);
            JsonObject wallet = wallet(s, r.rest);
            if (entry == null || wallet == null) return notFound(r.rest);
            String numero = r.field("numero") == null ? "" : r.field("numero").replaceAll("\\s", "");
            String mes = r.field("mes") == null ? "" : r.field("mes");
            String anio = r.field("anio") == null ? "" : r.field("anio");
            String tipo = r.field("tipo") == null ? "1" : r.field("tipo");
            if (!numero.matches("\\d{15,16}") || !mes.matches("0[1-9]|1[0-2]") || !anio.matches("\\d{4}")) {
                return page(400, "Revisa los datos de tu tarjeta");
            }
            JsonArray tokens = wallet.getAsJsonArray("tokens");
            if (tokens.size() >= 4) return page(409, "Ya tienes 4 tarjetas guardadas, borra alguna para agregar otra");
            JsonObject card = new JsonObject();
            card.addProperty("token", "TKN" + SEQUENCE.incrementAndGet() + numero.substring(numero.length() - 4));
            card.addProperty("operationType", "CU");
            card.addProperty("expirationMonth", mes);
            card.addProperty("expirationYear", anio);
            card.addProperty("cardType", tipo);
            tokens.add(card);
            BigDecimal amount = money(r.field("amount") == null ? "1.00" : r.field("amount"));
            if (amount.compareTo(BigDecimal.ONE) <= 0) return page(200, "Tu tarjeta quedó guardada");
            if (!StandInServer.paymentsApproved) return page(402, "Tu tarjeta quedó guardada. " + REFUSED);
            JsonObject ticket = approve(s, entry, amount, "Tarjeta \u2022\u2022\u2022\u2022 " + numero.substring(numero.length() - 4));
            return page(200, "Pago aprobado. Autorización " + ticket.get("paymentAuthorization").getAsString());
        });

        // WebService.postPayment: charges a stored card; refused unless a test approves payments.
        s.on("POST", "/service-api/payment-management/payment/*", r -> {
            JsonObject entry = s.entryByNumber(r.rest);
            JsonObject wallet = wallet(s, r.rest);
            if (entry == null || wallet == null) return notFound(r.rest);
            JsonObject card = card(wallet, r.field("token"));
            if (card == null) return new StandInServer.Reply(404, StandInServer.error("404", "La tarjeta no existe"));
            BigDecimal amount;
            try {
                amount = money(r.field("amount"));
            } catch (RuntimeException e) {
                return new StandInServer.Reply(400, StandInServer.error("400", "Monto inválido"));
            }
            if (amount.signum() <= 0) return new StandInServer.Reply(400, StandInServer.error("400", "Monto inválido"));
            if (!StandInServer.paymentsApproved) return new StandInServer.Reply(402, StandInServer.error("402", REFUSED));
            String token = card.get("token").getAsString();
            return new StandInServer.Reply(200, approve(s, entry, amount, "Tarjeta \u2022\u2022\u2022\u2022 " + token.substring(token.length() - 4)));
        });

        // WebService.postPayPalUrl: the PayPal page for the amount; amount 0 sets PayPal up as direct debit.
        s.on("POST", "/service-api/payment-management/paypal", r -> {
            String number = r.field("account");
            JsonObject wallet = wallet(s, number);
            if (wallet == null) return notFound(number);
            BigDecimal amount;
            try {
                amount = money(r.field("amount"));
            } catch (RuntimeException e) {
                return new StandInServer.Reply(400, StandInServer.error("400", "Monto inválido"));
            }
            JsonObject reply = new JsonObject();
            // The same call buys equipment (platform MOBILE_MC_EXTC / MOBILE_MC_EQTEL): that page is Equipment's.
            String platform = r.header("platform");
            if (platform != null && !"MOBILE_MC".equals(platform)) {
                reply.addProperty("result", s.url() + "/equipos/paypal?cuenta=" + Equipment.enc(number) + "&monto=" + Equipment.enc(r.field("amount"))
                        + "&plataforma=" + Equipment.enc(platform));
                return new StandInServer.Reply(200, reply);
            }
            reply.addProperty("result", s.url() + "/service-api/paypal/checkout?account=" + number + "&amount=" + amount.toPlainString()
                    + (amount.signum() == 0 ? "&recurrent=true" : ""));
            return new StandInServer.Reply(200, reply);
        });

        // The PayPal page the custom tab opens: a plain page; nothing is charged here.
        s.on("GET", "/service-api/paypal/checkout", r -> {
            boolean recurrent = "true".equals(r.field("recurrent"));
            return new StandInServer.Reply(200, "<!DOCTYPE html><html lang=\"es\"><head><meta charset=\"utf-8\"><title>PayPal</title></head><body><h1>"
                    + (recurrent ? "Domicilia tu pago con PayPal" : "Paga $" + r.field("amount") + " con PayPal")
                    + "</h1><p>Cuenta " + r.field("account") + "</p></body></html>", "text/html; charset=utf-8");
        });

        // WizzWebService PAGO_ANTICIPADO: partial (advance) payment is offered while the account owes something.
        s.on("GET", "/main-api/payment/pagoAnticipado/*", r -> {
            JsonObject entry = s.session(r);
            if (entry == null) return StandInServer.expired();
            JsonObject account = StandInServer.account(entry);
            String channel = "wizzpm".equals(account.get("origen").getAsString()) ? "WIZZPM" : "TALRILIX";
            if (!channel.equals(r.rest)) return new StandInServer.Reply(404, StandInServer.error("404", "Canal incorrecto"));
            if (money(account.get("cvLastBalance").getAsString()).signum() <= 0) {
                return new StandInServer.Reply(409, StandInServer.error("409", "Tu cuenta está al corriente"));
            }
            return new StandInServer.Reply(200, StandInServer.mobile("200", "Puedes pagar un monto distinto a tu saldo", new JsonPrimitive(true)));
        });

        // GeneralRequester.getStatusCam: whether a payment of the account is still in transit.
        s.on("GET", "/appMovil/payment-management/getCamStatus", r -> {
            JsonObject wallet = wallet(s, r.header("account"));
            if (wallet == null) return notFound(r.header("account"));
            JsonObject response = new JsonObject();
            response.addProperty("transito", wallet.get("pagoEnTransito").getAsBoolean());
            return new StandInServer.Reply(200, StandInServer.mobile("200", "OK", response));
        });

        // WebService.get5Megas: the direct-debit promo (5 extra megas) is offered while the account has no direct debit.
        s.on("GET", "/service-api/account/domiciliaPromo", r -> {
            JsonObject wallet = wallet(s, r.field("account"));
            if (wallet == null) return notFound(r.field("account"));
            JsonObject response = new JsonObject();
            response.addProperty("promoActiva", !domiciliado(wallet));
            return new StandInServer.Reply(200, StandInServer.mobile("200", "OK", response));
        });

        // TalriLixApiService.getTokens (legacy): requestToken/ lists the cards as the old gateway did.
        s.on("POST", "/app-api/requestToken/", r -> {
            JsonObject entry = legacyEntry(s, r);
            if (entry == null) return new StandInServer.Reply(200, StandInServer.wizz("011", "Tu sesión expiró, inicia sesión de nuevo", JsonNull.INSTANCE));
            JsonObject wallet = wallet(s, r.field("account"));
            JsonArray tokens = new JsonArray();
            for (JsonElement e : wallet.getAsJsonArray("tokens")) {
                JsonObject t = e.getAsJsonObject().deepCopy();
                String token = t.get("token").getAsString();
                t.addProperty("subscriptionId", token);
                t.addProperty("cardDigits", token.substring(token.length() - 4));
                t.addProperty("cardMonth", t.get("expirationMonth").getAsString());
                t.addProperty("cardYear", t.get("expirationYear").getAsString().substring(2));
                t.addProperty("cardType", "00" + t.get("cardType").getAsString());
                tokens.add(t);
            }
            JsonObject response = new JsonObject();
            response.add("tokens", tokens);
            response.addProperty("domiciliacionPaypal", wallet.get("domiciliacionPaypal").getAsBoolean());
            return new StandInServer.Reply(200, StandInServer.wizz("", "", response));
        });

        // TalriLixApiService.deleteToken (legacy): borrarTarjeta/.
        s.on("POST", "/app-api/borrarTarjeta/", r -> {
            JsonObject entry = legacyEntry(s, r);
            if (entry == null) return new StandInServer.Reply(200, StandInServer.wizz("011", "Tu sesión expiró, inicia sesión de nuevo", JsonNull.INSTANCE));
            JsonObject wallet = wallet(s, r.field("account"));
            JsonObject card = card(wallet, r.field("token"));
            if (card == null) return new StandInServer.Reply(200, StandInServer.wizz("404", "La tarjeta no existe", JsonNull.INSTANCE));
            wallet.getAsJsonArray("tokens").remove(card);
            return new StandInServer.Reply(200, StandInServer.wizz("", "", new JsonPrimitive("Tarjeta eliminada")));
        });

        // TalriLixApiService.payAccount (legacy): pay/ charges the whole balance to a card with its CVV.
        s.on("POST", "/app-api/pay/", r -> {
            JsonObject entry = legacyEntry(s, r);
            if (entry == null) return new StandInServer.Reply(200, StandInServer.wizz("011", "Tu sesión expiró, inicia sesión de nuevo", JsonNull.INSTANCE));
            JsonObject wallet = wallet(s, r.field("account"));
            JsonObject card = card(wallet, r.field("token"));
            if (card == null) return new StandInServer.Reply(200, StandInServer.wizz("404", "La tarjeta no existe", JsonNull.INSTANCE));
            String cvv = r.field("cvv") == null ? "" : r.field("cvv");
            if (!cvv.matches("3".equals(card.get("cardType").getAsString()) ? "\\d{4}" : "\\d{3}")) {
                return new StandInServer.Reply(200, StandInServer.wizz("400", "El código de seguridad no es válido", JsonNull.INSTANCE));
            }
            BigDecimal balance = money(StandInServer.account(entry).get("cvLastBalance").getAsString());
            if (balance.signum() <= 0) return new StandInServer.Reply(200, StandInServer.wizz("409", "Tu cuenta está al corriente", JsonNull.INSTANCE));
            if (!StandInServer.paymentsApproved) return new StandInServer.Reply(200, StandInServer.wizz("402", REFUSED, JsonNull.INSTANCE));
            String token = card.get("token").getAsString();
            JsonObject ticket = approve(s, entry, balance, "Tarjeta \u2022\u2022\u2022\u2022 " + token.substring(token.length() - 4));
            JsonObject response = new JsonObject();
            response.addProperty("auth", ticket.get("paymentAuthorization").getAsString());
            return new StandInServer.Reply(200, StandInServer.wizz("", "", response));
        });
    }

    /**
     * Records an approved payment: the account's balance goes down by the amount (not below 0) and the payment is
     * added to the account's list under "payments" (the billing month and year of fechaFactura). Returns the ticket.
     */
    static JsonObject approve(StandInServer s, JsonObject entry, BigDecimal amount, String formaPago) {
        JsonObject account = StandInServer.account(entry);
        String number = account.get("cvNumberAccount").getAsString();
        BigDecimal balance = money(account.get("cvLastBalance").getAsString()).subtract(amount).max(BigDecimal.ZERO);
        account.addProperty("cvLastBalance", balance.stripTrailingZeros().toPlainString());
        Date now = new Date();
        String[] factura = account.get("fechaFactura").getAsString().split("[/-]");
        JsonObject pago = new JsonObject();
        pago.addProperty("month", factura.length == 3 ? String.valueOf(Integer.parseInt(factura[1])) : new SimpleDateFormat("M").format(now));
        pago.addProperty("year", factura.length == 3 ? factura[2] : new SimpleDateFormat("yyyy").format(now));
        pago.addProperty("fechaPago", new SimpleDateFormat("dd/MM/yyyy").format(now));
        pago.addProperty("importe", amount.setScale(2, RoundingMode.HALF_UP).toPlainString());
        pago.addProperty("formaPago", formaPago);
        JsonObject payments = s.data.getAsJsonObject("payments");
        if (!payments.has(number)) payments.add(number, new JsonArray());
        payments.getAsJsonArray(number).add(pago);
        int n = SEQUENCE.incrementAndGet();
        JsonObject ticket = new JsonObject();
        ticket.addProperty("approvedDateTime", new SimpleDateFormat("dd/MM/yyyy HH:mm").format(now));
        ticket.addProperty("paymentAuthorization", String.format("%06d", (n * 7919) % 1000000));
        ticket.addProperty("paymentFolio", "F" + number + n);
        ticket.addProperty("paymentReference", "REF" + number + n);
        return ticket;
    }

    /** The stored cards of that account number, created empty for an account with none yet; null for no account. */
    static JsonObject wallet(StandInServer s, String number) {
        if (number == null || s.entryByNumber(number) == null) return null;
        JsonObject cards = s.data.getAsJsonObject("payments").getAsJsonObject("cards");
        if (!cards.has(number)) {
            JsonObject wallet = new JsonObject();
            wallet.addProperty("domiciliacionPaypal", false);
            wallet.addProperty("pagoEnTransito", false);
            wallet.add("tokens", new JsonArray());
            cards.add(number, wallet);
        }
        return cards.getAsJsonObject(number);
    }

    static JsonObject card(JsonObject wallet, String token) {
        for (JsonElement t : wallet.getAsJsonArray("tokens")) {
            if (t.getAsJsonObject().get("token").getAsString().equals(token)) return t.getAsJsonObject();
        }
        return null;
    }

    static boolean domiciliado(JsonObject wallet) {
        if (wallet.get("domiciliacionPaypal").getAsBoolean()) return true;
        for (JsonElement t : wallet.getAsJsonArray("tokens")) {
            if ("CR".equals(t.getAsJsonObject().get("operationType").getAsString())) return true;
        }
        return false;
    }

    /** The legacy calls carry the user and password with the account number. */
    private static JsonObject legacyEntry(StandInServer s, StandInServer.Request r) {
        JsonObject entry = s.entryByNumber(String.valueOf(r.field("account")));
        if (entry == null || entry.get("user").isJsonNull() || !entry.get("user").getAsString().equalsIgnoreCase(String.valueOf(r.field("user")))
                || !Access.matches(entry, r.field("secret"))) {
            return null;
        }
        return entry;
    }

    static BigDecimal money(String text) {
        return new BigDecimal(text.trim().replace("$", "").replace(",", ""));
    }

    private static StandInServer.Reply notFound(String number) {
        return new StandInServer.Reply(404, StandInServer.error("404", "No existe la cuenta " + number));
    }

    private static StandInServer.Reply page(int status, String message) {
        return new StandInServer.Reply(status, "<!DOCTYPE html><html lang=\"es\"><head><meta charset=\"utf-8\"><title>Pago con tarjeta</title></head><body><h1>"
                + message + "</h1></body></html>", "text/html; charset=utf-8");
    }
}
