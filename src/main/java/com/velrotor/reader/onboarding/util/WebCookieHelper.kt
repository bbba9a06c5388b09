package com.velrotor.reader.onboarding.util

import android.net.Uri
import com.velrotor.reader.base.preferences.AppPrefs

/**
 * The cookies the app hands to its web pages: the user's access token, and the consent the user
 * gave in the app, so the page asks for neither again.
 */
object WebCookieHelper {
    /**
     * The value is "all" when tracking is enabled, otherwise "necessary". The cookie is scoped to
     * the URL's host and to every path under it.
     */
    fun generateSPConsentCookie(url: String): String =
        "sp_app_consent=${if (AppPrefs.instance().trackingEnabled) "all" else "necessary"}; domain=${Uri.parse(url).host}; path=/"

    /**
     * A list holding exactly one cookie string, scoped like the consent cookie.
     */
    fun generateCookie(url: String, jwt: String): List<String> =
        listOf("access_token=$jwt; domain=${Uri.parse(url).host}; path=/")
}
