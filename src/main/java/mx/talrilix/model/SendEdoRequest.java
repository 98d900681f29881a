/*
 * Built with setters and serialized by field name as the JSON body, so renaming a field changes
 * the key the server gets. The six values are independent strings. Nothing here checks that any is
 * set or that month and year are well formed, and an unset one stays null.
 */
package mx.talrilix.model;

import com.google.gson.annotations.Expose;

/**
 * Body of sendEdoCuenta/: e-mails the statement of month/year to the account holder named name.
 */
public class SendEdoRequest {

    @Expose
    private String account;
    @Expose
    private String user;
    @Expose
    private String secret;
    /**
     * Month and year are separate strings rather than a date, and the caller supplies both.
     */
    @Expose
    private String month;
    @Expose
    private String year;
    @Expose
    private String name;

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

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Leaves out secret, so logging the request prints account, user, period and name but not the
     * stored credential.
     */
    @Override
    public String toString() {
        return "SendEdoRequest{" +
                "account='" + account + '\'' +
                ", user='" + user + '\'' +
                ", month='" + month + '\'' +
                ", year='" + year + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
