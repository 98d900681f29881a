package mx.talrilix.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A stored card: its token, type and expiry, whether it is charged once (CARGO_UNICO) or is the
 * recurrent, domiciliada card (CARGO_RECURRENTE), and whether it is selected in the list.
 * The natural order puts the recurrent card first.
 */
public class Tarjeta implements Serializable, Comparable<Tarjeta> {

    public static final int CARGO_RECURRENTE = 0;
    public static final int CARGO_UNICO = 1;

    @Expose
    private String token;
    @Expose
    private String cardType;
    @Expose
    private String expirationMonth;
    @Expose
    private String expirationYear;
    private int tipo = CARGO_UNICO;
    private boolean selected = false;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getExpirationMonth() {
        return expirationMonth;
    }

    public void setExpirationMonth(String expirationMonth) {
        this.expirationMonth = expirationMonth;
    }

    public String getExpirationYear() {
        return expirationYear;
    }

    public void setExpirationYear(String expirationYear) {
        this.expirationYear = expirationYear;
    }

    public int getTipo() {
        return tipo;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int compareTo(Tarjeta otra) {
        return Integer.compare(tipo, otra.tipo);
    }
}
