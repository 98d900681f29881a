/*
 * Holds the invoicing answers as plain fields with getters and setters, with no validation or
 * formatting. Every text field starts null and requiereFacturacion starts false until a setter
 * changes them.
 */
package mx.talrilix.app.preventaTv.model;

/**
 * Invoice data gathered over the three invoicing steps of the TV pre-sale.
 */
public class TvFacturacionData {

    /**
     * Stays false until set. Its getter is named getRequiereFacturacion rather than
     * isRequiereFacturacion.
     */
    private boolean requiereFacturacion;
    /**
     * Stored exactly as given; nothing here checks its length or changes its case.
     */
    private String rfc;
    private String razonSocial;
    private String correo;
    /**
     * regimenFiscal and cfdi are free strings; nothing here checks them against a list of allowed
     * values.
     */
    private String regimenFiscal;
    private String cfdi;
    private String calle;
    /**
     * The street numbers are strings, so values such as "12-B" fit. Nothing here requires numInt
     * to be filled.
     */
    private String numExt;
    private String numInt;
    private String colonia;
    private String ciudad;
    private String estado;
    /**
     * Kept as a string so a postal code such as "01000" keeps its leading zero.
     */
    private String cp;

    public boolean getRequiereFacturacion() {
        return requiereFacturacion;
    }

    public void setRequiereFacturacion(boolean requiereFacturacion) {
        this.requiereFacturacion = requiereFacturacion;
    }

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

    public String getCorreo() {
        return correo;
    }

    public void setCorreo(String correo) {
        this.correo = correo;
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

    public String getCalle() {
        return calle;
    }

    public void setCalle(String calle) {
        this.calle = calle;
    }

    public String getNumExt() {
        return numExt;
    }

    public void setNumExt(String numExt) {
        this.numExt = numExt;
    }

    public String getNumInt() {
        return numInt;
    }

    public void setNumInt(String numInt) {
        this.numInt = numInt;
    }

    public String getColonia() {
        return colonia;
    }

    public void setColonia(String colonia) {
        this.colonia = colonia;
    }

    public String getCiudad() {
        return ciudad;
    }

    public void setCiudad(String ciudad) {
        this.ciudad = ciudad;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public String getCp() {
        return cp;
    }

    public void setCp(String cp) {
        this.cp = cp;
    }
}
