/*
 * Holds five plain strings for a tax-data update, each with a getter and a setter and no checks.
 * Implementing Serializable is what lets the whole object be put into an Intent extra and read
 * back as a copy on the next screen.
 */
package mx.talrilix.app.Tramites.ActualizarRFC;

import java.io.Serializable;

/**
 * Tax data of the RFC update, carried from the first screen to the second in the "RFC" extra.
 */
public class ActualizarRFCModel implements Serializable {

    /**
     * No field has a default, so each stays null until its setter runs, and a reader on the next
     * screen can get null for any value that was never filled.
     */
    private String rfc;
    private String razonSocial;
    private String regimenFiscal;
    private String cfdi;
    private String estado;

    public String getRfc() {
        return rfc;
    }

    public void setRfc(String rfc) {
        this.rfc = rfc;
    }

    public String getRazonSocial() {
        return razonSocial;
    }

    public void setRazonSocial(String razonSocial) {
        this.razonSocial = razonSocial;
    }

    public String getRegimenFiscal() {
        return regimenFiscal;
    }

    public void setRegimenFiscal(String regimenFiscal) {
        this.regimenFiscal = regimenFiscal;
    }

    public String getCfdi() {
        return cfdi;
    }

    public void setCfdi(String cfdi) {
        this.cfdi = cfdi;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }
}
