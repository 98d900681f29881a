package mx.talrilix.server;

/** Equipment stand-in (issue 10): extenders and phones catalogue and their card page. */
final class Equipment {

    private Equipment() {
    }

    static void register(StandInServer s) {
    }
}
