/*
 * Static helpers that write to android.util.Log under the single tag "C1Connector" at verbose,
 * info or error level, error also with a throwable. The private constructor keeps the class from
 * being instantiated.
 */
package com.prirovan.connector.sdk.logging;

import android.util.Log;

/**
 * The connector's log, under one tag.
 */
public final class C1Logger {
    private static final String TAG = "C1Connector";

    private C1Logger() {
    }

    public static void verbose(String message) {
        Log.v(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void error(String message, Throwable error) {
        Log.e(TAG, message, error);
    }
}
