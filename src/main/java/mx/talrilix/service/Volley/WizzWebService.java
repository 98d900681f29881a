/*
 * performRequest and performRequestTecnico only choose headers and a base URL, then hand off to
 * send. send builds the URL, shows the loader when asked and queues a StringRequest on the
 * process-wide VolleySingleton queue. Replies are decoded by parseText, then shaped by parseReply
 * on success or toGenericError on failure. mDelegate and dialog are shared by every request of one
 * instance. login bypasses send and parseReply and reports raw text. Every request gets a
 * 40-second timeout and no retries.
 */
package mx.talrilix.service.Volley;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import mx.talrilix.model.GenericError;
import mx.talrilix.model.MobileResponse;
import mx.talrilix.util.MyUtils;

import org.json.JSONObject;

/**
 * Client of the Wizz back end (log-in, Wi-Fi, hotspot, CoDi, legal texts, equipment and TV
 * pre-sale). Every reply goes to mDelegate with the Endpoint as its parameter:
 * didFInish(MobileResponse, endpoint) for a 2xx {code, message, response} reply, the response
 * parsed with Gson as the class the caller names (a String payload as its text); a 2xx reply that
 * is not such an envelope arrives as its raw text. Any other outcome calls
 * didFinishWithError(endpoint, GenericError, status), the status being ErrorNetwork.NO_CONNECTION
 * when no reply arrived.
 */
public class WizzWebService {

    /**
     * Each call's HTTP method, base URL and path; the caller's path argument, when not empty, is
     * added as one more URL-encoded segment.
     */
    public enum Endpoint {
        ISIZZIMOVIL(Request.Method.POST, MyUtils.URL_IZZI_MOVIL, "isIzziMovil"),
        WEBVIEWSCRIPT(Request.Method.POST, MyUtils.URL_IZZI_MOVIL, "webviewScript"),
        /**
         * This entry and the next share a path but differ in base URL. performRequest honours that
         * difference, while performRequestTecnico ignores baseUrl.
         */
        HOTSPOT_CONFIGURATION_2(Request.Method.POST, MyUtils.URL_IZZI_MOVIL, "hotspot/configuration"),
        HOTSPOT_CONFIGURATION(Request.Method.POST, MyUtils.URLIZZIAPI, "hotspot/configuration"),
        WIFIINFO(Request.Method.POST, MyUtils.URLIZZIAPI, "wifi/info"),
        UPDATE_MODEM(Request.Method.POST, MyUtils.URLIZZIAPI, "wifi/updateModem"),
        QR_WIFI(Request.Method.POST, MyUtils.URLIZZIAPI, "wifi/qr"),
        VIX_STATUS(Request.Method.GET, MyUtils.URLIZZIAPI, "vix/status"),
        CHANGEPASSWORD(Request.Method.POST, MyUtils.URLIZZIAPI, "account/changePassword"),
        OLVIDEPASSWORD(Request.Method.POST, MyUtils.URLIZZIAPI, "account/forgotPassword"),
        REGISTRO(Request.Method.POST, MyUtils.URLIZZIAPI, "account/register"),
        LEGALES(Request.Method.GET, MyUtils.URLIZZIAPI, "legales"),
        PAGO_ANTICIPADO(Request.Method.GET, MyUtils.URLIZZIAPI, "payment/pagoAnticipado"),
        GET_EXTENSOSRES(Request.Method.POST, MyUtils.URLIZZIAPI, "equipos"),
        PUSHCODIPAGO(Request.Method.POST, MyUtils.URLIZZIAPI, "codi/push"),
        CODI_ESTATUS(Request.Method.POST, MyUtils.URLIZZIAPI, "codi/status"),
        PREVENTA_TV(Request.Method.GET, MyUtils.URLIZZIAPI, "preventaTv/disponibilidad"),
        PREVENTA_PAYMENTS(Request.Method.GET, MyUtils.URLIZZIAPI, "preventaTv/pagos"),
        SOLD_TVS(Request.Method.GET, MyUtils.URLIZZIAPI, "preventaTv/vendidas"),
        GET_CERCOTECS(Request.Method.GET, MyUtils.URLIZZIAPI, "preventaTv/cercotecs"),
        COMPRAR_TV(Request.Method.POST, MyUtils.URLIZZIAPI, "preventaTv/comprar"),
        CHECK_STATUS_ENVIO(Request.Method.POST, MyUtils.URLIZZIAPI, "preventaTv/estatusEnvio"),
        EVENT_WHATSAPP(Request.Method.POST, MyUtils.URLIZZIAPI, "eventos/whatsapp"),
        /**
         * These three already name URL_KONG_AWS, so both perform methods reach the same host for
         * them but put the token in different headers.
         */
        SIGUE_TECNICO(Request.Method.POST, MyUtils.URL_KONG_AWS, "tecnico/sigueTecnico"),
        MIT_TELEFONOS(Request.Method.POST, MyUtils.URL_KONG_AWS, "payment/mit/telefonos"),
        VALIDATE_PAGO(Request.Method.POST, MyUtils.URL_KONG_AWS, "preventaTv/validaPago");

