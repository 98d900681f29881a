package mx.talrilix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;

/**
 * Settings stand-in: profile photo (kept in the account's entry as "photo"), password change (the entry's
 * "password", which log-in then checks), legal texts and the TV guide, from the "settings" data.
 */
final class Settings {

    private Settings() {
    }

    static void register(StandInServer s) {
        // profile/setPhoto: keeps the Base64 picture with the account.
        s.on("POST", "/app-api/profile/setPhoto", r -> {
            JsonObject entry = Statements.signedIn(s, r);
            if (entry == null) return Statements.expired("011");
            String photo = r.field("photo");
            if (photo == null || photo.trim().isEmpty()) {
                return new StandInServer.Reply(200, StandInServer.wizz("020", "La foto está vacía", JsonNull.INSTANCE));
            }
            entry.addProperty("photo", photo);
            return new StandInServer.Reply(200, StandInServer.wizz("", "", new JsonPrimitive("Foto guardada")));
        });

        // profile/getPhoto: the account's picture, if one was sent.
        s.on("POST", "/app-api/profile/getPhoto", r -> {
            JsonObject entry = Statements.signedIn(s, r);
            if (entry == null) return Statements.expired("011");
            if (!entry.has("photo")) {
                return new StandInServer.Reply(200, StandInServer.wizz("021", "Sin foto de perfil", JsonNull.INSTANCE));
            }
            JsonObject photo = new JsonObject();
            photo.add("photo", entry.get("photo"));
            return new StandInServer.Reply(200, StandInServer.wizz("", "", photo));
        });

        // WizzWebService CHANGEPASSWORD: account/changePassword/{wizz|talrilix} with the contract and both passwords.
        s.on("POST", "/main-api/account/changePassword/*", r -> {
            JsonObject entry = s.entryByNumber(String.valueOf(r.field("noContrato")));
            String brand = entry == null ? null : ("wizzpm".equals(StandInServer.account(entry).get("origen").getAsString()) ? "wizz" : "talrilix");
            if (entry == null || !r.rest.equals(brand)) {
                return new StandInServer.Reply(404, StandInServer.error("104", "No encontramos tu contrato"));
            }
            if (!Access.matches(entry, r.field("oldPass"))) {
                return new StandInServer.Reply(400, StandInServer.error("106", "Tu contraseña actual no es correcta"));
            }
            String nueva = r.field("newPass");
            if (nueva == null || nueva.trim().length() < 6) {
                return new StandInServer.Reply(400, StandInServer.error("107", "La contraseña nueva debe tener al menos 6 caracteres"));
            }
            entry.addProperty("password", nueva);
            return new StandInServer.Reply(200, StandInServer.mobile("200", "Tu contraseña se cambió correctamente", JsonNull.INSTANCE));
        });

        // WizzWebService LEGALES: legales/{WIZZ|WIZZ PLUS}, the legal documents of that brand.
        s.on("GET", "/main-api/legales/*", r -> {
            JsonObject legales = s.data.getAsJsonObject("settings").getAsJsonObject("legales");
            if (!legales.has(r.rest)) {
                return new StandInServer.Reply(404, StandInServer.error("404", "No hay textos legales de " + r.rest));
            }
            return new StandInServer.Reply(200, StandInServer.mobile("200", "OK", legales.get(r.rest)));
        });

        // IzziWS "guide-tv" (form): the channels and their programmes that air within [start, start + hours).
        s.on("POST", "/main-api/guide-tv", r -> {
            JsonObject reply = new JsonObject();
            long start;
            int hours;
            try {
                start = Long.parseLong(r.field("start"));
                hours = Integer.parseInt(r.field("hours"));
            } catch (Exception e) {
                reply.addProperty("error", "Faltan la hora de inicio y las horas de la guía");
                return new StandInServer.Reply(200, reply);
            }
            long end = start + hours * 3600000L;
            JsonArray channels = new JsonArray();
            for (JsonElement c : s.data.getAsJsonObject("settings").getAsJsonArray("guide")) {
                JsonObject channel = c.getAsJsonObject();
                JsonObject out = new JsonObject();
                out.addProperty("number", channel.get("number").getAsString());
                out.addProperty("name", channel.get("name").getAsString());
                out.add("programs", airing(channel.getAsJsonArray("schedule"), start, end));
                channels.add(out);
            }
            reply.addProperty("error", "");
            reply.add("channels", channels);
            return new StandInServer.Reply(200, reply);
        });
    }

    /** The daily schedule ("HH:mm" -> title, each running until the next) laid over the days the window touches. */
    private static JsonArray airing(JsonArray schedule, long start, long end) {
        TreeMap<Integer, String> day = new TreeMap<>();
        for (JsonElement e : schedule) {
            String[] hm = e.getAsJsonObject().get("hora").getAsString().split(":");
            day.put(Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]), e.getAsJsonObject().get("title").getAsString());
        }
        JsonArray programs = new JsonArray();
        Calendar midnight = Calendar.getInstance();
        midnight.setTimeInMillis(start);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        midnight.add(Calendar.DAY_OF_MONTH, -1);
        while (midnight.getTimeInMillis() < end) {
            Calendar next = (Calendar) midnight.clone();
            next.add(Calendar.DAY_OF_MONTH, 1);
            for (Map.Entry<Integer, String> p : day.entrySet()) {
                long from = midnight.getTimeInMillis() + p.getKey() * 60000L;
                Integer following = day.higherKey(p.getKey());
                long to = following != null ? midnight.getTimeInMillis() + following * 60000L : next.getTimeInMillis() + day.firstKey() * 60000L;
                if (to > start && from < end) {
                    JsonObject program = new JsonObject();
                    program.addProperty("title", p.getValue());
                    program.addProperty("start", from);
                    program.addProperty("end", to);
                    programs.add(program);
                }
            }
            midnight = next;
        }
        return programs;
    }
}
