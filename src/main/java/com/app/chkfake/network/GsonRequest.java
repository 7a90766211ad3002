package com.app.chkfake.network;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import com.app.chkfake.utils.DebugLog;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONObject;

/**
 * Makes a HTTP request and returns a type of Java object
 *
 * @param <T> Type
 */
public class GsonRequest<T> extends JsonRequest<T> {
    private final Gson gson = new GsonBuilder().create();
    private final Class<T> responseType;
    private final Map<String, String> headers;
    String endpoint = "";

    /**
     * Make a request and return a type of Java object from the response data.
     *
     * @param method        HTTP method of the request
     * @param url           URL of the request to make
     * @param responseType  Relevant class object, for Gson's reflection
     * @param headers       Map of request headers
     * @param requestParams JSON body of the request, may be null
     */
    public GsonRequest(int method, String url, Class<T> responseType,
                       Map<String, String> headers, JSONObject requestParams, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, (requestParams == null) ? null : requestParams.toString(), listener, errorListener);

        this.responseType = responseType;
        this.headers = headers;

        int socketTimeout = 30000;// 30 seconds
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        this.setRetryPolicy(policy);

        try {
            endpoint = url.substring(url.lastIndexOf("/") + 1, url.length());
        } catch (Exception e) {
            e.printStackTrace();
            endpoint = "";
        }

        if (requestParams != null)
            DebugLog.info("REQUEST PARAMS", "API -> " + endpoint + ", requestParams::" + requestParams.toString());
    }

    @Override
    public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    protected Response<T> parseNetworkResponse(com.android.volley.NetworkResponse response) {
        try {
            String json = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            DebugLog.info("RESPONSE Params", "API -> " + endpoint + ", responseParams:" + json);
            return Response.success(
                    gson.fromJson(json, responseType),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
    }

}
