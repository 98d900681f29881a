package mx.talrilix.model;

import com.google.gson.annotations.Expose;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * One payment of getPaymentHistory/: the billing month and year it paid ("1" to "12" and the
 * year), the date it was made (dd/MM/yyyy), the amount and how it was paid.
 */
public class MiPago {

    @Expose
    private String month;
    @Expose
    private String year;
    @Expose
    private String fechaPago;
    @Expose
    private String importe;
    @Expose
    private String formaPago;

    public String getMonth() {
        return month;
    }

    public String getYear() {
        return year;
    }

    public String getImporte() {
        return importe;
    }

    public String getFormaPago() {
        return formaPago;
    }

    /**
     * The payment date as "dd MMM yyyy" in Spanish, e.g. "05 mar 2024"; a date in another form
     * is returned as it came.
     */
    public String getFechaPagoFormat() {
        if (fechaPago == null) {
            return "";
        }
        try {
            SimpleDateFormat entrada = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            entrada.setLenient(false);
            return new SimpleDateFormat("dd MMM yyyy", new Locale("es", "MX")).format(entrada.parse(fechaPago));
        } catch (ParseException e) {
            return fechaPago;
        }
    }
}
