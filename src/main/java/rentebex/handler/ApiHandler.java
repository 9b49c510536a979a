/*
 * Sends JSON POST requests through one shared Volley queue and hands the parsed response, or an
 * error string, to a PostListener. post adds app, channel, device and version fields and then a
 * signature over them before sending, while postMeitu adds only the signature. Relative paths are
 * prefixed with root.
 */
package rentebex.handler;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;

import org.json.JSONObject;

import rentebex.listeners.PostListener;
import rentebex.utils.SignUtils;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

public class ApiHandler {
    public static String ApiHandlerAA = "demo";
    public static String ApiHandlerbb = "sdk";
    /**
     * Built once at class load from the two fields above, so reassigning them later does not
     * change root.
     */
    public static String root = "https://api." + ApiHandlerAA + ApiHandlerbb + ".example/";
    public static int apiVersion = 1000;
    private static RequestQueue queue;
    private static Context queueApp;

    /**
     * With null params the request body is null and the logged body shows {}.
     */
    private static void basePost(String url, Map<String, String> params, final PostListener listener) {
        JSONObject jsonObj = null;
        if (params != null) {
            jsonObj = new JSONObject(params);
        }

        // Any url containing "http" anywhere is used as given; "kengsdk/api/getAnnouncementList",
        // for example, becomes root followed by that path.
        if (url.indexOf("http") == -1) {
            url = root + url;
        }

        ZLog.log("curl -X POST '" + url + "' -H 'accept: */*' -H 'Content-Type: application/json' -d '" + ((jsonObj == null) ? "{}" : jsonObj.toString()) + "'");

        Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                listener.onSuccess(response);
            }
        };

        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A server reply with an error status carries networkResponse, whose string form
                // is passed on; failures with no reply report the error's message instead.
                if (error.networkResponse != null) {
                    listener.onError(error.networkResponse.toString());
                } else {
                    listener.onError("VolleyError post " + error.getLocalizedMessage());
                }

            }
        };

        JsonObjectRequest request =
                new JsonObjectRequest(Request.Method.POST, url, jsonObj, success, error);

        queue().add(request);
    }

    /** The application's one request queue, made at its first request and again only for another Application. */
    public static RequestQueue queue() {
        if (queue == null || queueApp != Utils.getContext().getApplicationContext()) {
            queueApp = Utils.getContext().getApplicationContext();
            queue = Volley.newRequestQueue(queueApp);
        }
        return queue;
    }

    public static void post(String url, Map<String, String> params, final PostListener listener) {

        // The caller's map is modified in place, so it holds the added fields afterwards; with
        // null params nothing is added or signed.
        if (params != null) {
            params.put("appId", Utils.getAppID());
            params.put("channel", Utils.getChannel());
            params.put("deviceId", Utils.getDeviceId());
            params.put("version", String.valueOf(Utils.getVersionCode()));
            params.put("apiVersion", String.valueOf(apiVersion));
            // The signature is computed last so it covers the five fields just added along with
            // the caller's entries; a field put after this line would not be signed.
            params.put("signature", SignUtils.getSign(params, "SIGN_SECRET_PLACEHOLDER"));
        }

        basePost(url, params, listener);
    }

    public static void postMeitu(String url, Map<String, String> params, final PostListener listener) {
        if (params != null) {
            params.put("signature", SignUtils.getSign(params, "SIGN_SECRET_PLACEHOLDER"));
        }
        basePost(url, params, listener);
    }

}
