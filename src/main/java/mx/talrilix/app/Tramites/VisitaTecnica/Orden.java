/*
 * Models a technical-visit order that is built from a JSON response entry and passed between
 * screens as a Serializable intent extra. The constructor reads the string fields from a nested
 * "orden" object and the three flags from the outer object. The rest of the class is plain
 * accessors and a toString that lists every field. The cancellation screen reads the order number,
 * requestShipDate and cvTimeSlot from it.
 */
package mx.talrilix.app.Tramites.VisitaTecnica;

import java.io.Serializable;

import org.json.JSONObject;

public class Orden implements Serializable
{
    /**
     * Values are kept as the strings the JSON gave, with no format checks or conversions.
     */
    private String accountId;
    private String orderId;
    private String orderNumber;
    private String orderReason;
    private String orderSubReason;
    private String orderDate;
    private String orderType;
    private String orderUpdateDate;
    /**
     * Consumers show only the part before the first space, so a value like "date time" is shown as
     * its first token.
     */
    private String requestShipDate;
    private String returnReason;
    private String status;
    /**
     * Shown as the visit's time-slot text on the cancellation screen.
     */
    private String cvTimeSlot;
    private String deliveryStatus;
    /**
     * These three flags come from the outer JSON object, not from "orden", and stay false when
     * absent or when parsing stops earlier.
     */
    private boolean cancelable;
    private boolean confirmable;
    private boolean programable;

    /**
     * Expects an object shaped like {"orden": {...string fields...}, "cancelable": b,
     * "confirmable": b, "programable": b}. Fields are read in declaration order, and the first
     * missing or mistyped key stops parsing. Fields already set keep their values, the remaining
     * strings stay null and the flags stay false. The exception is printed, not rethrown, so
     * callers always get an object and must not assume it is complete.
     */
    public Orden(JSONObject orden)
    {
        try
        {
            // The nested object is looked up again for each field. A missing "orden" fails at this
            // first read and leaves every field unset.
            this.accountId=orden.getJSONObject("orden").getString("accountId");
            this.orderId=orden.getJSONObject("orden").getString("orderId");
            this.orderNumber=orden.getJSONObject("orden").getString("orderNumber");
            this.orderReason=orden.getJSONObject("orden").getString("orderReason");
            this.orderSubReason=orden.getJSONObject("orden").getString("orderSubReason");
            this.orderDate=orden.getJSONObject("orden").getString("orderDate");
            this.orderType=orden.getJSONObject("orden").getString("orderType");
            this.orderUpdateDate=orden.getJSONObject("orden").getString("orderUpdateDate");
            this.requestShipDate=orden.getJSONObject("orden").getString("requestShipDate");
            this.returnReason=orden.getJSONObject("orden").getString("returnReason");
            this.status=orden.getJSONObject("orden").getString("status");
            this.cvTimeSlot=orden.getJSONObject("orden").getString("cvTimeSlot");
            this.deliveryStatus=orden.getJSONObject("orden").getString("deliveryStatus");
            // JSONObject.getBoolean also accepts the strings "true" and "false" in any case, so
            // flags sent as text are parsed too.
            this.cancelable=orden.getBoolean("cancelable");
            this.confirmable=orden.getBoolean("confirmable");
            this.programable=orden.getBoolean("programable");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getOrderReason() {
        return orderReason;
    }

    public void setOrderReason(String orderReason) {
        this.orderReason = orderReason;
    }

    public String getOrderSubReason() {
        return orderSubReason;
    }

    public void setOrderSubReason(String orderSubReason) {
        this.orderSubReason = orderSubReason;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getOrderUpdateDate() {
        return orderUpdateDate;
    }

    public void setOrderUpdateDate(String orderUpdateDate) {
        this.orderUpdateDate = orderUpdateDate;
    }

    public String getRequestShipDate() {
        return requestShipDate;
    }

    public void setRequestShipDate(String requestShipDate) {
        this.requestShipDate = requestShipDate;
    }

    public String getReturnReason() {
        return returnReason;
    }

    public void setReturnReason(String returnReason) {
        this.returnReason = returnReason;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCvTimeSlot() {
        return cvTimeSlot;
    }

    public void setCvTimeSlot(String cvTimeSlot) {
        this.cvTimeSlot = cvTimeSlot;
    }

    public String getDeliveryStatus() {
        return deliveryStatus;
    }

    public void setDeliveryStatus(String deliveryStatus) {
        this.deliveryStatus = deliveryStatus;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public boolean isConfirmable() {
        return confirmable;
    }

    public void setConfirmable(boolean confirmable) {
        this.confirmable = confirmable;
    }

    public boolean isProgramable() {
        return programable;
    }

    public void setProgramable(boolean programable) {
        this.programable = programable;
    }

    /**
     * Lists every field in declaration order; the cancellation screen prints it to standard output
     * when it opens.
     */
    @Override
    public String toString() {
        return "Orden{" +
                "accountId='" + accountId + '\'' +
                ", orderId='" + orderId + '\'' +
                ", orderNumber='" + orderNumber + '\'' +
                ", orderReason='" + orderReason + '\'' +
                ", orderSubReason='" + orderSubReason + '\'' +
                ", orderDate='" + orderDate + '\'' +
                ", orderType='" + orderType + '\'' +
                ", orderUpdateDate='" + orderUpdateDate + '\'' +
                ", requestShipDate='" + requestShipDate + '\'' +
                ", returnReason='" + returnReason + '\'' +
                ", status='" + status + '\'' +
                ", cvTimeSlot='" + cvTimeSlot + '\'' +
                ", deliveryStatus='" + deliveryStatus + '\'' +
                ", cancelable=" + cancelable +
                ", confirmable=" + confirmable +
                ", programable=" + programable +
                '}';
    }
}
