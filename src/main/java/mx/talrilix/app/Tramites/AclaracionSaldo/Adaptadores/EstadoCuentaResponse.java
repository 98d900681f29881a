package mx.talrilix.app.Tramites.AclaracionSaldo.Adaptadores;

import java.util.ArrayList;

/**
 * The current statement from estado/actual: its charge rows, each with an AES-encrypted label
 * (clave) and its amount (valor).
 */
public class EstadoCuentaResponse {

    private ArrayList<EstadoCuenta> estadoCuenta = new ArrayList<>();

    public ArrayList<EstadoCuenta> getEstadoCuenta() {
        return estadoCuenta;
    }

    public void setEstadoCuenta(ArrayList<EstadoCuenta> estadoCuenta) {
        this.estadoCuenta = estadoCuenta;
    }

    public static class EstadoCuenta {
        private String clave;
        private String valor;

        public String getClave() {
            return clave;
        }

        public void setClave(String clave) {
            this.clave = clave;
        }

        public String getValor() {
            return valor;
        }

        public void setValor(String valor) {
            this.valor = valor;
        }
    }
}
