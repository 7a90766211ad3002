/*
 * Volley request that can post a list of purchase detail objects as a JSON array and maps the JSON
 * reply onto a caller-given class with Gson. Call setPurchaseDetailObjects before queuing, because
 * getBody reads the list when the request is sent. The parsed object reaches the success listener
 * through deliverResponse, and parse failures go to the error listener.
 */
package com.app.chkfake.incidentreporting.ui.report.vo;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class PurchaseDetailsRequest extends Request {
  private Response.Listener listener;
  private Class responseClass;
  private Gson gson = new Gson();
  private List<PurchaseDetailObject> purchaseDetailObjects;

  public PurchaseDetailsRequest(int method, String url, Class responseClass, Response.Listener listener,
                                Response.ErrorListener errorListener) {
    super(method, url, errorListener);
    this.listener = listener;
    this.responseClass = responseClass;
  }

  @Override protected void deliverResponse(Object response) {
    listener.onResponse(response);
  }

  @Override protected Response parseNetworkResponse(NetworkResponse response) {
    try {
      // Decodes with the response's declared charset, or UTF-8 if none, then Gson builds an
      // instance of responseClass.
      Object result = gson.fromJson(new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8")), responseClass);
      return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
    } catch (Throwable e) {
      e.printStackTrace();
      return Response.error(new ParseError(e));
    }
  }

  /**
   * The raw Request type forces an Object parameter, and the cast hands ordering back to Volley's
   * priority and sequence comparison.
   */
  @Override public int compareTo(Object o) {
    return super.compareTo((Request) o);
  }

  @Override public byte[] getBody() throws AuthFailureError {
    try {
      // With no list set, the request carries no body.
      return purchaseDetailObjects != null ? new Gson().toJson(purchaseDetailObjects).getBytes("utf-8") : null;
    } catch (UnsupportedEncodingException uee) {
      VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s",
          gson.toJson(purchaseDetailObjects), "utf-8");
      return null;
    }
  }

  public void setPurchaseDetailObjects(List<PurchaseDetailObject> purchaseDetailObjects) {
    this.purchaseDetailObjects = purchaseDetailObjects;
  }
}
