/*
 * Holds four strings, set one by one and sent as the request body; any field not set stays null.
 */
package mx.talrilix.model;

import com.google.gson.annotations.Expose;

/**
 * Body of borrarTarjeta/: the card token to delete from the account.
 */
public class DeleteToken {

    /**
     * account, user and secret identify the caller. The same three fields open InsertToken,
     * PaymentRequest and IntrawayUpdateInfo.
     */
    @Expose
    private String account;
    @Expose
    private String user;
    @Expose
    private String secret;
    @Expose
    private String token;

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
}
