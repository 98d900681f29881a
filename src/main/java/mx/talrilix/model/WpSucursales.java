/*
 * Filled from the reply by field name and read back through its getters. All three values stay
 * plain strings.
 */
package mx.talrilix.model;

import com.google.gson.annotations.Expose;

/**
 * A branch of getSucursales: its name, its address and its position as "lat,lng".
 */
public class WpSucursales {
    @Expose
    private String sucursal;
    @Expose
    private String direccion;
    /**
     * One string holds both coordinates separated by a comma. A caller must split and parse it,
     * and nothing here checks the format.
     */
    @Expose
    private String geolocalizacion;

    public String getSucursal() {
        return sucursal;
    }

    public void setSucursal(String sucursal) {
        this.sucursal = sucursal;
    }

    public String getDireccion() {
        return direccion;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    public String getGeolocalizacion() {
        return geolocalizacion;
    }

    public void setGeolocalizacion(String geolocalizacion) {
        this.geolocalizacion = geolocalizacion;
    }
}
