/*
 * Sends Volley requests whose JSON responses are parsed into a given class, after adding app and
 * device identifiers to the URL and a client header to the request. host rewrites the host of an
 * outside URL from a system property.
 */
package com.app.chkfake.network;

import android.net.Uri;
import android.util.Log;

import com.android.volley.Response;

import com.app.chkfake.ApplicationController;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Used by API Service to send a request.
 *
 * @param <T>
 */
public class ApiService<T> {
    public void sendRequest(Class<T> responseClazz, int method, Map<String, String> headers,
                            JSONObject requestParams,
                            Response.Listener<T> responseListener, Response.ErrorListener errorListener,
                            String tag, String apiUrl) {
        String params = "";
        // The separator depends on the URL: "/venues" gets "?" and "/venues?q=x" gets "&", then
        // both identifiers follow.
        params += (apiUrl.contains("?") ? "&" : "?");
        params += "app_instance_id=" + ApplicationController.getInstance().getFirebaseToken();
        params += "&device_id=" + ApplicationController.getInstance().getAndroidId();
        apiUrl += params;
        Log.d("API URL::", apiUrl);
        if (headers == null)
            headers = new HashMap<>();
        headers.put("client_code", "CLIENT_CODE_PLACEHOLDER");
        // The base comes from the chkfake.api system property, falling back to the fixed default,
        // and is put before the path.
        GsonRequest<T> gsonRequest = new GsonRequest<T>(method, System.getProperty("chkfake.api", "http://203.0.113.10/chkfake") + apiUrl, responseClazz,
                headers,
                requestParams, responseListener, errorListener);
        try {
            // responses are not cached
            gsonRequest.setShouldCache(false);
            ApplicationController.getInstance().addToRequestQueue(gsonRequest, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Points the URL of an outside host at the address that the setting "chkfake.host." + host
     * names, when it is set.
     */
    public static String host(String url) {
        String host = Uri.parse(url).getHost();
        String base = System.getProperty("chkfake.host." + host);
        return base == null ? url : base + url.substring(url.indexOf(host) + host.length());
    }
}
