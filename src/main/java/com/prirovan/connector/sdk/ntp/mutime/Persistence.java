package com.prirovan.connector.sdk.ntp.mutime;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the last TimeData in SharedPreferences, so it survives reboots and clock changes.
 */
public class Persistence {
    private static final String PREF_NAME = "c1_connector_time_data";
    private static final String KEY_CLOCK_OFFSET = "clock_offset";
    private static final String KEY_UPTIME_OFFSET = "uptime_offset";

    private final SharedPreferences preferences;

    public Persistence(Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return the stored TimeData, or null when none was stored yet
     */
    public TimeData getTimeData() {
        // The clock offset key alone decides whether TimeData exists; a missing uptime offset
        // reads as 0.
        if (!preferences.contains(KEY_CLOCK_OFFSET)) {
            return null;
        }
        return new TimeData.Builder()
                .systemClockOffset(preferences.getLong(KEY_CLOCK_OFFSET, 0))
                .uptimeOffset(preferences.getLong(KEY_UPTIME_OFFSET, 0))
                .build();
    }

    public void onSntpTimeData(TimeData timeData) {
        // Both offsets go in one edit, so they are stored together.
        preferences.edit()
                .putLong(KEY_CLOCK_OFFSET, timeData.getClockOffset())
                .putLong(KEY_UPTIME_OFFSET, timeData.getUptimeOffset())
                .apply();
    }
}
