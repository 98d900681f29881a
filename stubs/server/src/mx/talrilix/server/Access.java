package mx.talrilix.server;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/** Sign-in stand-in: OAuth log-in, authenticate/, registration and password recovery, computed from the accounts. */
final class Access {

    private Access() {
    }

    static void register(StandInServer s) {
        // WizzWebService.login: an OAuth password grant.
        s.on("POST", "/oauth/token", r -> {
            JsonObject entry = s.entryByUser(r.field("username"));
            // An unknown user and a wrong password both give the same 401 invalid_grant, so the
            // reply never tells which check failed.
            if (entry == null || !matches(entry, r.field("password"))) {
                JsonObject error = new JsonObject();
                error.addProperty("error", "invalid_grant");
                error.addProperty("error_description", "Las credenciales no coinciden");
                return new StandInServer.Reply(401, error);
            }
            JsonObject token = new JsonObject();
            // Access and refresh tokens are two separate newSession calls for the same entry.
            token.addProperty("access_token", s.newSession(entry));
            token.addProperty("refresh_token", s.newSession(entry));
            token.addProperty("token_type", "bearer");
            token.addProperty("expires_in", 3600);
            return new StandInServer.Reply(200, token);
        });

        // TalriLixApiService.authenticateUser: the account of a user and password.
        s.on("POST", "/app-api/authenticate/", r -> {
            JsonObject entry = s.entryByUser(r.field("user"));
            // Failures here still answer HTTP 200: the error is carried in the wizz code, 001 for
            // bad credentials and 010 for accounts flagged otherApp.
            if (entry == null || !matches(entry, r.field("secret"))) {
                return new StandInServer.Reply(200, StandInServer.wizz("001", "Usuario o contraseña incorrectos", JsonNull.INSTANCE));
            }
            // A missing otherApp flag counts as false.
            if (entry.has("otherApp") && entry.get("otherApp").getAsBoolean()) {
                return new StandInServer.Reply(200, StandInServer.wizz("010", "Tu cuenta se administra desde la otra app de la empresa", JsonNull.INSTANCE));
            }
            return new StandInServer.Reply(200, StandInServer.wizz("", "", StandInServer.account(entry)));
        });

        // TalriLixApiService.recoverPassword (legacy): resetPassword/ with the account number.
        s.on("POST", "/app-api/resetPassword/", r -> {
            // field returns a String, so a missing account field is looked up as the text "null".
            JsonObject entry = s.entryByNumber(String.valueOf(r.field("account")));
            // An entry whose user is JSON null exists but was never registered, so recovery treats
            // it as unknown.
            if (entry == null || entry.get("user").isJsonNull()) {
                return new StandInServer.Reply(200, StandInServer.wizz("002", "La cuenta no está registrada", JsonNull.INSTANCE));
            }
            return new StandInServer.Reply(200, StandInServer.wizz("", "", new JsonPrimitive("Enviamos tu contraseña a " + mask(entry.get("user").getAsString()))));
        });

        // WizzWebService REGISTRO: an account that exists and has no user yet gets this e-mail and password.
        s.on("POST", "/main-api/account/register", r -> {
            JsonObject entry = s.entryByNumber(String.valueOf(r.field("noContrato")));
            // Both the contract number and the postal code must match; a miss in either gives the
            // same 104.
            if (entry == null || !entry.get("cp").getAsString().equals(r.field("cp"))) {
                return new StandInServer.Reply(404, StandInServer.error("104", "No encontramos un contrato con ese número y código postal"));
            }
            // An already registered contract gets 103 before the e-mail is checked, so 105 only
            // arises for unregistered contracts.
            if (!entry.get("user").isJsonNull()) {
                return new StandInServer.Reply(409, StandInServer.error("103", "Este contrato ya está registrado. Recupera tu contraseña."));
            }
            if (s.entryByUser(r.field("email")) != null) {
                return new StandInServer.Reply(409, StandInServer.error("105", "Ese correo ya está en uso"));
            }
            // Writing into the shared entry makes later /oauth/token and authenticate/ calls
            // accept this e-mail and password.
            entry.addProperty("user", r.field("email"));
            entry.addProperty("password", r.field("password"));
            StandInServer.account(entry).addProperty("cvEmail", r.field("email"));
            return new StandInServer.Reply(200, StandInServer.mobile("200", "Tu cuenta quedó registrada, ya puedes iniciar sesión", JsonNull.INSTANCE));
        });

        // WizzWebService OLVIDEPASSWORD: instructions go to the registered e-mail of the contract.
        s.on("POST", "/main-api/account/forgotPassword", r -> {
            JsonObject entry = s.entryByNumber(String.valueOf(r.field("noContrato")));
            if (entry == null || entry.get("user").isJsonNull()) {
                return new StandInServer.Reply(404, StandInServer.error("104", "No encontramos una cuenta registrada con ese contrato"));
            }
            return new StandInServer.Reply(200, StandInServer.mobile("200", "Enviamos las instrucciones a " + mask(entry.get("user").getAsString()), JsonNull.INSTANCE));
        });
    }

    static boolean matches(JsonObject entry, String password) {
        // False for a null password, and for an entry whose stored password is JSON null, so
        // unregistered entries can never sign in.
        return password != null && !entry.get("password").isJsonNull() && entry.get("password").getAsString().equals(password);
    }

    /** a***@example.com */
    static String mask(String email) {
        int at = email.indexOf('@');
        return email.charAt(0) + "***" + email.substring(at);
    }
}
