package mx.talrilix.server;

/** Billing stand-in (issue 5): cards, bill payment, PayPal, partial payment and direct debit. It answers unpaid unless StandInServer.paymentsApproved is set by a test. */
final class Payments {

    private Payments() {
    }

    static void register(StandInServer s) {
    }
}
