/*
 * Request body with setters and getters for the caller's identity (account, user, secret) and a
 * command for one modem. Nothing here checks any field, and any field not set stays null.
 */
package mx.talrilix.model;

import com.google.gson.annotations.Expose;

/**
 * Body of wifi-manager/updateCm: a command (action) and its value for the cable modem with address
 * mac.
 */
public class IntrawayUpdateInfo {

    @Expose
    private String account;
    @Expose
    private String user;
    @Expose
    private String secret;
    /**
     * Sent exactly as given; nothing here normalises the separators or the case of the address.
     */
    @Expose
    private String mac;
    /**
     * action and value are free strings; what value means depends on action, and nothing here
     * checks either one.
     */
    @Expose
    private String action;
    @Expose
    private String value;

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

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
