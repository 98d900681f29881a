/*
 * Callback contract for async work: delivers a result or a slow-connection signal.
 */
package mx.talrilix.app.Utils;

public interface IzziRespondable {
    void notifyChanges(Object obj);
    void slowInternet();
}