        public final int method;
        public final String baseUrl;
        public final String path;

        Endpoint(int method, String baseUrl, String path) {
            this.method = method;
            this.baseUrl = baseUrl;
            this.path = path;
        }
    }

    /**
     * Appended directly to serverUrl(URL_OAUTH_TEST), with no separator added here.
     */
    private static final String LOGIN_PATH = "token";
    /**
     * 40 seconds per attempt. With zero retries this is the whole wait. A timeout has no network
     * response, so it reaches the delegate as status 10 with the no-connection message.
     */
    private static final int TIMEOUT_MS = 40000;

    /**
     * Read when a reply arrives, not when the request is sent. Replacing it while a request is in
     * flight sends that reply to the new delegate, and null drops the reply.
     */
    public WebResponseDelegate mDelegate;
    private final Context context;
    private final Gson gson = new Gson();
    /**
     * The loader opened by showDialog, or null when none is shown. It is shared by all requests of
     * this instance.
     */
    private DialogLoader dialog;

    public WizzWebService(Context context) {
        this.context = context;
    }

    public void setmDelegate(WebResponseDelegate delegate) {
        this.mDelegate = delegate;
    }

    /**
     * Sends body (none when null) to the endpoint's own base URL; an access token goes in an
     * "Authorization: Bearer" header.
     */
    public void performRequest(Endpoint endpoint, JSONObject body, Class<?> responseClass, String path,
                               boolean showLoader, String accessToken) {
        Map<String, String> headers = new HashMap<>();
        // A null or empty token adds no header at all, so the call goes out without Authorization
        // rather than with a bare "Bearer ".
        if (accessToken != null && !accessToken.isEmpty()) {
            headers.put("Authorization", "Bearer " + accessToken);
        }
        // Example: PAGO_ANTICIPADO with path "A 1" goes to serverUrl(URLIZZIAPI) +
        // "payment/pagoAnticipado/A%201".
        send(endpoint, endpoint.baseUrl, body, responseClass, path, showLoader, headers);
    }

    /**
     * Same as performRequest, but always through the AWS gateway (URL_KONG_AWS), which takes the
     * access token in the xx-izzi-A-token header as the app's other gateway calls do.
     */
    public void performRequestTecnico(Endpoint endpoint, JSONObject body, Class<?> responseClass, String path,
                                      boolean showLoader, String accessToken) {
        Map<String, String> headers = new HashMap<>();
        if (accessToken != null && !accessToken.isEmpty()) {
            headers.put("xx-izzi-A-token", accessToken);
        }
        // The base URL is fixed here whatever the endpoint names. For example, WIFIINFO sent this
        // way goes to URL_KONG_AWS + "wifi/info".
        send(endpoint, MyUtils.URL_KONG_AWS, body, responseClass, path, showLoader, headers);
    }

