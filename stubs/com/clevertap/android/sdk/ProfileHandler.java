/**
 * Stand-in for CleverTap's ProfileHandler (the service is not reachable here): merges the pushed
 * properties into the user's profile; a later push of a property replaces it.
 */
package com.clevertap.android.sdk;

import java.util.HashMap;
import java.util.Map;

public class ProfileHandler {

    private final Map<String, Object> properties = new HashMap<>();

    ProfileHandler() {
    }

    public synchronized void push(Map<String, Object> profile) {
        if (profile != null) {
            properties.putAll(profile);
        }
    }
}
