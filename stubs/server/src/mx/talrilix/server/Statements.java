package mx.talrilix.server;

/** Statements stand-in (issue 6): account statement, payment history, e-mailed statement and branches. */
final class Statements {

    private Statements() {
    }

    static void register(StandInServer s) {
    }
}
