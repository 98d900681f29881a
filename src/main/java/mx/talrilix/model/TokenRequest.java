/*
 * Filled through its setters and turned into JSON by field name. account, user and secret start
 * null, and nothing here checks that they are set before sending.
 */
package mx.talrilix.model;

import com.google.gson.annotations.Expose;

/**
 * Body of requestToken/: asks for the cards stored for the account.
 */
public class TokenRequest {

    @Expose
    private String account;
    @Expose
    private String user;
    @Expose
    private String secret;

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
}
