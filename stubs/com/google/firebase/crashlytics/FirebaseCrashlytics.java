/**
 * Stand-in for Firebase Crashlytics (the service is not reachable here): keeps the custom log
 * lines and the recorded non-fatal exceptions in memory, the way the SDK keeps them for its next
 * report.
 */
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseCrashlytics {

    /**
     * Log lines kept, like the SDK's 64 kB log, dropping the oldest first.
     */
    private static final int MAX_LOG_CHARS = 64 * 1024;

    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    private final List<String> logLines = new ArrayList<>();
    private final List<Throwable> nonFatals = new ArrayList<>();
    private int logChars = 0;

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public synchronized void log(String message) {
        String line = System.currentTimeMillis() + " " + message;
        logLines.add(line);
        logChars += line.length();
        while (logChars > MAX_LOG_CHARS && logLines.size() > 1) {
            logChars -= logLines.remove(0).length();
        }
    }

    public synchronized void recordException(Throwable throwable) {
        if (throwable != null) {
            nonFatals.add(throwable);
        }
    }
}
