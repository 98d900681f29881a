package mx.talrilix.server;

/** Streaming stand-in (issue 9): activation codes of the four products and the mobile-line portal. */
final class Streaming {

    private Streaming() {
    }

    static void register(StandInServer s) {
    }
}
