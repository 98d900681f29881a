/*
 * Sends the app's card-token, payment and promotion calls through a shared Volley queue and
 * reports each reply to one WebServiceDelegate, tagged with the caller's int code. Each public
 * method builds a header map, usually platform and channel plus sometimes rpt, and sometimes a
 * JSON body. It then hands them to sendRequest, which picks the backend by code, parses the reply
 * into a JSONObject, sets the retry policy and queues the request. The callbacks read the delegate
 * field when a reply arrives, so one delegate serves every pending request and must be set by
 * then.
 */
package mx.talrilix.service.Volley;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import mx.talrilix.app.Extensores.adapter.Extensor;
import mx.talrilix.app.TalriLixApplication;
import mx.talrilix.model.MyAccount;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebService {

    /**
     * Tags echoed back to the delegate so it can tell replies apart; the values only need to
     * differ from each other. sendRequest and getReference change behaviour for CODE_PREVENTA, and
     * the mit/webpayplus getTokens overload always uses CODE_GET_TARJETAS.
     */
    public static final int CODE_GET_TARJETAS = 0;
    public static final int CODE_PAGAR = 1;
    public static final int CODE_DELETE = 2;
    public static final int CODE_REFERENCE = 3;
    public static final int CODE_DOMICILIAR = 4;
    public static final int CODE_5MEGAS = 5;
    public static final int CODE_PAYPAL = 6;
    public static final int CODE_PREVENTA = 7;
    public static final int CODE_CAM = 8;

    private static final String URL = "https://api.example/service-api/";
    private static final String URL_IZZIWEBLOGIC = "https://legacy.example/movil/";

    /**
     * Default platform header. postPayPalUrl, getReference and getWPPTv2 can send a different
     * value.
     */
    private static final String PLATFORM = "MOBILE_MC";
    private Context context;

    /**
     * Shared by every request from this instance. setDelegate must have been called before any
     * reply comes back.
     */
    private WebServiceDelegate delegate;


    /**
     * Gets either the parsed JSONObject or an ErrorNetwork, each together with the code the
     * request was sent with.
     */
    public interface WebServiceDelegate{
        void onSuccessRequest(JSONObject response, int code);
        void onFailureRequest(ErrorNetwork error, int code);
    }

    public WebService(Context context){
        this.context = context;
    }

    /**
     * Lists the saved tokens for an account with a GET that carries platform and channel headers.
     * The reply comes back under the given code.
     */
    public void getTokens(String accountNum, int code) {
        Map<String , String> headers = new HashMap<>();
        String channel;
        // Needs a current account with a non-null origin, or equals throws. The origin "wizzpm"
        // maps to "WIZZ", and every other origin maps to "TALRILIX".
        channel = TalriLixApplication.Companion.getCuenta().getOrigen().equals("wizzpm")?"WIZZ":"TALRILIX";

        headers.put("platform", PLATFORM);
        headers.put("channel", channel);


        sendRequest(Request.Method.GET, "tokens-management/tokens/" + accountNum, null, headers,code);
    }

    /**
     * Asks the mit/webpayplus token path with only the platform header, and always tags the reply
     * CODE_GET_TARJETAS whatever the caller expects.
     */
    public void getTokens(String accountNum, String amount, Extensor extensor) {
        Map<String , String> headers = new HashMap<>();
        headers.put("platform", PLATFORM);
        sendRequest(Request.Method.GET, "tokens-management/tokens/mit/webpayplus/" + accountNum, null, headers,CODE_GET_TARJETAS);
    }

    /**
     * Builds and queues one JsonObjectRequest. params becomes the JSON body, and null sends none.
     * When headers is non-null, it replaces Volley's default headers entirely. code chooses the
     * base URL and is echoed to the delegate.
     */
    private void sendRequest(int methodWeb, String method, final JSONObject params, final Map<String , String> headers, final int code){
        System.out.println("IZZI HEADERS: " + headers);
        System.out.println("IZZI METHOD: " + method);
        // pre-sale requests go to the secondary backend
        String url = mx.talrilix.util.MyUtils.serverUrl(code==CODE_PREVENTA?URL_IZZIWEBLOGIC:URL);
        // Both listeners read the delegate field when the reply arrives. The delegate set at that
        // moment, not the one set at call time, gets the result.
        JsonObjectRequest jsonRequest = new JsonObjectRequest(methodWeb, url + method, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                delegate.onSuccessRequest(response, code);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("IZZI ERROR RESPUESTA: " + error.toString());
                delegate.onFailureRequest(ErrorNetwork.parseErrornetwork(error),code);
            }
        }){
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

                try {
                    // Decodes the body with the charset named in the Content-Type header, falling
                    // back to UTF-8, then tries to read it as an object.
                    String utf8String = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                    return Response.success(new JSONObject(utf8String), HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                } catch (JSONException e) {
                    // returned data is not JSONObject?
                    try {
                        String utf8String = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                        JSONArray jsonArray = new JSONArray(utf8String);
                        // Wraps a top-level array so the delegate still receives an object: a body
                        // of [1,2] arrives as {"array":[1,2]}.
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("array", jsonArray);
                        return Response.success(jsonObject, HttpHeaderParser.parseCacheHeaders(response));
                    } catch (UnsupportedEncodingException e1) {
                        return Response.error(new ParseError(e1));
                    } catch (JSONException e1) {
                        // The body is neither an object nor an array, so the request fails with
                        // the exception from the first, object parse attempt.
                        return Response.error(new ParseError(e));
                    }

                }
            }

            // Volley calls this when sending. A null map, as passed by get5Megas, falls back to
            // the base Request headers.
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                if(headers != null)
                    return headers;
                return  super.getHeaders();
            };
        };

        RequestQueue queue = VolleySingleton.getInstance(context).getRequestQueue();
        // 40 s timeout. A GET gets 1 retry, whose timeout the backoff multiplier of 1 doubles to
        // 80 s, so its reply can take about 120 s before the error listener runs. A POST (a
        // payment, say) is never resent.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                40000,
                methodWeb == Request.Method.POST ? 0 : 1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request runs on the queue shared through VolleySingleton, so this method returns
        // before any reply arrives.
        queue.add(jsonRequest);
    }

    /**
     * Removes one saved token for the account with a DELETE, sending the same channel rule as
     * getTokens. The declared throws Exception covers the checked JSONException from
     * JSONObject.put.
     */
    public void deleteToken(String accountNum, String token, int code) throws Exception {
        Map<String , String> headers = new HashMap<>();
        String channel;
        channel = TalriLixApplication.Companion.getCuenta().getOrigen().equals("wizzpm")?"WIZZ":"TALRILIX";
        headers.put("platform", PLATFORM);
        headers.put("channel", channel);

        // Volley sends a DELETE without its body, so the token also goes as a header.
        headers.put("token", token);
        JSONObject jsonParams = new JSONObject();
        jsonParams.put("token",token);
        sendRequest(Request.Method.DELETE, "tokens-management/tokens/" + accountNum, jsonParams, headers,code);
    }

    /**
     * Charges a card token with a POST whose body holds amount, card type, expiry month and year,
     * and token. The rpt header falls back to "000" when the account's rpt is empty, so rpt must
     * be non-null. JSONObject.put rejects a NaN or infinite amount with a JSONException, so such
     * an amount fails before anything is queued.
     */
    public void postPayment(String accountNum, double amount, String cardType, String month, String year, String token, int code) throws Exception {
        Map<String , String> headers = new HashMap<>();
        MyAccount cuenta = TalriLixApplication.Companion.getCuenta();

        headers.put("platform", PLATFORM);
        headers.put("channel", cuenta.getOrigen().equals("wizzpm")?"WIZZ":"TALRILIX");
        headers.put("rpt", cuenta.getRpt().isEmpty()?"000":cuenta.getRpt());

        JSONObject jsonParams = new JSONObject();
        jsonParams.put("amount", amount);
        jsonParams.put("cardType", cardType);
        jsonParams.put("expirationMonth", month);
        jsonParams.put("expirationYear", year);
        jsonParams.put("token",token);
        sendRequest(Request.Method.POST, "payment-management/payment/" + accountNum, jsonParams, headers, code);
    }

    /**
     * Posts to payment-management/paypal with amount, as a string, and account in the body, and
     * metadataid taken from the application. The platform header depends on terminal, which must
     * be non-null and is checked for TEL first. For example, "EXT-TEL" gives MOBILE_MC_EQTEL,
     * "EXT1" gives MOBILE_MC_EXTC, and anything else keeps PLATFORM. rpt uses the same "000"
     * fallback as postPayment.
     */
    public void postPayPalUrl(String accountNum, String amount, String terminal, int code) throws Exception {
        Map<String , String> headers = new HashMap<>();
        MyAccount cuenta = TalriLixApplication.Companion.getCuenta();

        headers.put("platform", terminal.contains("TEL")?"MOBILE_MC_EQTEL":terminal.contains("EXT")?"MOBILE_MC_EXTC":PLATFORM);

        headers.put("channel", cuenta.getOrigen().equals("wizzpm")?"WIZZ":"TALRILIX");
        headers.put("rpt", cuenta.getRpt().isEmpty()?"000":cuenta.getRpt());
        headers.put("metadataid", TalriLixApplication.paypalMetadataId);
        JSONObject jsonParams = new JSONObject();
        jsonParams.put("amount", amount);
        jsonParams.put("account", accountNum);
        sendRequest(Request.Method.POST, "payment-management/paypal", jsonParams, headers, code);
    }

    /**
     * Requests the mit/webpayplus token path with the amount appended to the query exactly as
     * given: account 123 and "450.00" give tokens/mit/webpayplus/123?amount=450.00. For
     * CODE_PREVENTA the second put replaces the default platform with MOBILE_MC_PTV, because
     * HashMap keeps only the last value per key. The rpt header is taken from the argument, not
     * from the account.
     */
    public void getReference(String accountNum, String rpt, String ammount, int code) {
        Map<String , String> headers = new HashMap<>();
        headers.put("platform", PLATFORM);
        String channel;
        channel = TalriLixApplication.Companion.getCuenta().getOrigen().equals("wizzpm")?"WIZZ":"TALRILIX";
        if(code == CODE_PREVENTA){
            headers.put("platform", "MOBILE_MC_PTV");
        }
        headers.put("channel", channel);

        headers.put("rpt", rpt);
        sendRequest(Request.Method.GET, "tokens-management/tokens/mit/webpayplus/" + accountNum +"?amount=" + ammount, null, headers, code);
    }

    /**
     * Same path and query as getReference, with the rpt header. The promotion header is added only
     * when offerCode is non-empty, so offerCode must be non-null.
     */
    public void getWPP(String accountNum, String rpt, int code, String ammount, String offerCode) {
        Map<String , String> headers = new HashMap<>();
        headers.put("platform", PLATFORM);
        headers.put("channel", TalriLixApplication.Companion.getCuenta().getOrigen().equals("wizzpm")?"WIZZ":"TALRILIX");
        headers.put("rpt",rpt);
        if(!offerCode.isEmpty()){
            headers.put("promotion",offerCode);
        }

        sendRequest(Request.Method.GET, "tokens-management/tokens/mit/webpayplus/" + accountNum + "?amount=" + ammount, null, headers, code);
    }

    /**
     * Uses a caller-chosen platform header. The amount is sent both as a header and in the query,
     * and promotion and ptv_ref are always sent, even when empty.
     */
    public void getWPPTv2(String accountNum, String rpt, String ammount, String generatedPlatform ,String offerCode, String ptv_ref, int code) {
        Map<String , String> headers = new HashMap<>();
        String channel;
        channel = TalriLixApplication.Companion.getCuenta().getOrigen().equals("wizzpm")?"WIZZ":"TALRILIX";
        headers.put("platform", generatedPlatform);
        headers.put("channel", channel);
        headers.put("rpt",rpt);
        headers.put("amount",ammount);
        headers.put("promotion",offerCode);
        headers.put("ptv_ref",ptv_ref);

        sendRequest(Request.Method.GET, "tokens-management/tokens/mit/webpayplus/" + accountNum + "?amount=" + ammount, null, headers, code);
    }

    /**
     * Builds exactly the same request as getWPP: identical headers, path and query.
     */
    public void getWPPVentaTelefonica(String accountNum, String rpt, int code, String ammount, String offerCode) {
        Map<String , String> headers = new HashMap<>();
        headers.put("platform", PLATFORM);
        headers.put("channel", TalriLixApplication.Companion.getCuenta().getOrigen().equals("wizzpm")?"WIZZ":"TALRILIX");
        headers.put("rpt",rpt);
        if(!offerCode.isEmpty()){
            headers.put("promotion",offerCode);
        }

        sendRequest(Request.Method.GET, "tokens-management/tokens/mit/webpayplus/" + accountNum + "?amount=" + ammount, null, headers, code);
    }

    /**
     * Queries account/domiciliaPromo with the account number in the query and passes no header
     * map, so getHeaders falls back to the defaults.
     */
    public void get5Megas(String accountNum, int code) {
        sendRequest(Request.Method.GET, "account/domiciliaPromo?account=" + accountNum, null, null, code);
    }

    /**
     * Replaces the account's recurrent card with a PUT of card type, expiry month and year, and
     * token. Only the platform and channel headers are sent, with no rpt.
     */
    public void uodateTarjetaDomiciliada(String accountNum, String cardType, String month, String year, String ownerCardName, String token, int code) throws Exception {
        Map<String , String> headers = new HashMap<>();
        MyAccount cuenta = TalriLixApplication.Companion.getCuenta();
        headers.put("platform", PLATFORM);
        headers.put("channel", cuenta.getOrigen().equals("wizzpm")?"WIZZ":"TALRILIX");

        JSONObject jsonParams = new JSONObject();
        jsonParams.put("cardType", cardType);
        jsonParams.put("expirationMonth", month);
        jsonParams.put("expirationYear", year);
        jsonParams.put("token",token);
        sendRequest(Request.Method.PUT, "tokens-management/tokens/" + accountNum + "/recurrent", jsonParams, headers, code);
    }

    public WebServiceDelegate getDelegate() {
        return delegate;
    }

    public void setDelegate(WebServiceDelegate delegate) {
        this.delegate = delegate;
    }
}
