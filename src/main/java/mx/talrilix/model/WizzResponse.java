package mx.talrilix.model;

import com.google.gson.annotations.Expose;

/**
 * Envelope of every TalriLixApiService reply: a call succeeded when error and
 * error_description are both empty, and then response holds the payload.
 */
public class WizzResponse<T> {

    @Expose
    private String error = "";
    @Expose
    private String error_description = "";
    @Expose
    private T response;

    public String getError() {
        return error;
    }

    public String getError_description() {
        return error_description;
    }

    public T getResponse() {
        return response;
    }
}
