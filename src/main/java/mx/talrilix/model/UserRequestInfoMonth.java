/*
 * Extends UserRequestInfo with one exposed months string, kept as text, not a number.
 */
package mx.talrilix.model;

import com.google.gson.annotations.Expose;

public class UserRequestInfoMonth extends UserRequestInfo {

    @Expose
    private String months;

    public String getMonths() {
        return months;
    }

    public void setMonths(String months) {
        this.months = months;
    }
}
