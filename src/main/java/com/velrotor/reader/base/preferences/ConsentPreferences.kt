package com.velrotor.reader.base.preferences

import android.content.Context
import com.velrotor.reader.base.ContextHolder

/**
 * What the consent dialog showed and what the user chose there.
 */
class ConsentPreferences private constructor(context: Context) {
    private val preferences = context.getSharedPreferences("consent_preferences", Context.MODE_PRIVATE)

    var fromNavdrawer: Boolean
        get() = preferences.getBoolean("from_navdrawer", false)
        set(value) = preferences.edit().putBoolean("from_navdrawer", value).apply()

    var consentDialogText: String
        get() = preferences.getString("consent_dialog_text", "")!!
        set(value) = preferences.edit().putString("consent_dialog_text", value).apply()

    var consentGroupData: String?
        get() = preferences.getString("consent_group_data", null)
        set(value) = preferences.edit().putString("consent_group_data", value).apply()

    var consentLinkData: String?
        get() = preferences.getString("consent_link_data", null)
        set(value) = preferences.edit().putString("consent_link_data", value).apply()

    var consentDateShown: String
        get() = preferences.getString("consent_date_shown", "")!!
        set(value) = preferences.edit().putString("consent_date_shown", value).apply()

    fun isConsentGroupChecked(group: String): Boolean = preferences.getBoolean("consent_group_$group", false)

    fun setConsentGroupChecked(group: String, checked: Boolean) =
        preferences.edit().putBoolean("consent_group_$group", checked).apply()

    companion object {
        fun instance() = ConsentPreferences(ContextHolder.getInstance().context)
    }
}
