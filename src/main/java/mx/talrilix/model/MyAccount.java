/*
 * The account is an ActiveAndroid Model, so each @Column field maps to a column of the MyAccount
 * table, while @Expose marks the fields Gson reads from authenticate/. Most fields have only
 * getters. Setters exist only for the last balance and four dates, so those can change after
 * sign-in while the rest keep the values first received.
 */
package mx.talrilix.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in account as authenticate/ returns it, kept as the single row of its table.
 * telefonoPrincipal is a public field because Java callers read it directly.
 */
@Table(name = "MyAccount")
public class MyAccount extends Model {

    @Column @Expose
    private String cvNumberAccount;
    @Column @Expose
    private String cvNameAccount;
    @Column @Expose
    private String cvEmail;
    @Column @Expose
    private String cvMailAddres;
    /**
     * One of the few fields that can change after sign-in, through setCvLastBalance.
     */
    @Column @Expose
    private String cvLastBalance;
    @Column @Expose
    private String origen;
    @Column @Expose
    private String rpt;
    @Column @Expose
    private String fechaFactura;
    @Column @Expose
    private String fechaVencimiento;
    @Column @Expose
    private String fechaLimite;
    @Column @Expose
    private String fechaUltimoPago;
    @Column @Expose
    public String telefonoPrincipal;
    /**
     * Starts as an empty list, so it is empty rather than null when the payload leaves it out.
     * getIzziPhone returns this list itself, not a copy.
     */
    @Column @Expose
    private List<String> izziPhone = new ArrayList<>();
    @Column @Expose
    private String nombreContacto;
    @Column @Expose
    private String apellidoPaterno;
    @Column @Expose
    private String apellidoMaterno;
    @Column @Expose
    private String correoContacto;
    @Column @Expose
    private String nombreComercial;
    @Column @Expose
    private String noEquiposVideo;
    /**
     * displayWifi and displayTV start false, so a payload that omits them counts as "do not
     * display".
     */
    @Column @Expose
    private boolean displayWifi = false;
    @Column @Expose
    private boolean displayTV = false;
    /**
     * Nested object; it stays null when the payload has no dexter entry.
     */
    @Column @Expose
    private DexterModemInfo dexter;

    /**
     * Public with no arguments because ActiveAndroid and Gson build instances through it.
     */
    public MyAccount() {
    }

    public String getCvNumberAccount() {
        return cvNumberAccount;
    }

    public String getCvNameAccount() {
        return cvNameAccount;
    }

    public String getCvEmail() {
        return cvEmail;
    }

    public String getCvMailAddres() {
        return cvMailAddres;
    }

    public String getCvLastBalance() {
        return cvLastBalance;
    }

    /**
     * Changes only the in-memory object; the stored row changes only when ActiveAndroid's save()
     * is called.
     */
    public void setCvLastBalance(String cvLastBalance) {
        this.cvLastBalance = cvLastBalance;
    }

    public String getOrigen() {
        return origen;
    }

    public String getRpt() {
        return rpt;
    }

    public String getFechaFactura() {
        return fechaFactura;
    }

    /**
     * The date setters take any string; no date format is checked.
     */
    public void setFechaFactura(String fechaFactura) {
        this.fechaFactura = fechaFactura;
    }

    public String getFechaVencimiento() {
        return fechaVencimiento;
    }

    public void setFechaVencimiento(String fechaVencimiento) {
        this.fechaVencimiento = fechaVencimiento;
    }

    public String getFechaLimite() {
        return fechaLimite;
    }

    public void setFechaLimite(String fechaLimite) {
        this.fechaLimite = fechaLimite;
    }

    public String getFechaUltimoPago() {
        return fechaUltimoPago;
    }

    public void setFechaUltimoPago(String fechaUltimoPago) {
        this.fechaUltimoPago = fechaUltimoPago;
    }

    public List<String> getIzziPhone() {
        return izziPhone;
    }

    public String getNombreContacto() {
        return nombreContacto;
    }

    public String getApellidoPaterno() {
        return apellidoPaterno;
    }

    public String getApellidoMaterno() {
        return apellidoMaterno;
    }

    public String getCorreoContacto() {
        return correoContacto;
    }

    public String getNombreComercial() {
        return nombreComercial;
    }

    public String getNoEquiposVideo() {
        return noEquiposVideo;
    }

    public boolean isDisplayWifi() {
        return displayWifi;
    }

    public boolean isDisplayTV() {
        return displayTV;
    }

    public DexterModemInfo getDexter() {
        return dexter;
    }
}
