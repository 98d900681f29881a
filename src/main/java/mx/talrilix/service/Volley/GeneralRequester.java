/*
 * Builds JSON HTTP requests with Volley against three base URL constants and reports every result
 * to a single delegate. Each result is tagged with an integer code that the caller chooses. Each
 * public feature method puts together a header map, usually a session token and an origin value,
 * and an optional JSON body. It passes them with an Endpoint constant, which gives the relative
 * path and HTTP method, to one of three send methods that differ only in their base URL. A send
 * method can show a shared blocking loader, queues the request with a 40-second timeout and one
 * retry, and on completion hides the loader before calling the delegate. The loaders field counts
 * open requests, so overlapping requests share one loader dialog.
 */
package mx.talrilix.service.Volley;

import android.app.Activity;
import android.app.Dialog;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GeneralRequester {
    /**
     * Each base ends with a slash. The send methods append Endpoint.value directly after whatever
     * MyUtils.serverUrl returns for the base, so the relative paths in Endpoint start without a
     * slash.
     */
    public static final String URL = "https://www.cableco.example/appMovil/";
    public static final String URL_IZZI_AWS = "https://prod.cableapiweb.example/";
    public static final String URL_IZZI_API = "https://www.cableco.example/cable-api/";
    public native String getSaldo1();
    public native String getSaldo2();
    public static final int NO_INTERNET = 100;
    private static final String CANAL = "IZZI", PLATFORM = "MOBILE_MC";

    /**
     * Not read by any code shown here.
     */
    private WebResponseDelegate delegateServicioViejo;
    private GeneralRequesterDelegate delegate;
    /**
     * The loader on screen. It is created when loaders goes from 0 to 1 and dismissed when loaders
     * returns to 0.
     */
    private DialogLoader dialog;
    /**
     * Serves two roles: it is the context handed to VolleySingleton to get the request queue, and
     * it supplies the fragment manager that shows the loader.
     */
    private Activity activity;
    private Dialog loadingOverlay;
    /**
     * Number of requests in flight that asked for a loader. Only showDialogV2 and hideDialogV2
     * change it, and each send method calls them in matched pairs: one show before queuing and one
     * hide in whichever listener fires.
     */
    private int loaders;

    /**
     * Receives every outcome from every send method. The code argument is passed back unchanged
     * from the public method, so one delegate can tell apart several requests that run at the same
     * time.
     */
    public interface GeneralRequesterDelegate {
        void onSuccessRequest(JSONObject response, int code);

        /**
         * The error comes from ErrorNetwork.parseErrornetwork applied to the VolleyError. This
         * includes responses whose body could not be parsed as a JSON object.
         */
        void onFailureRequest(ErrorNetwork error, int code);
    }

    /**
     * Each constant pairs a relative path with a Volley Request.Method value. The constant does
     * not record its base URL: that choice is made by the public method, through the send method
     * it calls.
     */
    public enum Endpoint {
        DISNEY_STATUS("dpService/status", Request.Method.POST),
        DISNEY_SMS("dpService/send-activation-sms", Request.Method.POST),
        DISNEY_SMS_VALIDATE("dpService/url-activacion", Request.Method.POST),
        DISNEY_URL_CUENTA("izzi/adp/producto/disney-plus", Request.Method.POST),

        VIXOREDYE_STATUS("izzi/adp/producto/dpuservices/serv/status", Request.Method.POST),
        VIXOREDYE_SMS("izzi/adp/producto/dpuservices/serv/sendCodeActivationSMS", Request.Method.POST),
        VIXOREDYE_SMS_VALIDATE("izzi/adp/producto/dpuservices/serv/urlActivation", Request.Method.POST),

        VIX_STATUS("izzi/adp/producto/vix/status", Request.Method.POST),

        INFO_NETFLIX("nfService/getInfoAccount", Request.Method.POST),
        SEND_SMS_NETFLIX("nfService/sendSMS", Request.Method.POST),
        RESEND_SMS_NETFLIX("nfService/resendSMS", Request.Method.POST),
        VALIDATE_SMS_NETFLIX("nfService/validateSMS", Request.Method.POST),
        GET_TOKEN_NETFLIX("netflix/getToken", Request.Method.POST),

        GET_OPCIONES_TRAMITES("solicitud/siebel/tramites/opciones", Request.Method.POST),
        SEND_PAGO_NO_REFLEJADO("solicitud/siebel/tramites/pago-no-reflejado", Request.Method.POST),
        SEND_CARGO_NO_RECONOCIDO("solicitud/siebel/tramites/cargo-no-reconocido", Request.Method.POST),
        SEND_FALLA_SERVICIO("solicitud/siebel/tramites/rembolso-falla-servicio", Request.Method.POST),
        SEND_RFC("solicitud/siebel/tramites/actualizar-rfc", Request.Method.POST),
        SEND_CAMBIO_DOMICILIO("solicitud/siebel/tramites/cambio-domicilio", Request.Method.POST),
        SEND_CAMBIO_DOMICILIO_COBERTURA("solicitud/siebel/tramites/validarCobertura", Request.Method.POST),
        SEND_PORTABILIDAD("solicitud/siebel/tramites/portabilidad-activo", Request.Method.POST),
        GET_ORDEN_ABIERTA("solicitud/siebel/tramites/orden-abierta", Request.Method.POST),
        VALIDA_ORDEN("solicitud/siebel/tramites/valida-orden", Request.Method.POST),
        SEND_CONFIRMACION_VISITA("solicitud/siebel/tramites/confirmar-visita", Request.Method.POST),
        GET_HORARIOS_DISPONIBLES("solicitud/siebel/tramites/disponibilidad-horario", Request.Method.POST),
        SEND_REPROGRAMACION("solicitud/siebel/tramites/reprogramar-visita", Request.Method.POST),
        SEND_CANCELACION("solicitud/siebel/tramites/cancelar-visita", Request.Method.POST),
        SEND_QUEJA("solicitud/mistramites/tramites/queja", Request.Method.POST),
        GET_SEGUIMIENTOS("solicitud/siebel/tramites/historicCN", Request.Method.POST),
        VALIDA_CN_ABIERTO("solicitud/siebel/tramites/validateBusinessCase", Request.Method.POST),

        WHATS_APP("chats1/save-event-whatsapp", Request.Method.POST),

        INFO_ACCOUNT("izzi/ms/account/info-account", Request.Method.POST),
        /**
         * The only GET constant. Its caller sends a null body and puts the account number in a
         * header.
         */
        CAM_ESTATUS("payment-management/getCamStatus", Request.Method.GET),
        ESTADO_CUENTA("estado/actual", Request.Method.POST),
        REFRESH_PAQUETE("izzi/adp/producto/paquete-cliente", Request.Method.POST);

        /**
         * Public and mutable. Each enum constant is one shared instance, so changing value,
         * directly or through setValue, changes the path for every later request in the process.
         */
        public String value;
        /**
         * One of Volley's Request.Method integer constants. It is passed straight to the
         * JsonObjectRequest constructor.
         */
        public int method;

        Endpoint(String value, int method) {
            this.value = value;
            this.method = method;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * The delegate may be a different object from the activity. The activity is still needed for
     * the request queue and for the loader.
     */
    public GeneralRequester(Activity activity, GeneralRequesterDelegate delegate) {
        this.activity = activity;
        this.delegate = delegate;
    }

    public GeneralRequester(GeneralRequesterDelegate delegate) {
        this.activity = new Activity();
        this.delegate = delegate;
    }

    /**
     * The activity must implement GeneralRequesterDelegate. If it does not, the cast throws
     * ClassCastException here, at construction, rather than later when a response arrives.
     */
    public GeneralRequester(Activity activity) {
        this.activity = activity;
        this.delegate = (GeneralRequesterDelegate) activity;
    }

    public void sendSMSDisney(String token, String numero,String productCode, int code) {
        // An exception while building headers or the body ends the method before the send call. No
        // request is queued, no delegate callback fires, and the loader count stays unchanged.
        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            // The session token travels in this custom header, not in the body. Every token-based
            // method in this class uses the same header name.
            headers.put("xx-izzi-A-token", token);
            // The origin value differs by feature group. This group and the orders group use one
            // value, the group starting at getInfoNetflix uses another, and the tramites
            // submissions use a third.
            headers.put("origin", "IZZIAPP");

            JSONObject params = new JSONObject();
            params.put("phoneNumber", "");
            params.put("product", productCode);
            // Passing true shows the blocking loader until either listener runs.
            sendRequestIZZIApi(Endpoint.DISNEY_SMS, params, headers, code, true);

        } catch (Exception e) { }
    }

    public void getDisneyStatus(String token, int code) {
        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("xx-izzi-A-token", token);
            headers.put("origin", "IZZIAPP");
            // A null body sends the POST with no JSON payload. Passing false shows no loader, so
            // the counter is not touched and the result arrives only through the delegate.
            sendRequestIZZIApi(Endpoint.DISNEY_STATUS, null, headers, code, false);

        } catch (Exception e) { }
    }

    //Servicio AWS
    public void getVixOrEdyeStatus(String token, int code) {
        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("xx-izzi-A-token", token);
            headers.put("origin", "IZZIAPP");
            // Headers match getDisneyStatus, but this status check goes through sendRequestAWS and
            // so uses the second base URL.
            sendRequestAWS(Endpoint.VIXOREDYE_STATUS, null, headers, code, false);

        } catch (Exception e) { }
    }

    public void sendSMSVixOrEdye(String token, String phoneNumber,String productCode, int code) {
        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("xx-izzi-A-token", token);
            headers.put("origin", "IZZIAPP");
            JSONObject params = new JSONObject();
            params.put("phoneNumber", "");
            params.put("product", productCode);
            sendRequestAWS(Endpoint.VIXOREDYE_SMS, params, headers, code, true);
        } catch (Exception e) { }
    }

    /**
     * Same body shape as validateSMSDisney: the smsCode and product keys. The request goes to the
     * second base URL instead.
     */
    public void validateSMSVixOrEdye(String token, String smsCode,String productCode, int code) {

        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("xx-izzi-A-token", token);
            headers.put("origin", "IZZIAPP");

            JSONObject params = new JSONObject();
            params.put("smsCode", smsCode);
            params.put("product", productCode);
            sendRequestAWS(Endpoint.VIXOREDYE_SMS_VALIDATE, params, headers, code, true);

        } catch (Exception e) { }

    }


    /**
     * Runs without a loader, like the other status lookups. Callers learn the outcome only from
     * the delegate callback with this code.
     */
    public void getInfoNetflix(String token, int code) {
        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("xx-izzi-A-token", token);
            headers.put("origin", "WIZZPM");
            sendRequestIZZIApi(Endpoint.INFO_NETFLIX, null, headers, code, false);

        } catch (Exception e) { }
    }

    /**
     * No body is sent. The token header is the only request-specific data in the request.
     */
    public void sendSMSNetflix(String token, int code) {
        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("xx-izzi-A-token", token);
            headers.put("origin", "WIZZPM");
            sendRequestIZZIApi(Endpoint.SEND_SMS_NETFLIX, null, headers, code, true);

        } catch (Exception e) { }
    }

    /**
     * Identical to sendSMSNetflix except for the endpoint. The two differ only in the path they
     * hit.
     */
    public void resendSMSNetflix(String token, int code) {
        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("xx-izzi-A-token", token);
            headers.put("origin", "WIZZPM");
            sendRequestIZZIApi(Endpoint.RESEND_SMS_NETFLIX, null, headers, code, true);

        } catch (Exception e) { }
    }

    public void validaSMSNetflix(String token, String codigo, int code) {
        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("xx-izzi-A-token", token);
            headers.put("origin", "WIZZPM");
            // The user-entered code goes in a header named token, separate from the session-token
            // header, and no body is sent.
            headers.put("token", codigo);
            sendRequestIZZIApi(Endpoint.VALIDATE_SMS_NETFLIX, null, headers, code, true);

        } catch (Exception e) { }
    }

    /**
     * Shows a loader, unlike getInfoNetflix, although both send only headers.
     */
    public void getURLNetflix(String token, int code) {
        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("xx-izzi-A-token", token);
            headers.put("origin", "WIZZPM");
            sendRequestIZZIApi(Endpoint.GET_TOKEN_NETFLIX, null, headers, code, true);

        } catch (Exception e) { }
    }


    public void validateSMSDisney(String token, String smsCode,String productCode, int code) {

        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("xx-izzi-A-token", token);
            headers.put("origin", "IZZIAPP");

            // Body keys are the same as in validateSMSVixOrEdye, but this request goes through
            // sendRequestIZZIApi and so to the third base URL.
            JSONObject params = new JSONObject();
            params.put("smsCode", smsCode);
            params.put("product", productCode);
            sendRequestIZZIApi(Endpoint.DISNEY_SMS_VALIDATE, params, headers, code, true);

        } catch (Exception e) { }
    }

    //ENDPOINTS USADOS EN TRAMITES
    public void sendQueja(String token, String queja, String quienAtendio, String fecha, String hora, String details, int code) {
        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("xx-izzi-A-token", token);
            headers.put("origin", "WIZZ");

            JSONObject params = new JSONObject();
            params.put("queja", queja);
            params.put("quienAtendio", quienAtendio);
            params.put("fecha", fecha);
            params.put("hora", hora);
            // The details argument is sent under the key descripcion. Body keys here do not always
            // match the parameter names.
            params.put("descripcion", details);

            sendRequestAWS(Endpoint.SEND_QUEJA, params, headers, code, true);

        } catch (Exception e) { }
    }

    /**
     * Every argument except the token becomes a string field in the body. For example, telAlta is
     * sent as telefonoServicio.
     */
    public void sendPortabilidad(String token, String compania, String telPortar, String nip, String telAlta, int code) {
        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("xx-izzi-A-token", token);
            headers.put("origin", "WIZZ");
            JSONObject params = new JSONObject();
            params.put("compania", compania);
            params.put("telefonoPortar", telPortar);
            params.put("nip", nip);
            params.put("telefonoServicio", telAlta);

            sendRequestAWS(Endpoint.SEND_PORTABILIDAD, params, headers, code, true);

        } catch (Exception e) {
        }
    }

    /**
     * Posts the new address fields plus a list of attachment URIs to the change-of-address
     * endpoint on the second base URL.
     */
    public void sendCambioDomicilio(String token, String cp, String direccionNueva,
                                    String referencia, ArrayList<String> listaUri, String fecha,
                                    String hora, String latitud, String longitud, int code) {
        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("xx-izzi-A-token", token);
            headers.put("origin", "WIZZ");
            JSONObject params = new JSONObject();
            params.put("cp", cp);
            params.put("direccionNueva", direccionNueva);
            params.put("referenciaCasa", referencia);
            params.put("fecha", fecha);
            params.put("hora", hora);
            params.put("latitud", latitud);
            params.put("longitud", longitud);

            // The array keeps the order of listaUri. An empty list sends an empty array. A null
            // list throws inside the try, so no request is made.
            JSONArray json = new JSONArray();
            for(String uri : listaUri) {
                json.put(uri);
            }
            params.put("comprobante", json);
            sendRequestAWS(Endpoint.SEND_CAMBIO_DOMICILIO, params, headers, code, true);
        } catch (Exception e) {
        }
    }

    /**
     * The postal-code argument, named numero, is sent as cp. This method alone in the tramites
     * group uses the same origin value as the orders methods.
     */
    public void validarCobertura(String token, String numero, int code) {
        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("xx-izzi-A-token", token);
            headers.put("origin", "IZZIAPP");
            JSONObject params = new JSONObject();
            params.put("cp", numero);
            sendRequestAWS(Endpoint.SEND_CAMBIO_DOMICILIO_COBERTURA, params, headers, code, true);

        } catch (Exception e) {
        }
    }

    /**
     * Copies each address and tax field into the body under its own key. The file URIs go into an
     * array under archivo.
     */
    public void enviarRFC(String token, String rfc, String razonSoc, String regimenFiscal, String domicilio,
                          String nExt, String nInt, String colonia, String municipio, String estado, String cp,
                          String cfdi, ArrayList<String> uris, int code) {
        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("xx-izzi-A-token", token);
            headers.put("origin", "WIZZ");

            JSONObject params = new JSONObject();
            params.put("rfc", rfc);
            params.put("razonSocial", razonSoc);
            params.put("regimenFiscal", regimenFiscal);
            params.put("calle", domicilio);
            params.put("numeroExt", nExt);
            params.put("numeroInt", nInt);
            params.put("colonia", colonia);
            params.put("municipio", municipio);
            params.put("estado", estado);
            params.put("cp", cp);
            params.put("cfdi", cfdi);

            // The URIs are copied one by one into a JSONArray so they are serialized as a JSON
            // array, not as the string form of the list.
            JSONArray json = new JSONArray();
            for (String uri : uris) {
                json.put(uri);
            }

            params.put("archivo", json);
            sendRequestAWS(Endpoint.SEND_RFC, params, headers, code, true);
        } catch (Exception e) {
        }
    }

    public void enviarFalloServicio(String token, String detalles, String fecha, ArrayList<String> uris, int code) {
        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("xx-izzi-A-token", token);
            headers.put("origin", "WIZZ");

            JSONObject params = new JSONObject();
            // The fecha argument is sent under rangoDias. The affected services come from the uris
            // list as the servicioReportar array.
            params.put("rangoDias", fecha);
            params.put("detalles", detalles);
            JSONArray json = new JSONArray();
            for(String uri : uris) {
                json.put(uri);
            }
            params.put("servicioReportar", json);

            sendRequestAWS(Endpoint.SEND_FALLA_SERVICIO, params, headers, code, true);

        } catch (Exception e) { }
    }
    /**
     * The referencia list holds the disputed charge entries. It is sent as the cargos array,
     * keeping the list order.
     */
    public void enviarCargoNoReconocido(String token, String motivo, ArrayList<String> referencia, int code) {
        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("xx-izzi-A-token", token);
            headers.put("origin", "WIZZ");
            JSONObject params = new JSONObject();
            params.put("motivo", motivo);
            JSONArray json = new JSONArray();
            for(String uri : referencia) {
                json.put(uri);
            }
            params.put("cargos", json);
            sendRequestAWS(Endpoint.SEND_CARGO_NO_RECONOCIDO, params, headers, code, true);


        } catch (Exception e) { }
    }

    public void enviarPagoNoReflejado(String token, String lugarPago, String monto, String fecha, String hora,
                                      String referencia, String beneficiario, ArrayList<String> comprobantes, int code) {
        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("xx-izzi-A-token", token);
            headers.put("origin", "WIZZ");
            JSONObject params = new JSONObject();
            params.put("lugarPago", lugarPago);
            params.put("monto", monto);
            params.put("fecha", fecha);
            params.put("hora", hora);
            params.put("referencia", referencia);
            params.put("beneficiario", beneficiario);

            // Receipts are sent as an array. As with the other list arguments, a null list aborts
            // the request silently.
            JSONArray json = new JSONArray();
            for(String uri : comprobantes) {
                json.put(uri);
            }
            params.put("combrobante", json);
            sendRequestAWS(Endpoint.SEND_PAGO_NO_REFLEJADO, params, headers, code, true);

        } catch (Exception e) { }
    }

    /**
     * A null body with the loader shown. The server response arrives with the caller's code.
     */
    public void getOpcionesTramites(String token, int code) {
        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("xx-izzi-A-token", token);
            headers.put("origin", "IZZIAPP");
            sendRequestAWS(Endpoint.GET_OPCIONES_TRAMITES, null, headers, code, true);

            } catch (Exception e) { }
    }

    public void obtenerOrdenesAbiertas(String user, int code) {
        try {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("xx-izzi-A-token", user);
        headers.put("origin", "IZZIAPP");

            // An empty object, unlike null, sends {} as the POST body.
            JSONObject params = new JSONObject();
            sendRequestAWS(Endpoint.GET_ORDEN_ABIERTA, params, headers, code, true);

        } catch (Exception e) { }
    }

    /**
     * The order number passed in is sent under the key orden4digits.
     */
    public void validaOrden(String user, String numeroOrden, int code) {
        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("xx-izzi-A-token", user);
            headers.put("origin", "IZZIAPP");

            JSONObject params = new JSONObject();
            params.put("orden4digits", numeroOrden);
            sendRequestAWS(Endpoint.VALIDA_ORDEN, params, headers, code, true);

        } catch (Exception e) { }
    }
    /**
     * The dialog flag passes straight through as showLoading. It has nothing to do with the dialog
     * field.
     */
    public void getPaqueteV2(String token, int code, boolean dialog) {
        try{
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("xx-izzi-A-token", token);
            headers.put("origin", "IZZIAPP");

            sendRequestAWS(Endpoint.REFRESH_PAQUETE, null, headers, code, dialog);

        }catch (Exception e){
        }

    }

    /**
     * Confirmation, scheduling, rescheduling and cancellation all key the order as orderNumber in
     * the body.
     */
    public void confirmarVisita(String user, String numeroOrden, int code) {
        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("xx-izzi-A-token", user);
            headers.put("origin", "IZZIAPP");

            JSONObject params = new JSONObject();
            params.put("orderNumber", numeroOrden);
            sendRequestAWS(Endpoint.SEND_CONFIRMACION_VISITA, params, headers, code, true);

        } catch (Exception e) { }
    }

    /**
     * Sends the order number and the requested date. The available slots come back in the
     * delegate's JSONObject.
     */
    public void getHorariosDisponibles(String user, String numeroOrden, String fecha, int code) {
        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("xx-izzi-A-token", user);
            headers.put("origin", "IZZIAPP");

            JSONObject params = new JSONObject();
            params.put("orderNumber", numeroOrden);
            params.put("fecha", fecha);
            sendRequestAWS(Endpoint.GET_HORARIOS_DISPONIBLES, params, headers, code, true);
        } catch (Exception e) {
        }
    }
    public void reprogramarOrden(String user, String numeroOrden, String fecha, String hora, int code) {
        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("xx-izzi-A-token", user);
            headers.put("origin", "IZZIAPP");

            JSONObject params = new JSONObject();
            params.put("orderNumber", numeroOrden);
            params.put("fecha", fecha);
            params.put("hora", hora);
            sendRequestAWS(Endpoint.SEND_REPROGRAMACION, params, headers, code, true);

        } catch (Exception e) { }
    }
    /**
     * Cancellation adds a motivo field next to orderNumber.
     */
    public void cancelarOrden(String user, String numeroOrden, String motivo, int code) {
        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("xx-izzi-A-token", user);
            headers.put("origin", "IZZIAPP");

            JSONObject params = new JSONObject();
            params.put("orderNumber", numeroOrden);
            params.put("motivo", motivo);
            sendRequestAWS(Endpoint.SEND_CANCELACION, params, headers, code, true);

        } catch (Exception e) { }
    }
    /**
     * Sends an empty JSON object as the body, like obtenerOrdenesAbiertas, so the POST carries {}.
     */
    public void obtenerSeguimientos(String user, int code) {
        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("xx-izzi-A-token", user);
            headers.put("origin", "IZZIAPP");

            JSONObject params = new JSONObject();
            sendRequestAWS(Endpoint.GET_SEGUIMIENTOS, params, headers, code, true);

        } catch (Exception e) { }
    }

    /**
     * tipoCaso is sent as businessCaseType. The reply tells the delegate whether a case of that
     * type exists.
     */
    public void validaCasoAbierto(String user, String tipoCaso, int code) {
        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("xx-izzi-A-token", user);
            headers.put("origin", "IZZIAPP");

            JSONObject params = new JSONObject();
            params.put("businessCaseType", tipoCaso);
            sendRequestAWS(Endpoint.VALIDA_CN_ABIERTO, params, headers, code, true);
        } catch (Exception e) { }
    }

    public void whatsAppEvent(String cuenta,String correo, String nombre, String phone,String rpt, String metodo, int code) {
        try {
            // The header map is left empty, so no token or origin header is set. Account data goes
            // only in the body.
            HashMap<String, String> headers = new HashMap<>();
            JSONObject params = new JSONObject();
            params.put("contrato", cuenta);
            params.put("correo", correo);
            params.put("nombre", nombre);
            params.put("telefono", phone);
            params.put("rpt", rpt);
            params.put("metodo", metodo);
            // Goes through sendRequest and so to the first base URL, like getStatusCam and
            // getEstadoCuenta.
            sendRequest(Endpoint.WHATS_APP, params, headers, code, true);
        } catch (Exception e) {
        }
    }

    /**
     * showLoading lets the caller refresh account data quietly in the background or behind the
     * loader.
     */
    public void getInfoAccount(String token, int code, boolean showLoading) {
        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("xx-izzi-A-token", token);
            headers.put("origin", "IZZIAPP");
            sendRequestAWS(Endpoint.INFO_ACCOUNT, null, headers, code, showLoading);
        } catch (Exception e) { }
    }

    public void getStatusCam(String account, int code, boolean showLoading) {
        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            // With a GET and a null body, the account number travels only in this header.
            headers.put("account", account);
            headers.put("origin", "IZZIAPP");
            sendRequest(Endpoint.CAM_ESTATUS, null, headers, code, showLoading);
        } catch (Exception e) {
        }
    }

    /**
     * Posts the account number in the body, with an empty header map, to the first base URL.
     */
    public void getEstadoCuenta(String accountno, int code) {
        try {
            HashMap<String, String> headers = new HashMap<>();
            JSONObject params = new JSONObject();
            params.put("account", accountno);

            sendRequest(Endpoint.ESTADO_CUENTA, params, headers, code, true);
        } catch (Exception e) {
        }
    }




    /**
     * The three send methods are identical except for the base URL constant passed to
     * MyUtils.serverUrl. A change to the timeout, retry or callbacks in one of them does not reach
     * the other two.
     */
    public void sendRequest(final Endpoint endpoint, JSONObject jsonObject, final Map<String, String> headers, final int code, final boolean showLoading) {
        if (showLoading) {
            showDialogV2();
        }
        // The relative path is joined to the serverUrl result with no separator. For ESTADO_CUENTA
        // the URL is that result followed by estado/actual.
        String urlSubcription = mx.talrilix.util.MyUtils.serverUrl(URL) + endpoint.value;
        // A null jsonObject sends no body. Volley parses the reply as a JSONObject, so an empty
        // body or a top-level JSON array fails parsing and reaches the error listener, not the
        // success listener.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                endpoint.method,
                urlSubcription,
                jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The loader is hidden before the delegate runs. If the delegate starts
                        // another request with a loader inside the callback, the count goes 1 to 0
                        // and dismisses, then 0 to 1 and shows a new dialog.
                        if (showLoading) {
                            hideDialogV2();
                        }
                        delegate.onSuccessRequest(response, code);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (showLoading) {
                    hideDialogV2();
                }
                // Uses the same code as success, so the delegate matches the failure to the call
                // that started it.
                delegate.onFailureRequest(ErrorNetwork.parseErrornetwork(error), code);
            }
        }) {
            // Returns the caller's map as it is, each time Volley asks for headers, including on a
            // retry.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers;
            }
        };
        // The timeout is in milliseconds. With one retry and DEFAULT_BACKOFF_MULT of 1, the first
        // attempt waits 40000 ms and the retry waits 40000 + 40000 × 1 = 80000 ms. A timing-out
        // request can therefore take about 120 s before the error listener fires.
        int socketTimeout = 40000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjReq.setRetryPolicy(policy);
        // The queue comes from VolleySingleton using the stored activity. The results come back
        // only through the two listeners above.
        VolleySingleton.getInstance(activity).addToRequestQueue(jsonObjReq);
    }

    public void sendRequestAWS(final Endpoint endpoint, JSONObject jsonObject, final Map<String, String> headers, final int code, final boolean showLoading) {
        if (showLoading) {
            showDialogV2();
        }
        // The only difference from sendRequest is this base URL constant.
        String urlSubcription = mx.talrilix.util.MyUtils.serverUrl(URL_IZZI_AWS) + endpoint.value;
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                endpoint.method,
                urlSubcription,
                jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (showLoading) {
                            hideDialogV2();
                        }
                        delegate.onSuccessRequest(response, code);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (showLoading) {
                    hideDialogV2();
                }
                delegate.onFailureRequest(ErrorNetwork.parseErrornetwork(error), code);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers;
            }
        };
        int socketTimeout = 40000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjReq.setRetryPolicy(policy);
        VolleySingleton.getInstance(activity).addToRequestQueue(jsonObjReq);
    }

    public void sendRequestIZZIApi(final Endpoint endpoint, JSONObject jsonObject, final Map<String, String> headers, final int code, final boolean showLoading) {
        if (showLoading) {
            showDialogV2();
        }
        // The only difference from sendRequest is this base URL constant.
        String urlSubcription = mx.talrilix.util.MyUtils.serverUrl(URL_IZZI_API) + endpoint.value;
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                endpoint.method,
                urlSubcription,
                jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (showLoading) {
                            hideDialogV2();
                        }
                        delegate.onSuccessRequest(response, code);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (showLoading) {
                    hideDialogV2();
                }
                delegate.onFailureRequest(ErrorNetwork.parseErrornetwork(error), code);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers;
            }
        };
        int socketTimeout = 40000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjReq.setRetryPolicy(policy);
        VolleySingleton.getInstance(activity).addToRequestQueue(jsonObjReq);
    }

    /**
     * Two overlapping requests show it in turn: the first call takes loaders from 0 to 1 and
     * creates the dialog, the second takes it from 1 to 2 and returns. Exceptions from showing are
     * swallowed after the count has already been raised.
     */
    private void showDialogV2() {
        try {
            // Overlapping requests share one loader, which closes when the last of them ends.
            if (loaders++ > 0) return;
            // Reached only when the count was 0 before the increment. The dialog is not
            // cancelable, so the user cannot close it while requests run. It is shown through the
            // activity's fragment manager with an empty tag.
            dialog = new DialogLoader();
            dialog.setCancelable(false);
            dialog.show(activity.getFragmentManager(), "");
        } catch (Exception e) {
        }
    }

    /**
     * Continuing the two-request trace: the first finish takes loaders from 2 to 1 and returns,
     * and the second takes it from 1 to 0 and dismisses. Only listeners whose request called
     * showDialogV2 call this method, which keeps the pairs matched.
     */
    private void hideDialogV2() {
        try {
            if (--loaders > 0) return;
            // Dismisses the dialog created at the most recent 0-to-1 step. Any exception from
            // dismissing is swallowed, and the count stays at 0.
            dialog.dismiss();

        } catch (Exception e) {
        }
    }

}
