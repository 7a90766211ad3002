/**
 * Stand-in for Firebase Performance Monitoring (the service is not reachable here): hands out
 * traces and, while collection is enabled, keeps the finished ones in memory.
 */
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebasePerformance {

    private static final FirebasePerformance instance = new FirebasePerformance();

    private final List<Trace> finishedTraces = new ArrayList<>();
    private boolean collectionEnabled = true;

    private FirebasePerformance() {
    }

    public static FirebasePerformance getInstance() {
        return instance;
    }

    public synchronized void setPerformanceCollectionEnabled(boolean enable) {
        collectionEnabled = enable;
    }

    public Trace newTrace(String traceName) {
        return new Trace(this, traceName);
    }

    /**
     * Called by a trace when it stops.
     */
    public synchronized void onTraceStopped(Trace trace) {
        if (collectionEnabled) {
            finishedTraces.add(trace);
        }
    }
}
