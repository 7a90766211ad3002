package com.app.chkfake.network;

import c.a.a.d_2;
import c.a.a.k_2;
import c.a.a.n;
import c.a.a.u.e_2;
import c.a.a.u.i_2;

import com.app.chkfake.utils.DebugLog;

import c.e.c.f_2;
import c.e.c.g_2;
import c.e.c.t;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONObject;

/**
 * Makes a HTTP request and returns a type of Java object
 *
 * @param <T> Type
 */
public class GsonRequest<T> extends i_2<T> {
    private final f_2 gson = new g_2().b();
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
                       Map<String, String> headers, JSONObject requestParams, n.b_2<T> listener, n.a_2 errorListener) {
        super(method, url, (requestParams == null) ? null : requestParams.toString(), listener, errorListener);

        this.responseType = responseType;
        this.headers = headers;

        int socketTimeout = 30000;// 30 seconds
        d_2 policy = new d_2(socketTimeout, 1, 1.0f);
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
    public Map<String, String> getHeaders() throws c.a.a.a_2 {
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    protected n<T> parseNetworkResponse(c.a.a.i_2 response) {
        try {
            String json = new String(response.b,
                    e_2.b(response.c));
            DebugLog.info("RESPONSE Params", "API -> " + endpoint + ", responseParams:" + json);
            return n.c(
                    gson.h(json, responseType),
                    e_2.a(response));
        } catch (UnsupportedEncodingException e) {
            return n.a(new k_2(e));
        } catch (t e) {
            e.printStackTrace();
            return n.a(new k_2(e));
        }
    }

}
