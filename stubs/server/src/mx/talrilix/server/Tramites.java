package mx.talrilix.server;

/** Trámites stand-in, part 1 (issue 12): open-case guard, portabilidad, queja and seguimiento. */
final class Tramites {

    private Tramites() {
    }

    static void register(StandInServer s) {
    }
}
