/*
 * Read-only payload: it has only getters, so its values come from the parsed JSON. The statement
 * is a set of text amounts, each paired with a flag that says whether it applies, plus a list of
 * Ott charges. Nothing here parses the amounts or adds them up.
 */
package mx.talrilix.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * Payload of getEdoCuenta/: the statement of the current period. Amounts come as text with a
 * leading "$" (e.g. "$120"); each extra* flag says whether its total applies.
 */
public class EdoCuentaResponse {

    @Expose
    private String periodo;
    /**
     * The dates are kept as text; nothing here parses them.
     */
    @Expose
    private String fechaLimite;
    @Expose
    private String saldoAnterior;
    @Expose
    private String paquete;
    @Expose
    private String totalPaquete;
    /**
     * Each extra* flag starts false, so a payload without it reads as "does not apply".
     */
    @Expose
    private boolean extraTV = false;
    @Expose
    private String totalTV;
    @Expose
    private boolean extraTel = false;
    @Expose
    private String totalTel;
    @Expose
    private boolean extraInt = false;
    @Expose
    private String totalInt;
    @Expose
    private boolean extraVeo = false;
    @Expose
    private String totalVeo;
    @Expose
    private boolean extraOtros = false;
    @Expose
    private String totalOtros;
    /**
     * Unlike the other flags, extraOtt goes with the otts list rather than a single total.
     */
    @Expose
    private boolean extraOtt = false;
    /**
     * Starts as an empty list, so a payload with no otts key leaves it empty rather than null.
     */
    @Expose
    private List<Ott> otts = new ArrayList<>();
    /**
     * subTotal and pagos are text, like the other amounts.
     */
    @Expose
    private String subTotal;
    @Expose
    private String pagos;
    @Expose
    private String pagoTexto;

    public String getPeriodo() {
        return periodo;
    }

    public String getFechaLimite() {
        return fechaLimite;
    }

    public String getSaldoAnterior() {
        return saldoAnterior;
    }

    public String getPaquete() {
        return paquete;
    }

    public String getTotalPaquete() {
        return totalPaquete;
    }

    public boolean isExtraTV() {
        return extraTV;
    }

    public String getTotalTV() {
        return totalTV;
    }

    public boolean isExtraTel() {
        return extraTel;
    }

    public String getTotalTel() {
        return totalTel;
    }

    public boolean isExtraInt() {
        return extraInt;
    }

    public String getTotalInt() {
        return totalInt;
    }

    public boolean isExtraVeo() {
        return extraVeo;
    }

    public String getTotalVeo() {
        return totalVeo;
    }

    public boolean isExtraOtros() {
        return extraOtros;
    }

    public String getTotalOtros() {
        return totalOtros;
    }

    public boolean isExtraOtt() {
        return extraOtt;
    }

    /**
     * Returns the field itself, not a copy, so changes made by a caller also change this response.
     */
    public List<Ott> getOtts() {
        return otts;
    }

    public String getSubTotal() {
        return subTotal;
    }

    public String getPagos() {
        return pagos;
    }

    public String getPagoTexto() {
        return pagoTexto;
    }

    /**
     * A streaming subscription billed in the period.
     */
    public static class Ott {

        @Expose
        private String productName;
        /**
         * Text like the statement's other amounts; nothing here adds the Ott prices into subTotal.
         */
        @Expose
        private String unitPrice;

        public String getProductName() {
            return productName;
        }

        public String getUnitPrice() {
            return unitPrice;
        }
    }
}
