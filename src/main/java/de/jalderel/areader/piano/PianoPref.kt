/*
 * Keeps one access token in the piano_preferences store, read and written through a property with
 * an empty-string default.
 */
package de.jalderel.areader.piano

import com.velrotor.reader.Application
import com.velrotor.reader.base.preferences.Preferences

class PianoPref : Preferences(Application.getAppContext(), "piano_preferences") {
    var accessToken: String?                     by key("access_token", "")

    companion object {
        // Each call builds a new instance instead of reusing one.
        fun instance() = PianoPref()
    }
}
