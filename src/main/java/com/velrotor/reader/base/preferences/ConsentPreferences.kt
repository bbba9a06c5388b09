/*
 * Stores the consent dialog's state in "consent_preferences": string entries go through the
 * Preferences key delegates, booleans through the shared preferences directly. Each group's
 * checked state is kept under "consent_group_" plus the group name and is false until set; e.g.
 * group "ads" uses "consent_group_ads".
 */
package com.velrotor.reader.base.preferences

import android.content.Context
import com.velrotor.reader.base.ContextHolder

/**
 * What the consent dialog showed and what the user chose there.
 */
class ConsentPreferences private constructor(context: Context) : Preferences(context, "consent_preferences") {
    var fromNavdrawer: Boolean
        get() = preferences.getBoolean("from_navdrawer", false)
        set(value) = preferences.edit().putBoolean("from_navdrawer", value).apply()

    var consentDialogText: String by key("consent_dialog_text", "")

    /**
     * With a null default, this reads back as null until a value is written.
     */
    var consentGroupData: String? by key("consent_group_data", null)

    var consentLinkData: String? by key("consent_link_data", null)

    var consentDateShown: String by key("consent_date_shown", "")

    fun isConsentGroupChecked(group: String): Boolean = preferences.getBoolean("consent_group_$group", false)

    fun setConsentGroupChecked(group: String, checked: Boolean) =
        preferences.edit().putBoolean("consent_group_$group", checked).apply()

    companion object {
        fun instance() = ConsentPreferences(ContextHolder.getInstance().context)
    }
}
