package mx.talrilix.service.Volley;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONObject;

/**
 * A failed Volley request as the delegates see it: the HTTP status (NO_CONNECTION when no reply
 * arrived) and the server's message, or Volley's own when the body has none.
 */
public class ErrorNetwork {

    public static final int NO_CONNECTION = 10;
    public static final String MENSAJE_SIN_CONEXION = "Revisa tu conexión a internet";

    private int code;
    private String message;
    private String body;

    public ErrorNetwork(int code, String message, String body) {
        this.code = code;
        this.message = message;
        this.body = body;
    }

    public static ErrorNetwork parseErrornetwork(VolleyError error) {
        NetworkResponse response = error == null ? null : error.networkResponse;
        if (response == null) {
            return new ErrorNetwork(NO_CONNECTION, MENSAJE_SIN_CONEXION, null);
        }
        String body = null;
        String message = null;
        if (response.data != null) {
            try {
                body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                JSONObject json = new JSONObject(body);
                if (json.has("message")) {
                    message = json.optString("message");
                } else if (json.has("error_description")) {
                    message = json.optString("error_description");
                }
            } catch (Exception ignored) {
            }
        }
        if (message == null || message.isEmpty()) {
            message = error.getMessage() != null ? error.getMessage() : "Error " + response.statusCode;
        }
        return new ErrorNetwork(response.statusCode, message, body);
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The reply's body as sent by the server, or null when no reply arrived.
     */
    public String getBody() {
        return body;
    }

    @Override
    public String toString() {
        return "ErrorNetwork{code=" + code + ", message=" + message + "}";
    }
}
