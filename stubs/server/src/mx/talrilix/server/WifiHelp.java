package mx.talrilix.server;

/** Wi-Fi and help stand-in (issue 7): Wi-Fi names, passwords and switch, QR, modem restart and chat. */
final class WifiHelp {

    private WifiHelp() {
    }

    static void register(StandInServer s) {
    }
}
