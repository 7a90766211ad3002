/*
 * Callback that receives a JSON object response together with a tag string.
 */
package com.app.chkfake.listeners;

import org.json.JSONObject;

public interface ResponseCallback {
    void onResponse(JSONObject jsonObject, String tag);
}
