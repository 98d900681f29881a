/*
 * Gson target for three lists: sucursales of WpSucursales, and establecimientos and bancos, both
 * of WpEstablecimientos.
 */
package mx.talrilix.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class LugaresPagoResponse{
    /**
     * Each list starts empty, so a key missing from the JSON gives an empty list rather than null.
     * The getters hand out the live list, so a caller's changes alter this object.
     */
    @Expose
    private List<WpSucursales> sucursales = new ArrayList<>();
    @Expose
    private List<WpEstablecimientos> establecimientos = new ArrayList<>();
    @Expose
    private List<WpEstablecimientos> bancos = new ArrayList<>();

    public List<WpSucursales> getSucursales() {
        return sucursales;
    }

    public void setSucursales(List<WpSucursales> sucursales) {
        this.sucursales = sucursales;
    }

    public List<WpEstablecimientos> getEstablecimientos() {
        return establecimientos;
    }

    public void setEstablecimientos(List<WpEstablecimientos> establecimientos) {
        this.establecimientos = establecimientos;
    }

    public List<WpEstablecimientos> getBancos() {
        return bancos;
    }

    public void setBancos(List<WpEstablecimientos> bancos) {
        this.bancos = bancos;
    }
}
