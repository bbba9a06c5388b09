package com.velrotor.reader.utilities;

import android.content.Intent;
import android.os.Bundle;

import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;

public final class ActivityUtility {
    private ActivityUtility() {
    }

    /**
     * Starts the app's main screen, the activity named by the main_activity_class setting.
     */
    public static void startMainActivity(BaseActivity activity) {
        try {
            // An unknown class name becomes an IllegalStateException.
            Class<?> main = Class.forName(activity.getAppResources().getString(R.string.main_activity_class));
            // If the main screen is already in the task, the activities above it are closed.
            activity.startActivity(new Intent(activity, main).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return the value under key from the saved state, else from the intent's extras, else null
     */
    public static Object get(Intent intent, Bundle savedInstanceState, String key) {
        // Saved state wins over the intent. A key saved with null returns null here without
        // falling back to the extras.
        if (savedInstanceState != null && savedInstanceState.containsKey(key)) {
            return savedInstanceState.get(key);
        }
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey(key)) {
            return intent.getExtras().get(key);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(Intent intent, Bundle savedInstanceState, String key, T defaultValue) {
        Object value = get(intent, savedInstanceState, key);
        // Null or absent gives the default. A value of the wrong type is not caught here but fails
        // where the caller uses it.
        return value != null ? (T) value : defaultValue;
    }
}
