package mx.talrilix.model;

import com.google.gson.annotations.Expose;

/**
 * Payload of a successful pay/: the payment's authorisation number.
 */
public class PaymentResponse {

    @Expose
    private String auth;

    public String getAuth() {
        return auth;
    }
}
