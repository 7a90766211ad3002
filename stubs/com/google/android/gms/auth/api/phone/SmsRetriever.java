/**
 * Stand-in for play-services-auth-api-phone's SmsRetriever (Google Play services and a phone line
 * are not available here). startSmsRetriever listens, as on a device, for one SMS message during
 * five minutes. deliver(message) is the phone receiving that SMS: while a retriever listens, the
 * message goes to the app as the broadcast "com.app.chkfake.VERIFY_OTP" with the text in the
 * extra "message", which is what the app's verification screens wait for.
 */
package com.google.android.gms.auth.api.phone;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public abstract class SmsRetriever {

    public static final String VERIFY_OTP_ACTION = "com.app.chkfake.VERIFY_OTP";
    public static final String EXTRA_MESSAGE = "message";

    private static final long TIMEOUT_MILLIS = 5 * 60 * 1000L;

    private static Context listeningContext;
    private static long listeningSince;

    private SmsRetriever() {
    }

    public static SmsRetrieverClient getClient(Context context) {
        return new SmsRetrieverClient(context);
    }

    /**
     * Delivers an incoming SMS with this text. Returns false, delivering nothing, when no
     * retriever is listening or its five minutes are over.
     */
    public static boolean deliver(String message) {
        Context context;
        synchronized (SmsRetriever.class) {
            context = listeningContext;
            if (context == null || SystemClock.elapsedRealtime() - listeningSince > TIMEOUT_MILLIS) {
                listeningContext = null;
                return false;
            }
            listeningContext = null;
        }
        Intent intent = new Intent(VERIFY_OTP_ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
        return true;
    }

    static synchronized void listen(Context context) {
        listeningContext = context.getApplicationContext();
        listeningSince = SystemClock.elapsedRealtime();
    }
}
