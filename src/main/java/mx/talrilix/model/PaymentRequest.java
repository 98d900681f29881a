/*
 * Request body for a card payment. It holds the caller's identity fields, the stored card token
 * with its cvv, and the total choice, each with a getter and setter. Nothing here validates the
 * values, and any field not set stays null.
 */
package mx.talrilix.model;

import com.google.gson.annotations.Expose;

/**
 * Body of pay/: pays with the stored card token and its cvv; total true pays the whole balance.
 */
public class PaymentRequest {

    @Expose
    private String account;
    @Expose
    private String user;
    @Expose
    private String secret;
    @Expose
    private String token;
    /**
     * Held as given, without any check on its length or digits.
     */
    @Expose
    private String cvv;
    /**
     * A boxed Boolean, so it can be null as well as true or false. A caller that unboxes
     * getTotal() into a boolean throws a NullPointerException when it is unset.
     */
    @Expose
    private Boolean total;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getCvv() {
        return cvv;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public Boolean getTotal() {
        return total;
    }

    public void setTotal(Boolean total) {
        this.total = total;
    }
}
