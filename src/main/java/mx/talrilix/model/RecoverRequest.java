package mx.talrilix.model;

import com.google.gson.annotations.Expose;

/**
 * Body of resetPassword/: the account number, and phone "Y" to have the reset sent by SMS instead
 * of e-mail.
 */
public class RecoverRequest {

    @Expose
    private String account;
    @Expose
    private String phone;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
