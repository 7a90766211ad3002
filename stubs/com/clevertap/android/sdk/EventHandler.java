/**
 * Stand-in for CleverTap's EventHandler (the service is not reachable here): records each pushed
 * event with a copy of its properties.
 */
package com.clevertap.android.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventHandler {

    private final List<String> names = new ArrayList<>();
    private final List<Map<String, Object>> details = new ArrayList<>();

    EventHandler() {
    }

    public void push(String eventName) {
        push(eventName, null);
    }

    public synchronized void push(String eventName, Map<String, Object> eventActions) {
        names.add(eventName);
        details.add(eventActions == null ? new HashMap<String, Object>() : new HashMap<>(eventActions));
    }
}
