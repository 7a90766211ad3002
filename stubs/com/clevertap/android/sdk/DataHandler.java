/**
 * Stand-in for CleverTap's DataHandler (the service is not reachable here): keeps the push
 * registration id while it is registered.
 */
package com.clevertap.android.sdk;

public class DataHandler {

    private String fcmRegistrationId;

    DataHandler() {
    }

    /**
     * register false drops the id.
     */
    public synchronized void pushFcmRegistrationId(String fcmId, boolean register) {
        fcmRegistrationId = register ? fcmId : null;
    }

    public synchronized String getFcmRegistrationId() {
        return fcmRegistrationId;
    }
}
