/*
 * Stores a user and secret pair in the ActiveAndroid table WizzCredentials, in the columns User
 * and Secret. It also maps those two plus refresh to JSON through @Expose.
 */
package mx.talrilix.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.Expose;

@Table(name = "WizzCredentials")

public class WizzCredentials extends Model {

    @Column(name = "User") @Expose
    private String user = "";
    @Column(name = "Secret") @Expose
    private String secret = "";
    /**
     * statuscam is neither a column nor exposed, so it is never saved and an expose-only Gson
     * ignores it. refresh is exposed but not stored.
     */
    private boolean statuscam = false;
    @Expose
    private boolean refresh = false;

    /**
     * ActiveAndroid creates the objects it loads from the table through this no-arg constructor.
     */
    public WizzCredentials(){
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

    public boolean isRefresh() {
        return refresh;
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    public boolean getStatuscam() {
        return statuscam;
    }

    public void setStatuscam(boolean statuscam) {
        this.statuscam = statuscam;
    }

    /**
     * Lists user, secret and refresh, but leaves out statuscam.
     */
    @Override
    public String toString() {
        return "WizzCredentials{" +
                "user='" + user + '\'' +
                ", secret='" + secret + '\'' +
                ", refresh=" + refresh +
                '}';
    }
}
