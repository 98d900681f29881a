/*
 * Declares callbacks for a finished response and for an error with code.
 */
package mx.talrilix.service.Volley;

public interface WebResponseDelegate {

    void didFInish(Object response, Object parameter);
    void didFinishWithError(Object error, Object object, int code);
}
