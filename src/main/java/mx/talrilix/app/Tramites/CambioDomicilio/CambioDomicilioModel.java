/*
 * Carries the new address of a move as seven plain strings with getters and setters. Being
 * Serializable lets each screen receive it as an Intent extra, fill in its own part and pass it
 * on. MapaDomicilioActivity reads cp and writes the address, the reference and the coordinates.
 */
package mx.talrilix.app.Tramites.CambioDomicilio;

import java.io.Serializable;

/**
 * The new address of a move, filled screen by screen and carried in the "DOMICILIO" extra.
 */
public class CambioDomicilioModel implements Serializable {

    /**
     * Is read, not set, by MapaDomicilioActivity, which appends it to the composed address, so it
     * must be filled before that screen opens.
     */
    private String cp;
    private String direccion;
    private String referenciaCasa;
    /**
     * Holds text from String.valueOf(double) and stays null until a point is marked, which is how
     * MapaDomicilioActivity tells that no location was chosen.
     */
    private String latitud;
    private String longitud;
    private String fecha;
    private String hora;

    public String getCp() {
        return cp;
    }

    public void setCp(String cp) {
        this.cp = cp;
    }

    public String getDireccion() {
        return direccion;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    public String getReferenciaCasa() {
        return referenciaCasa;
    }

    public void setReferenciaCasa(String referenciaCasa) {
        this.referenciaCasa = referenciaCasa;
    }

    public String getLatitud() {
        return latitud;
    }

    public void setLatitud(String latitud) {
        this.latitud = latitud;
    }

    public String getLongitud() {
        return longitud;
    }

    public void setLongitud(String longitud) {
        this.longitud = longitud;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getHora() {
        return hora;
    }

    public void setHora(String hora) {
        this.hora = hora;
    }
}
