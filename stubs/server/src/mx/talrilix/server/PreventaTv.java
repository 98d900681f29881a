package mx.talrilix.server;

/** TV pre-sale stand-in (issue 11): inventory, prices, pick-up points, payment page, orders and their status. */
final class PreventaTv {

    private PreventaTv() {
    }

    static void register(StandInServer s) {
    }
}
