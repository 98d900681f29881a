package mx.talrilix.model;

import com.google.gson.annotations.Expose;

/**
 * Body of account/refresh: the account number and the user (e-mail) it belongs to.
 */
public class RefresUserParams {

    @Expose
    private String account;
    @Expose
    private String usuario;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }
}
