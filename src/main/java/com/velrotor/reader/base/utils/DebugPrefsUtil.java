package com.velrotor.reader.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.velrotor.reader.base.ContextHolder;

/**
 * Values a tester may set in the debug preferences; "DEFAULT" means the app's own setting applies.
 */
public final class DebugPrefsUtil {
    /**
     * Marker meaning no tester value is set, so the app's own setting applies.
     */
    private static final String DEFAULT = "DEFAULT";

    private DebugPrefsUtil() {
    }

    private static SharedPreferences prefs() {
        // A file of its own, so tester values stay apart from the user's preferences.
        return ContextHolder.getInstance().getContext().getSharedPreferences("debug_prefs", Context.MODE_PRIVATE);
    }

    /** Days after the first launch before the rate dialog may show. */
    public static String getRateDaysUntil() {
        // A string rather than a number, so DEFAULT can stand in place of a count.
        return prefs().getString("rate_days_until", DEFAULT);
    }

    /** Launches before the rate dialog may show. */
    public static String getRateLaunchesUntil() {
        return prefs().getString("rate_launches_until", DEFAULT);
    }
}
