package mx.talrilix.app.disney;

/**
 * Streaming status of the account from VIX_STATUS: the ViX activation state ("PENDING" while not
 * activated) and the Edye account id and activation URL (an empty id with a URL means not yet
 * activated).
 */
public class DisneyEstatusResponse {

    private String vixStatus = "";
    private String edyeId = "";
    private String edyeURL = "";

    public String getVixStatus() {
        return vixStatus;
    }

    public void setVixStatus(String vixStatus) {
        this.vixStatus = vixStatus;
    }

    public String getEdyeId() {
        return edyeId;
    }

    public void setEdyeId(String edyeId) {
        this.edyeId = edyeId;
    }

    public String getEdyeURL() {
        return edyeURL;
    }

    public void setEdyeURL(String edyeURL) {
        this.edyeURL = edyeURL;
    }
}
