package mx.talrilix.app.Utils;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import mx.talrilix.service.Volley.VolleySingleton;
import mx.talrilix.util.MyUtils;

/**
 * Blocking form-POST client of the izzi API, for callers that already run off the main thread
 * (GetGuide's AsyncTask).
 */
public class IzziWS {

    private static final int TIMEOUT_MS = 40000;

    /**
     * Posts params as a form to the izzi API's method path and waits for the reply's text. A
     * failed request or an error status throws.
     */
    public static String callWebService(Map<String, String> params, String method, Context context) throws Exception {
        final Map<String, String> form = new HashMap<>(params);
        RequestFuture<String> future = RequestFuture.newFuture();
        StringRequest request = new StringRequest(Request.Method.POST,
                MyUtils.serverUrl(MyUtils.URLIZZIAPI) + method, future, future) {
            @Override
            protected Map<String, String> getParams() {
                return form;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        future.setRequest(request);
        VolleySingleton.getInstance(context).addToRequestQueue(request);
        return future.get(TIMEOUT_MS, TimeUnit.MILLISECONDS);
    }
}
