package de.jalderel.areader.piano

import android.app.Activity
import android.util.Log
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.login.StandardAuthenticationProvider
import de.jalderel.areader.ApplicationMHN
import de.jalderel.areader.R
import retrofit2.Call

/**
 * Adds the Piano access token to the login extra string and calls the Piano logout endpoint before
 * the standard logout runs.
 */
class PianoAuthProvider : StandardAuthenticationProvider() {

    private val TAG = PianoAuthProvider::class.simpleName


    // Kann man für spezielle Einstellungen nutzen
    override fun composeExtra(alternativeInput: String): String {
        // Piano Access Token muss mit im extra string mitgegeben werden
        val extra = super.composeExtra(alternativeInput)

        val userPreferences = UserPreferences.instance()
        val pianoPref = PianoPref.instance()

        // Write the piano access token to preferences
        // if token in piano preferences is blank or null, write access token from user preferences to piano preferences
        if (pianoPref.accessToken.isNullOrBlank()) {
            if (!userPreferences.getUserDataValue("access_token").isNullOrBlank())  // check if token is null or blank in userpreferences
                pianoPref.accessToken = userPreferences.getUserDataValue("access_token")

        }

        //Yes, we need to check if the token is not null
        if (pianoPref.accessToken != null)
            // Example: extra "a=1" and token "xyz" give "a=1&access_token=xyz".
            return "$extra&access_token=" + pianoPref.accessToken

        return extra
    }

    override fun onLogout(activity: Activity) {
        val appResources = ContextHolder.instance.appResources

        val appId = appResources.getString(R.string.piano_app_id)
        // the access token may be missing from the user data
        val userPreferences = UserPreferences.instance()
        // A missing token becomes "", so the logout request is still sent.
        val accessToken = userPreferences.getUserDataValue("access_token") ?: ""
        val apiToken = appResources.getString(R.string.piano_api_token)

        // enqueue is asynchronous, so super.onLogout below runs before this response arrives.
        ApplicationMHN.pianoRetrofit.create(PianoApi::class.java).logout(appId, accessToken, apiToken).enqueue(object : retrofit2.Callback<LogoutResponse> {
            override fun onResponse(call: Call<LogoutResponse>, response: retrofit2.Response<LogoutResponse>) {
                if (response.isSuccessful) {
                    Log.d(TAG, "logout was successful!")
                } else {
                    Log.d(TAG, "logout was unsuccessful!")
                    Log.d(TAG, "response: $response")
                }
            }

            override fun onFailure(call: Call<LogoutResponse>, t: Throwable) {
                Log.d(TAG, "error in logout request!")
                Log.d(TAG, "error: ${t.message}")
            }
        })

        // The stored token is cleared whatever Piano answers, so the next login does not send it.
        PianoPref.instance().accessToken = ""
        super.onLogout(activity)
    }

}
