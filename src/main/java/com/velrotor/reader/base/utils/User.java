package com.velrotor.reader.base.utils;

import com.velrotor.reader.base.preferences.UserPreferences;

/**
 * The signed-in user as the screens show it.
 */
public final class User {
    /**
     * Held in memory only, so a new process starts without it.
     */
    private static String displayName;

    private User() {
    }

    /**
     * @return the display name when one was set, else the stored user name; empty with no user
     */
    public static String getUsername() {
        // An empty display name counts as unset.
        if (displayName != null && !displayName.isEmpty()) {
            return displayName;
        }
        String username = UserPreferences.instance().getUsername();
        // The result is never null, so callers can use it as text directly.
        return username != null ? username : "";
    }

    public static void setDisplayName(String name) {
        displayName = name;
    }

    public static String getDeviceId() {
        return UserPreferences.instance().getDeviceId();
    }
}
