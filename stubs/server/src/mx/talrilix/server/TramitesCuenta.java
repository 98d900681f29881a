package mx.talrilix.server;

/** Trámites stand-in, part 2 (issue 13): RFC, aclaración de saldo, visita técnica and cambio de domicilio. */
final class TramitesCuenta {

    private TramitesCuenta() {
    }

    static void register(StandInServer s) {
    }
}
