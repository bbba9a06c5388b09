/*
 * Reads and writes three boolean flags, each false until set, in the "app_prefs" file. instance()
 * makes a new object on each call, but every object works on that same file. Setters use apply, so
 * the new value reads back at once while the disk write finishes in the background.
 */
package com.velrotor.reader.base.preferences

import android.content.Context
import com.velrotor.reader.base.ContextHolder

/**
 * App-wide switches: tracking consent, the consent dialog and the notification prompt.
 */
class AppPrefs private constructor(context: Context) {
    private val preferences = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)

    var trackingEnabled: Boolean
        get() = preferences.getBoolean("tracking_enabled", false)
        set(value) = preferences.edit().putBoolean("tracking_enabled", value).apply()

    var haveSeenGDPRDialog: Boolean
        get() = preferences.getBoolean("have_seen_gdpr_dialog", false)
        set(value) = preferences.edit().putBoolean("have_seen_gdpr_dialog", value).apply()

    var android13runtimeNotificationPermissionShown: Boolean
        get() = preferences.getBoolean("notification_permission_shown", false)
        set(value) = preferences.edit().putBoolean("notification_permission_shown", value).apply()

    companion object {
        fun instance() = AppPrefs(ContextHolder.getInstance().context)
    }
}
