/*
 * Reads a boolean from the app's default shared preferences through the app-wide context, falling
 * back to defaultValue when the key is absent.
 */
package com.velrotor.reader.base.preferences;

import android.preference.PreferenceManager;

import com.velrotor.reader.base.ContextHolder;

public final class ReaderPreferenceUtilities {
    private ReaderPreferenceUtilities() {
    }

    public static boolean getPreferenceBoolean(String key, boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(ContextHolder.getInstance().getContext())
                .getBoolean(key, defaultValue);
    }
}
