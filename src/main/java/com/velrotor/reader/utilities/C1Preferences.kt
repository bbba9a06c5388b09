/*
 * Stores C1 session, tracking and login strings in their own preference file. Each property reads
 * and writes one key through the base class's key delegate, defaulting to an empty string.
 * instance() is the only way to get an object, and it builds a new one from the shared application
 * context on every call.
 */
package com.velrotor.reader.utilities

import android.content.Context
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.preferences.Preferences

class C1Preferences private constructor(context: Context) : Preferences(context, PREF_NAME) {

    var c1SsoId by key(KEY_C1_SSO_ID, "")
    var c1GlobalSessionId by key(KEY_C1_GLOBAL_SESSION_ID, "")
    var c1SessionServiceId by key(KEY_C1_SESSION_SERVICE_ID, "")
    var c1TrackingId by key(KEY_C1_TRACKING_ID, "")
    var c1TempGlobalSessionId by key(KEY_TEMP_GLOBAL_SESSION_ID, "")
    var c1Email by key(KEY_C1_EMAIL, "")
    var c1Pw by key(KEY_C1_PW, "")

    companion object {
        private const val PREF_NAME = "c1_preferences_shard_pred"

        private const val KEY_C1_SSO_ID = "c1_sso_id"
        private const val KEY_C1_GLOBAL_SESSION_ID = "c1_globalSessionId"
        private const val KEY_C1_SESSION_SERVICE_ID = "c1_sessionServiceId"
        private const val KEY_C1_TRACKING_ID = "c1_tracking_id"
        private const val KEY_TEMP_GLOBAL_SESSION_ID = "tempGlobalSession"
        private const val KEY_C1_EMAIL = "c1_email"
        private const val KEY_C1_PW = "c1_pw"

        fun instance(): C1Preferences = C1Preferences(ContextHolder.getInstance().context)
    }
}
