/*
 * Holds five payment result strings: folio, authorization, approved date-time, reference and
 * message. Because the class is Serializable, an instance can be put into a Bundle or an Intent
 * extra.
 */
package mx.talrilix.model;

import java.io.Serializable;

public class TicketPago implements Serializable{

    /**
     * Each field starts as "", so a getter returns null only after its setter was given null.
     */
    private String paymentFolio = "";
    private String paymentAuthorization  = "";
    private String approvedDateTime  = "";
    private String paymentReference  = "";
    private String message  = "";

    public String getPaymentFolio() {
        return paymentFolio;
    }

    public void setPaymentFolio(String paymentFolio) {
        this.paymentFolio = paymentFolio;
    }

    public String getPaymentAuthorization() {
        return paymentAuthorization;
    }

    public void setPaymentAuthorization(String paymentAuthorization) {
        this.paymentAuthorization = paymentAuthorization;
    }

    public String getApprovedDateTime() {
        return approvedDateTime;
    }

    public void setApprovedDateTime(String approvedDateTime) {
        this.approvedDateTime = approvedDateTime;
    }

    public String getPaymentReference() {
        return paymentReference;
    }

    public void setPaymentReference(String paymentReference) {
        this.paymentReference = paymentReference;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
