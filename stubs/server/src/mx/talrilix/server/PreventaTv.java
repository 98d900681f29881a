package mx.talrilix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import mx.talrilix.util.AES;

/**
 * TV pre-sale stand-in, from the data key "preventaTv": stock and prices, pick-up points (cercotecs), each
 * account's pre-sale payments and orders; the payment links (getWPPTv2 / getReference on the /movil/ base, the fields
 * the app decrypts encrypted with the app's own util/AES), payment validation, purchase, order status and the
 * WhatsApp event. Payments stay unpaid unless StandInServer.paymentsApproved is set by a test.
 */
final class PreventaTv {

    private PreventaTv() {
    }

    static void register(StandInServer s) {
        JsonObject tv = s.data.getAsJsonObject("preventaTv");
        // Payment references handed out by the payment links: reference -> {account, amount, platform, ptvRef, paid}.
        Map<String, JsonObject> references = new HashMap<>();
        int[] counter = {0};

        // PREVENTA_PAYMENTS: the account's pre-sale payments.
        s.on("GET", "/main-api/preventaTv/pagos/*", r -> {
            JsonObject entry = s.session(r);
            if (entry == null) return StandInServer.expired();
            JsonObject out = new JsonObject();
            out.add("presalePayments", list(tv.getAsJsonObject("presalePayments"), Equipment.number(entry)));
            return ok(out);
        });

        // PREVENTA_TV: whether TVs are in stock, and the prices by payment form.
        s.on("GET", "/main-api/preventaTv/disponibilidad/*", r -> {
            if (s.session(r) == null) return StandInServer.expired();
            JsonObject out = tv.getAsJsonObject("prices").deepCopy();
            out.addProperty("hasInventory", tv.get("stock").getAsInt() > 0);
            return ok(out);
        });

        // SOLD_TVS: the TVs bought by the account, and whether the pre-sale is offered to it (stock left or TVs bought).
        s.on("GET", "/main-api/preventaTv/vendidas/*", r -> {
            JsonObject entry = s.session(r);
            if (entry == null) return StandInServer.expired();
            JsonArray sold = new JsonArray();
            JsonArray orders = list(tv.getAsJsonObject("orders"), Equipment.number(entry));
            for (JsonElement e : orders) {
                JsonObject item = new JsonObject();
                item.addProperty("date", e.getAsJsonObject().get("date").getAsString());
                item.addProperty("salesOrderId", e.getAsJsonObject().get("salesOrderId").getAsString());
                sold.add(item);
            }
            JsonObject out = new JsonObject();
            out.addProperty("tvSoldToAccount", tv.get("stock").getAsInt() > 0 || orders.size() > 0);
            out.add("tvSoldToaccount", sold);
            return ok(out);
        });

        // GET_CERCOTECS: the pick-up points.
        s.on("GET", "/main-api/preventaTv/cercotecs", r -> {
            if (s.session(r) == null) return StandInServer.expired();
            JsonObject out = new JsonObject();
            out.add("cercotecs", tv.getAsJsonArray("cercotecs"));
            return ok(out);
        });

        // WebService getWPPTv2 (platforms MOBILE_MC_CTV/VTV/LTV[n]) and getReference (MOBILE_MC_PTV): a new payment
        // reference and its card page. getWPPTv2's fields come encrypted, getReference's plain, as the app reads them.
        s.on("GET", "/movil/tokens-management/tokens/mit/webpayplus/*", r -> {
            String account = r.rest;
            String amount = r.query.get("amount");
            String platform = r.header("platform");
            if (s.entryByNumber(account) == null) return new StandInServer.Reply(404, StandInServer.error("404", "Cuenta desconocida"));
            if (!Equipment.isAmount(amount) || platform == null) {
                return new StandInServer.Reply(400, StandInServer.error("400", "Faltan el monto o la plataforma"));
            }
            String reference = "TV" + account + "-" + (++counter[0]);
            JsonObject payment = new JsonObject();
            payment.addProperty("account", account);
            payment.addProperty("amount", amount);
            payment.addProperty("platform", platform);
            payment.addProperty("ptvRef", r.header("ptv_ref") == null ? "" : r.header("ptv_ref"));
            payment.addProperty("paid", false);
            references.put(reference, payment);
            String url = s.url() + "/movil/pago?referencia=" + Equipment.enc(reference);
            String message = "Referencia " + reference + " por $" + amount;
            JsonObject out = new JsonObject();
            boolean plain = "MOBILE_MC_PTV".equals(platform);
            out.addProperty("urlWebPayPlus", plain ? url : AES.encrypt(url));
            out.addProperty("reference", plain ? reference : AES.encrypt(reference));
            out.addProperty("message", plain ? message : AES.encrypt(message));
            return new StandInServer.Reply(200, out);
        });

        // The card page of a TV payment; paying answers unpaid unless the switch is set.
        s.on("GET", "/movil/pago", r -> {
            JsonObject payment = references.get(r.query.get("referencia"));
            if (payment == null) return new StandInServer.Reply(404, "Referencia desconocida", "text/plain; charset=utf-8");
            return Equipment.page("Pago con tarjeta", "Referencia " + Equipment.esc(r.query.get("referencia")) + " · $"
                    + Equipment.esc(payment.get("amount").getAsString()), "/movil/pago");
        });
        s.on("POST", "/movil/pago", r -> Equipment.result());

        // VALIDATE_PAGO (gateway, xx-izzi-A-token): whether the payment of that reference was approved.
        s.on("POST", "/preventaTv/validaPago/*", r -> {
            JsonObject entry = s.session(r);
            if (entry == null) return StandInServer.expired();
            JsonObject payment = references.get(r.field("reference"));
            if (payment == null || !payment.get("account").getAsString().equals(Equipment.number(entry))) {
                return new StandInServer.Reply(404, StandInServer.error("404", "No encontramos esa referencia de pago"));
            }
            if (StandInServer.paymentsApproved) payment.addProperty("paid", true);
            JsonObject out = new JsonObject();
            out.addProperty("approved", payment.get("paid").getAsBoolean());
            return new StandInServer.Reply(200, StandInServer.mobile("200",
                    payment.get("paid").getAsBoolean() ? "Pago aprobado" : "El pago no se ha recibido", out));
        });

        // COMPRAR_TV: an order for a paid reference; it is then reported by CHECK_STATUS_ENVIO and SOLD_TVS.
        s.on("POST", "/main-api/preventaTv/comprar/*", r -> {
            JsonObject entry = s.session(r);
            if (entry == null) return StandInServer.expired();
            String account = Equipment.number(entry);
            JsonObject payment = references.get(r.field("refPago"));
            if (payment == null || !payment.get("account").getAsString().equals(account) || !payment.get("paid").getAsBoolean()) {
                return new StandInServer.Reply(409, StandInServer.error("409", "El pago de este pedido no ha sido aprobado"));
            }
            boolean pickUp = !"Domicilio".equals(r.field("tipoEntrega"));
            if (pickUp && cercotec(tv, r.field("almEntrega")) == null) {
                return new StandInServer.Reply(400, StandInServer.error("400", "Elige un almacén de entrega"));
            }
            if (payment.has("order")) {
                return new StandInServer.Reply(409, StandInServer.error("409", "Este pago ya tiene un pedido"));
            }
            String ptvRef = payment.get("ptvRef").getAsString();
            if (ptvRef.isEmpty()) {
                if (tv.get("stock").getAsInt() <= 0) return new StandInServer.Reply(409, StandInServer.error("409", "No hay televisores disponibles"));
                tv.addProperty("stock", tv.get("stock").getAsInt() - 1);
            } else {
                for (JsonElement e : list(tv.getAsJsonObject("presalePayments"), account)) {
                    if (ptvRef.equals(e.getAsJsonObject().get("referenceNumber").getAsString())) e.getAsJsonObject().addProperty("ttPreventaCheck", "Y");
                }
            }
            JsonObject order = new JsonObject();
            order.addProperty("referenceNumber", ptvRef.isEmpty() ? r.field("refPago") : ptvRef);
            order.addProperty("refPago", r.field("refPago"));
            order.addProperty("salesOrderId", "TV-" + (6000 + list(tv.getAsJsonObject("orders"), account).size() + counter[0]));
            order.addProperty("date", new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
            order.addProperty("estatus", "En Proceso");
            order.addProperty("tipoEntrega", pickUp ? "Almacén" : "Domicilio");
            order.addProperty("almEntrega", pickUp ? r.field("almEntrega") : "");
            order.addProperty("direccion", r.field("direccion"));
            order.addProperty("rfc", r.field("rfc"));
            order.addProperty("telefono", r.field("telefono"));
            list(tv.getAsJsonObject("orders"), account).add(order);
            payment.addProperty("order", order.get("salesOrderId").getAsString());
            JsonObject out = new JsonObject();
            out.addProperty("folio", order.get("salesOrderId").getAsString());
            return new StandInServer.Reply(200, StandInServer.mobile("200", "Tu compra quedó registrada", out));
        });

        // CHECK_STATUS_ENVIO: the status of the account's order with that reference (pre-sale or payment reference).
        s.on("POST", "/main-api/preventaTv/estatusEnvio/*", r -> {
            JsonObject entry = s.session(r);
            if (entry == null) return StandInServer.expired();
            String reference = r.field("referenciaPedido");
            for (JsonElement e : list(tv.getAsJsonObject("orders"), Equipment.number(entry))) {
                JsonObject order = e.getAsJsonObject();
                if (reference != null && (reference.equals(order.get("referenceNumber").getAsString())
                        || (order.has("refPago") && reference.equals(order.get("refPago").getAsString())))) {
                    return ok(status(tv, entry, order));
                }
            }
            return new StandInServer.Reply(404, StandInServer.error("404", "No encontramos un pedido con esa referencia"));
        });

        // EVENT_WHATSAPP: records the contact request; its message is the text the chat opens with.
        s.on("POST", "/main-api/eventos/whatsapp", r -> {
            JsonObject entry = s.entryByNumber(String.valueOf(r.field("contrato")));
            if (entry == null) return new StandInServer.Reply(404, StandInServer.error("404", "Contrato desconocido"));
            String message = "Hola, soy " + StandInServer.account(entry).get("cvNameAccount").getAsString() + ", contrato "
                    + r.field("contrato") + ". Necesito ayuda con la entrega de mi televisor.";
            return new StandInServer.Reply(200, StandInServer.mobile("200", message, new com.google.gson.JsonPrimitive("registrado")));
        });
    }

    static StandInServer.Reply ok(JsonElement response) {
        return new StandInServer.Reply(200, StandInServer.mobile("200", "OK", response));
    }

    /** The account's list under that key, created empty when missing. */
    static JsonArray list(JsonObject byAccount, String account) {
        if (!byAccount.has(account)) byAccount.add(account, new JsonArray());
        return byAccount.getAsJsonArray(account);
    }

    static JsonObject cercotec(JsonObject tv, String sapId) {
        for (JsonElement e : tv.getAsJsonArray("cercotecs")) {
            if (e.getAsJsonObject().get("sapId").getAsString().equals(sapId)) return e.getAsJsonObject();
        }
        return null;
    }

    static JsonObject status(JsonObject tv, JsonObject entry, JsonObject order) {
        JsonObject out = new JsonObject();
        out.addProperty("estatus", order.get("estatus").getAsString());
        out.addProperty("estatusOrden", order.get("estatus").getAsString());
        for (String key : new String[] {"guia", "transportista", "fechaEntrega"}) {
            if (order.has(key)) out.addProperty(key, order.get(key).getAsString());
        }
        JsonObject cercotec = cercotec(tv, order.get("almEntrega").getAsString());
        if (cercotec != null) {
            out.addProperty("almacen", cercotec.get("sapId").getAsString());
            out.addProperty("direccion", cercotec.get("address").getAsString());
            out.addProperty("horariosLV", cercotec.get("schedule_Mon_Fri").getAsString());
            out.addProperty("horariosSat", cercotec.get("schedule_Sat").getAsString());
            out.addProperty("latitud", cercotec.get("latitude").getAsString());
            out.addProperty("longitud", cercotec.get("longitude").getAsString());
        } else {
            out.addProperty("direccion", StandInServer.account(entry).get("cvMailAddres").getAsString());
        }
        return out;
    }
}
