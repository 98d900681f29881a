/*
 * Read-only holder that a JSON reply fills by field name through reflection, since it has no
 * setters. Each getter returns the string as received, so a field the reply leaves out reads null.
 * toString lists all five values.
 */
package mx.talrilix.model;

import com.google.gson.annotations.Expose;

/**
 * Payload of account/refresh: the balance and billing dates that are copied into MyAccount.
 */
public class RefreshUser {

    /**
     * The balance is a String, and nothing here parses it, so whatever format the server sends
     * passes through unchanged.
     */
    @Expose
    private String cvLastBalance;
    @Expose
    private String fechaLimite;
    @Expose
    private String fechaFactura;
    @Expose
    private String fechaVencimiento;
    @Expose
    private String fechaUltimoPago;

    public String getCvLastBalance() {
        return cvLastBalance;
    }

    public String getFechaLimite() {
        return fechaLimite;
    }

    public String getFechaFactura() {
        return fechaFactura;
    }

    public String getFechaVencimiento() {
        return fechaVencimiento;
    }

    public String getFechaUltimoPago() {
        return fechaUltimoPago;
    }

    @Override
    public String toString() {
        return "RefreshUser{" +
                "cvLastBalance='" + cvLastBalance + '\'' +
                ", fechaLimite='" + fechaLimite + '\'' +
                ", fechaFactura='" + fechaFactura + '\'' +
                ", fechaVencimiento='" + fechaVencimiento + '\'' +
                ", fechaUltimoPago='" + fechaUltimoPago + '\'' +
                '}';
    }
}
