/*
 * Carries one exposed photo string, read and written by Gson or the accessors.
 */
package mx.talrilix.model;

import com.google.gson.annotations.Expose;

public class ProfilePhoto {

    @Expose
    String photo;

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
