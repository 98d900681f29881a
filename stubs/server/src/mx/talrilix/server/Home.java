package mx.talrilix.server;

/** Home stand-in (issue 4): dashboard, refresh, technician tracking, hotspot configurations and hotspot list. */
final class Home {

    private Home() {
    }

    static void register(StandInServer s) {
    }
}
