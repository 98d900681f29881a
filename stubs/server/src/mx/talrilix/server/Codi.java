package mx.talrilix.server;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * CoDi stand-in: push payment request and its status. It denies the charge unless a test sets
 * StandInServer.paymentsApproved. A request is "Cobro generado" at its first status check (the customer still has to
 * answer in their bank's app) and from the next check on "Cobro aprobado" or "Cobro denegado"; an approved one is
 * recorded as a payment (see Payments.approve).
 */
final class Codi {

    private Codi() {
    }

    /** Each CoDi request: its account, amount, how many status checks it had and its final message. */
    private static final class Cobro {
        String account;
        BigDecimal amount;
        int checks;
        String result;
    }

    static void register(StandInServer s) {
        Map<String, Cobro> cobros = new ConcurrentHashMap<>();

        // WizzWebService PUSHCODIPAGO: sends a charge request to the phone's bank app.
        s.on("POST", "/main-api/codi/push", r -> {
            JsonObject entry = s.entryByNumber(String.valueOf(r.field("cuenta")));
            if (entry == null || !Access.matches(entry, r.field("contrasena"))) {
                return new StandInServer.Reply(401, StandInServer.error("401", "No pudimos validar tu cuenta"));
            }
            String telefono = r.field("telefono") == null ? "" : r.field("telefono").replaceAll("\\D", "");
            if (telefono.length() != 10) {
                return new StandInServer.Reply(400, StandInServer.error("400", "Escribe un número celular de 10 dígitos"));
            }
            Cobro cobro = new Cobro();
            cobro.account = r.field("cuenta");
            try {
                cobro.amount = Payments.money(r.field("monto"));
            } catch (RuntimeException e) {
                return new StandInServer.Reply(400, StandInServer.error("400", "Monto inválido"));
            }
            String id = UUID.randomUUID().toString();
            cobros.put(id, cobro);
            JsonObject response = new JsonObject();
            response.addProperty("idRequest", id);
            return new StandInServer.Reply(200, StandInServer.mobile("200", "Solicitud de cobro enviada", response));
        });

        // WizzWebService CODI_ESTATUS: the state of a request.
        s.on("POST", "/main-api/codi/status", r -> {
            Cobro cobro = cobros.get(String.valueOf(r.field("idRequest")));
            if (cobro == null || !cobro.account.equals(r.field("numeroCuenta"))) {
                return new StandInServer.Reply(404, StandInServer.error("404", "No existe la solicitud de cobro"));
            }
            cobro.checks++;
            JsonObject response = new JsonObject();
            if (cobro.result == null && cobro.checks > 1) {
                if (StandInServer.paymentsApproved) {
                    Payments.approve(s, s.entryByNumber(cobro.account), cobro.amount, "CoDi");
                    cobro.result = "Cobro aprobado";
                } else {
                    cobro.result = "Cobro denegado";
                }
            }
            response.addProperty("message", cobro.result == null ? "Cobro generado" : cobro.result);
            response.addProperty("status", cobro.result == null ? "Autoriza el cobro en la app de tu banco" : cobro.result);
            return new StandInServer.Reply(200, StandInServer.mobile("200", "OK", response));
        });
    }
}
