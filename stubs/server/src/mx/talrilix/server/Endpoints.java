package mx.talrilix.server;

/** The stand-in server's endpoints, grouped by the app's jobs. */
final class Endpoints {

    private Endpoints() {
    }

    static void register(StandInServer server) {
    }
}
