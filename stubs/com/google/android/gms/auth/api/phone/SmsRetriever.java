/**
 * Stand-in for play-services-auth-api-phone's SmsRetriever (Google Play services and a phone line
 * are not available here). startSmsRetriever listens, as on a device, for one SMS message during
 * five minutes. deliver(message) is the phone receiving that SMS: while a retriever listens, Play
 * services' broadcast SMS_RETRIEVED_ACTION goes to the app, with a success Status in EXTRA_STATUS
 * and the SMS text in EXTRA_SMS_MESSAGE.
 */
package com.google.android.gms.auth.api.phone;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

public abstract class SmsRetriever {

    public static final String SMS_RETRIEVED_ACTION = "com.google.android.gms.auth.api.phone.SMS_RETRIEVED";
    public static final String EXTRA_STATUS = "com.google.android.gms.auth.api.phone.EXTRA_STATUS";
    public static final String EXTRA_SMS_MESSAGE = "com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE";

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
        Intent intent = new Intent(SMS_RETRIEVED_ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS));
        intent.putExtra(EXTRA_SMS_MESSAGE, message);
        context.sendBroadcast(intent);
        return true;
    }

    static synchronized void listen(Context context) {
        listeningContext = context.getApplicationContext();
        listeningSince = SystemClock.elapsedRealtime();
    }
}
