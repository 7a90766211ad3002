/**
 * Stand-in for Firebase Performance's Trace (the service is not reachable here): measures the
 * time between start and stop.
 */
package com.google.firebase.perf.metrics;

import android.os.SystemClock;

import com.google.firebase.perf.FirebasePerformance;

public class Trace {

    private final FirebasePerformance performance;
    private final String name;
    private long startMillis = -1;
    private long stopMillis = -1;

    public Trace(FirebasePerformance performance, String name) {
        this.performance = performance;
        this.name = name;
    }

    /**
     * A trace starts once; later calls are ignored.
     */
    public void start() {
        if (startMillis < 0) {
            startMillis = SystemClock.elapsedRealtime();
        }
    }

    /**
     * Stopping a trace that never started, or stopping it twice, is ignored.
     */
    public void stop() {
        if (startMillis >= 0 && stopMillis < 0) {
            stopMillis = SystemClock.elapsedRealtime();
            performance.onTraceStopped(this);
        }
    }

    public String getName() {
        return name;
    }

    /**
     * The measured time, or -1 until the trace has stopped.
     */
    public long getDurationMillis() {
        return stopMillis < 0 ? -1 : stopMillis - startMillis;
    }
}
