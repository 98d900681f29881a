package mx.talrilix.model;

/**
 * Failed WizzWebService reply handed to WebResponseDelegate.didFinishWithError: the server's
 * error code (compared as text, e.g. "103") and its message.
 */
public class GenericError {

    private String code;
    private String message;

    public GenericError() {
    }

    public GenericError(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
