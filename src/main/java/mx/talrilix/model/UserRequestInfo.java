/*
 * Setter-filled holder whose three strings are serialized under their field names. It has no
 * toString, so printing it shows only the default class-and-hash text and never the secret.
 */
package mx.talrilix.model;

import com.google.gson.annotations.Expose;

/**
 * Identifies the caller to getEdoCuenta/ and profile/getPhoto: account number and stored
 * credentials.
 */
public class UserRequestInfo {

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
