/*
 * Write-only request body: it has setters but no getters, so its values are read only when it is
 * serialised. Any field not set stays null.
 */
package mx.talrilix.model;

import com.google.gson.annotations.Expose;

/**
 * Body of insertarTarjeta/: the card token to store for the account.
 */
public class InsertToken {

    @Expose
    private String account;
    @Expose
    private String user;
    @Expose
    private String secret;
    /**
     * Stays null unless setToken is called.
     */
    @Expose
    private String token;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
