/*
 * Carries the same three identifying fields as the other account requests plus the image text. All
 * four start null and are sent under their field names.
 */
package mx.talrilix.model;

import com.google.gson.annotations.Expose;

/**
 * Body of profile/setPhoto: the account, the stored credentials and the photo as Base64 PNG.
 */
public class UserPhotoRequest {

    @Expose
    private String account;
    @Expose
    private String user;
    @Expose
    private String secret;
    /**
     * Holds the whole encoded image as one string, so the body grows with the photo's size.
     */
    @Expose
    private String photo;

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

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
