/*
 * Thin wrappers over android.util.Log at debug, info and warn levels; one shared static flag
 * switches all three off, and a null message is dropped instead of being logged.
 */
package com.app.chkfake.utils;

import android.util.Log;

public class DebugLog {
    public static boolean loggingEnabled = true;

    public static void debug(String clazz, String message) {
        if (loggingEnabled && message != null) {
            Log.d(clazz, message);
        }
    }

    public static void info(String clazz, String message) {
        if (loggingEnabled && message != null) {
            Log.i(clazz, message);
        }
    }

    public static void warn(String clazz, String message) {
        if (loggingEnabled && message != null) {
            Log.w(clazz, message);
        }
    }
}
