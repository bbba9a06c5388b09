/*
 * Keeps login state in the private "user_preferences" file: username and password, the backend's
 * user data under keys prefixed "user_data_", and a device id created once. instance() builds a
 * new wrapper on each call, but all wrappers share the same file. clearCredentials removes the
 * login and user data while the device id stays.
 */
package com.velrotor.reader.base.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.velrotor.reader.base.ContextHolder;

import java.util.Map;
import java.util.UUID;

/**
 * The user's credentials, the user data the backend returned at login and the device id.
 */
public class UserPreferences {
    private static final String PREF_NAME = "user_preferences";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_DEVICE_ID = "device_id";
    /**
     * Prefix that separates user data from other entries so clearCredentials can find it; key
     * "uid" is stored as "user_data_uid".
     */
    private static final String USER_DATA = "user_data_";

    private final SharedPreferences preferences;

    private UserPreferences(Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static UserPreferences instance() {
        return new UserPreferences(ContextHolder.getInstance().getContext());
    }

    public String getUsername() {
        return preferences.getString(KEY_USERNAME, null);
    }

    public void setUsername(String username) {
        preferences.edit().putString(KEY_USERNAME, username).apply();
    }

    public String getPassword() {
        return preferences.getString(KEY_PASSWORD, null);
    }

    public void setPassword(String password) {
        preferences.edit().putString(KEY_PASSWORD, password).apply();
    }

    public boolean getHasCredentials() {
        String username = getUsername();
        String password = getPassword();
        // Empty strings count as missing, so both fields must hold text.
        return username != null && !username.isEmpty() && password != null && !password.isEmpty();
    }

    /**
     * Removes the credentials and all user data; the device id stays.
     */
    public void clearCredentials() {
        // All removals go into one editor so they are applied together.
        SharedPreferences.Editor editor = preferences.edit().remove(KEY_USERNAME).remove(KEY_PASSWORD);
        // Scans the current keys for the prefix, since saveUserData accepts any key name.
        for (String key : preferences.getAll().keySet()) {
            if (key.startsWith(USER_DATA)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    /** @return the value the backend returned under key at login, null when it returned none */
    @Nullable
    public String getUserDataValue(String key) {
        return preferences.getString(USER_DATA + key, null);
    }

    public void saveUserData(String key, String value) {
        preferences.edit().putString(USER_DATA + key, value).apply();
    }

    public void saveUserData(Map<String, String> userData) {
        for (Map.Entry<String, String> entry : userData.entrySet()) {
            saveUserData(entry.getKey(), entry.getValue());
        }
    }

    public String getDeviceId() {
        String deviceId = preferences.getString(KEY_DEVICE_ID, null);
        // The first call creates and stores a random UUID; later calls return the stored one,
        // which clearCredentials leaves in place.
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_DEVICE_ID, deviceId).apply();
        }
        return deviceId;
    }
}
