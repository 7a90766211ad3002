/**
 * Stand-in for the Facebook SDK's CallbackManagerImpl (Facebook's services are not reachable
 * here): the callbacks registered per request code.
 */
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;

import java.util.HashMap;
import java.util.Map;

public final class CallbackManagerImpl implements CallbackManager {

    /**
     * The request code Facebook Login's activity is started with.
     */
    public static final int LOGIN_REQUEST_CODE = 0xface;

    private final Map<Integer, Callback> callbacks = new HashMap<>();

    public void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = callbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        return callback.onActivityResult(resultCode, data);
    }

    /**
     * Handles the result of one request code.
     */
    public interface Callback {

        boolean onActivityResult(int resultCode, Intent data);
    }
}
