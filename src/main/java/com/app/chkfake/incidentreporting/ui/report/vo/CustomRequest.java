/*
 * Volley request that sends a caller-supplied string body and parses the reply into a JSONObject.
 * parseNetworkResponse decodes the bytes with the charset named in the response headers, or UTF-8
 * if none is given, and keeps the cache headers so Volley can cache the result.
 */
package com.app.chkfake.incidentreporting.ui.report.vo;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import org.json.JSONObject;

public class CustomRequest extends JsonRequest<JSONObject> {

    public CustomRequest(int method, String url, String mRequestBody, Response.Listener<JSONObject> listener,
                         Response.ErrorListener errorListener) {
        super(method, url,mRequestBody, listener, errorListener);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            JSONObject jsonObject = new JSONObject(new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8")));
            return Response.success(jsonObject, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Throwable e) {
            // Any failure, including malformed JSON, becomes a ParseError for the error listener.
            return Response.error(new ParseError(e));
        }
    }
}
