/**
 * Stand-in for Firebase Instance ID (the service is not reachable here): the instance id and the
 * token are made once on this device and kept in the app's preferences, so they stay the same
 * across starts until the app's data is cleared.
 */
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

public class FirebaseInstanceId {

    private static final String PREFS_NAME = "com.google.android.gms.appid";
    private static final String KEY_ID = "|S|id";
    private static final String KEY_TOKEN = "|T|token";

    private static FirebaseInstanceId instance;

    private final Context appContext;
    private final SharedPreferences preferences;

    private FirebaseInstanceId(Context appContext) {
        this.appContext = appContext;
        preferences = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The instance of the running application.
     */
    public static synchronized FirebaseInstanceId getInstance() {
        Context appContext = ActivityThread.currentApplication();
        if (instance == null || instance.appContext != appContext) {
            instance = new FirebaseInstanceId(appContext);
        }
        return instance;
    }

    /**
     * The 22-character id of this app instance.
     */
    public synchronized String getId() {
        String id = preferences.getString(KEY_ID, null);
        if (id == null) {
            id = randomBase64(16).substring(0, 22);
            preferences.edit().putString(KEY_ID, id).apply();
        }
        return id;
    }

    /**
     * The registration token of this app instance: its id, a colon and a random part.
     */
    public synchronized String getToken() {
        String token = preferences.getString(KEY_TOKEN, null);
        if (token == null) {
            token = getId() + ":" + randomBase64(105);
            preferences.edit().putString(KEY_TOKEN, token).apply();
        }
        return token;
    }

    private static String randomBase64(int bytes) {
        byte[] random = new byte[bytes];
        new SecureRandom().nextBytes(random);
        return Base64.encodeToString(random, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
