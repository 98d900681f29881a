package mx.talrilix.server;

/** Settings stand-in (issue 8): profile photo, password change, legal texts and the TV guide. */
final class Settings {

    private Settings() {
    }

    static void register(StandInServer s) {
    }
}
