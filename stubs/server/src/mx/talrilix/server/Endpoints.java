package mx.talrilix.server;

/** The stand-in server's endpoints, one class a group of the app's jobs. */
final class Endpoints {

    private Endpoints() {
    }

    static void register(StandInServer server) {
        Access.register(server);
        Home.register(server);
        Payments.register(server);
        Statements.register(server);
        WifiHelp.register(server);
        Settings.register(server);
        Streaming.register(server);
        Equipment.register(server);
        PreventaTv.register(server);
        Tramites.register(server);
        TramitesCuenta.register(server);
        Codi.register(server);
    }
}
