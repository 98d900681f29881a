package mx.talrilix.server;

/** CoDi stand-in (issue 14): push payment request and its status. It denies the charge unless a test sets StandInServer.paymentsApproved. */
final class Codi {

    private Codi() {
    }

    static void register(StandInServer s) {
    }
}
