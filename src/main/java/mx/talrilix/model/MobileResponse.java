package mx.talrilix.model;

/**
 * Successful WizzWebService reply handed to WebResponseDelegate.didFInish: the server's code
 * and message, and response, the payload parsed as the class the request asked for.
 */
public class MobileResponse<T> {

    private String code;
    private String message;
    private T response;

    public MobileResponse() {
    }

    public MobileResponse(String code, String message, T response) {
        this.code = code;
        this.message = message;
        this.response = response;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getResponse() {
        return response;
    }
}