    /**
     * OAuth password grant: posts grant_type=password, username and password as a form to the
     * OAuth base URL's "token" path. didFInish gets the reply's text ({access_token,
     * refresh_token, ...}, read as a Token) and a null parameter; didFinishWithError gets a null
     * endpoint, the error reply's text (or a {error, error_description} JSON built from the
     * failure when there was none) and the status.
     */
    public void login(String user, String secret) {
        final Map<String, String> form = new HashMap<>();
        form.put("grant_type", "password");
        // Nulls become empty strings, so no form value is ever null.
        form.put("username", user == null ? "" : user);
        form.put("password", secret == null ? "" : secret);
        StringRequest request = new StringRequest(Request.Method.POST,
                MyUtils.serverUrl(MyUtils.URL_OAUTH_TEST) + LOGIN_PATH,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The reply's text goes through without parseReply, so the caller parses
                        // the token itself. The null parameter marks this as the log-in reply,
                        // since send always passes an Endpoint.
                        if (mDelegate != null) mDelegate.didFInish(response, null);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ErrorNetwork errorNetwork = ErrorNetwork.parseErrornetwork(error);
                String body = errorNetwork.getBody();
                // No reply, or a blank one, still gives the delegate JSON text. Example: a timeout
                // yields {"error":"10","error_description":"Revisa tu conexión a internet"}.
                if (body == null || body.trim().isEmpty()) {
                    JsonObject json = new JsonObject();
                    json.addProperty("error", String.valueOf(errorNetwork.getCode()));
                    json.addProperty("error_description", errorNetwork.getMessage());
                    body = json.toString();
                }
                if (mDelegate != null) mDelegate.didFinishWithError(null, body, errorNetwork.getCode());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes this map as the body with its default form content type,
                // because getBody and getBodyContentType are not overridden here.
                return form;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                return parseText(response);
            }
        };
        // Zero retries, so the credentials are posted at most once per call.
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The context is only used to build the queue on the first call of the process.
        VolleySingleton.getInstance(context).addToRequestQueue(request);
    }

    private void send(final Endpoint endpoint, String baseUrl, JSONObject body, final Class<?> responseClass,
                      String path, final boolean showLoader, final Map<String, String> headers) {
        // The endpoint path is appended directly, with no separator added here.
        String url = MyUtils.serverUrl(baseUrl) + endpoint.path;
        if (path != null && !path.isEmpty()) {
            // Uri.encode also escapes '/', so "a/b" becomes the single segment "a%2Fb", not two
            // segments.
            url += "/" + Uri.encode(path);
        }
        // Encoded once, as UTF-8 to match getBodyContentType. A null body sends no content, even
        // for POST.
        final byte[] bodyBytes = body == null ? null : body.toString().getBytes(StandardCharsets.UTF_8);
        if (showLoader) {
            // Shown before queueing so it stays up while the request runs. Both listeners hide it.
            showDialog();
        }
        StringRequest request = new StringRequest(endpoint.method, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (showLoader) hideDialog();
                        // parseReply decides the type, so the delegate receives either a
                        // MobileResponse or the reply's raw String.
                        if (mDelegate != null) mDelegate.didFInish(parseReply(response, responseClass), endpoint);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (showLoader) hideDialog();
                ErrorNetwork errorNetwork = ErrorNetwork.parseErrornetwork(error);
                if (mDelegate != null) {
                    // The status is ErrorNetwork's code: the HTTP status, or 10 when nothing came
                    // back.
                    mDelegate.didFinishWithError(endpoint, toGenericError(errorNetwork), errorNetwork.getCode());
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The same map is used for every attempt. With no token it is empty.
                return headers;
            }

            @Override
            public String getBodyContentType() {
                // Declared as JSON for every request, even a GET that has no body.
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                return bodyBytes;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // Overridden so the body is decoded with the reply's charset. StringRequest's
                // default falls back to ISO-8859-1 when the reply names none.
                return parseText(response);
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(context).addToRequestQueue(request);
    }

    /**
     * The body's text, in the charset its Content-Type names or else UTF-8.
     */
    private static Response<String> parseText(NetworkResponse response) {
        try {
            // A Content-Type without a charset decodes as UTF-8. Only an unknown charset name
            // reaches the catch.
            String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            // Cache headers are parsed so that the queue's DiskBasedCache can keep replies the
            // server marks cacheable.
            return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }

    private Object parseReply(String text, Class<?> responseClass) {
        JsonElement json;
        try {
            // Text that is not JSON throws JsonSyntaxException, a RuntimeException, and is handed
            // back as it came.
            json = JsonParser.parseString(text);
        } catch (RuntimeException e) {
            return text;
        }
        // An empty reply parses to JsonNull. An array or a bare value is not an envelope either.
        // All of these return the raw text.
        if (json == null || !json.isJsonObject()) {
            return text;
        }
        JsonObject object = json.getAsJsonObject();
        // Any one of the three keys makes the reply an envelope. For example, {"message":"ok"}
        // gives a MobileResponse with a null code and a null payload.
        if (!object.has("code") && !object.has("message") && !object.has("response")) {
            return text;
        }
        Object payload = null;
        JsonElement response = object.get("response");
        if (response != null && !response.isJsonNull()) {
            if (responseClass == null || responseClass == String.class) {
                // With no class or String.class, a primitive payload gives its plain text ("abc"
                // becomes abc), and an object or array gives its JSON text.
                payload = response.isJsonPrimitive() ? response.getAsString() : response.toString();
            } else {
                // Gson maps keys to the class's field names. Unknown keys are ignored, and missing
                // ones leave fields at their defaults.
                payload = gson.fromJson(response, responseClass);
            }
        }
        // Code and message are read as text, so a numeric code 200 arrives as "200". Either is
        // null when absent.
        return new MobileResponse<>(text(object, "code"), text(object, "message"), payload);
    }

    /**
     * The server's {code, message} when the error reply carries them; otherwise the status as the
     * code and ErrorNetwork's message.
     */
    private static GenericError toGenericError(ErrorNetwork errorNetwork) {
        String code = null;
        String message = null;
        // The body is null when no reply arrived, which leaves status 10 and the no-connection
        // message.
        if (errorNetwork.getBody() != null) {
            try {
                JsonElement json = JsonParser.parseString(errorNetwork.getBody());
                if (json.isJsonObject()) {
                    // Each key falls back on its own. For example, {"code":"E7"} with no message
                    // gives code E7 and ErrorNetwork's message.
                    code = text(json.getAsJsonObject(), "code");
                    message = text(json.getAsJsonObject(), "message");
                }
            } catch (RuntimeException ignored) {
            }
        }
        return new GenericError(code != null ? code : String.valueOf(errorNetwork.getCode()),
                message != null ? message : errorNetwork.getMessage());
    }

    private static String text(JsonObject object, String key) {
        JsonElement element = object.get(key);
        if (element == null || element.isJsonNull()) return null;
        // Primitives give their plain text (7 becomes "7", true becomes "true"), and objects and
        // arrays give their JSON text.
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }

    private void showDialog() {
        // A fragment manager needs an Activity, so with any other context the request runs without
        // a loader.
        if (!(context instanceof Activity)) return;
        try {
            dialog = new DialogLoader();
            dialog.setCancelable(false);
            // show commits a fragment transaction, which throws once the activity has saved its
            // state. The request is still sent, without a loader.
            dialog.show(((Activity) context).getFragmentManager(), "");
        } catch (Exception ignored) {
        }
    }

    private void hideDialog() {
        try {
            // The state-loss variant avoids the same exception when a reply lands while the
            // activity is stopped.
            if (dialog != null) dialog.dismissAllowingStateLoss();
        } catch (Exception ignored) {
        }
        // Cleared even if dismissal failed, so a later hide never reaches an old dialog.
        dialog = null;
    }
}
