/*
 * Hilt application that registers app-specific modules and the auth provider, builds the shared
 * Retrofit client and revalidates a stored access token at launch. onCreate registers the webview
 * module and the abo_menu tab bar item in the injected factories, then assigns pianoRetrofit,
 * which must happen before handleValidateAccessToken reads it. A token from PianoPref, or else
 * from user data, is sent through PianoApi. A successful response overwrites the stored token, and
 * a JsonDataException failure starts a background re-login with the saved credentials.
 */
package de.jalderel.areader

import jalvabex.AboMenuTabbarItem

import android.util.Log

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.velrotor.oauth.OmainOAuthProvider
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.model.json.modules.ModuleItemConfiguration
import com.velrotor.reader.base.modules.ModuleViewHolder
import com.velrotor.reader.base.modules.TabbarItem
import com.velrotor.reader.base.modules.VLModule
import com.velrotor.reader.base.modules.factory.TabBarItemFactory
import com.velrotor.reader.base.modules.factory.VLModuleFactory
import com.velrotor.reader.base.preferences.UserPreferences

import dagger.hilt.android.HiltAndroidApp

import de.jalderel.areader.piano.PianoApi
import de.jalderel.areader.piano.PianoAuthProvider
import de.jalderel.areader.piano.PianoPref
import de.jalderel.areader.piano.ValidateAccessTokenResponse
import de.jalderel.areader.webview.CSWebviewModule

import javax.inject.Inject
import javax.inject.Provider

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

@HiltAndroidApp
class ApplicationMHN : Hilt_ApplicationMHN() {
    companion object {
        /**
         * Assigned in onCreate; because it is lateinit, reading it before then throws
         * UninitializedPropertyAccessException.
         */
        lateinit var pianoRetrofit: Retrofit

        const val OM_FLAVOR: String = "ommain"
        const val WEBVIEW_MODULE_TYPE: String = "VLModuleWebView"
    }
    private val TAG = ApplicationMHN::class.simpleName

    @Inject lateinit var vlModuleFactory: VLModuleFactory

    @Inject lateinit var tabBarItemFactory: TabBarItemFactory

    /**
     * Injected as Providers so that onCreate can hand the providers themselves, not built
     * instances, to the factories.
     */
    @Inject lateinit var csWebviewModule: Provider<CSWebviewModule>

    @Inject lateinit var aboMenuTabbarItem: Provider<AboMenuTabbarItem>

    override fun registerAuthProvider() {
        // PianoAuthProvider is always set; for the ommain flavor, a second setAuthProvider call
        // with OmainOAuthProvider follows.
        authenticateManager.setAuthProvider(PianoAuthProvider())
        if (ContextHolder.getInstance().appResources.getString(R.string.flavor_name) == OM_FLAVOR) authenticateManager.setAuthProvider(OmainOAuthProvider())
    }

    override fun onCreate() {
        super.onCreate()

        // The unchecked casts widen the injected providers to the generic types the factories
        // accept; the webview module is registered under WEBVIEW_MODULE_TYPE.
        @Suppress("UNCHECKED_CAST")
        vlModuleFactory.insertModule(
            WEBVIEW_MODULE_TYPE,
            csWebviewModule as Provider<VLModule<ModuleViewHolder, ModuleItemConfiguration>>
        )
        @Suppress("UNCHECKED_CAST")
        tabBarItemFactory.insertTabBarItem("abo_menu", aboMenuTabbarItem as Provider<TabbarItem>)

        // KotlinJsonAdapterFactory lets Moshi map Kotlin classes such as
        // ValidateAccessTokenResponse by reflection.
        val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        pianoRetrofit = Retrofit.Builder()
            .baseUrl(resources.getString(R.string.base_piano_api_url))
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()

        handleValidateAccessToken()
    }

    private fun handleValidateAccessToken() {
        val userPrefs = UserPreferences.instance()
        val pianoPref = PianoPref.instance()
        // get Piano access token
        if (pianoPref.accessToken.isNullOrBlank()) {
            // fall back to the access token stored in the user data
            if (!userPrefs.getUserDataValue("access_token").isNullOrBlank()) {
                // The fallback is copied into PianoPref, so the validation callback and later
                // readers share one store.
                pianoPref.accessToken = userPrefs.getUserDataValue("access_token")
            }
        }
        // do validate with accessToken
        val accessToken = pianoPref.accessToken
        // No request is made when neither store holds a non-blank token.
        if (!accessToken.isNullOrBlank()) {
            validateAccessToken(accessToken)
        }
    }

    private fun validateAccessToken(accessToken: String) {
        val appId = ContextHolder.getInstance().appResources.getString(R.string.piano_app_id)
        val call = pianoRetrofit.create(PianoApi::class.java).validateAccessToken(accessToken, appId)
        // enqueue runs the request asynchronously; on Android, Retrofit delivers these callbacks
        // on the main thread.
        call.enqueue(object : Callback<ValidateAccessTokenResponse> {
            override fun onResponse(call: Call<ValidateAccessTokenResponse>, response: Response<ValidateAccessTokenResponse>) {
                if (response.isSuccessful) {
                    Log.d(TAG, "validate access token was successful!")
                    // A successful response with an empty body leaves the stored token unchanged.
                    if (response.body() != null) {
                        PianoPref.instance()
                            .accessToken = response.body()!!.access_token
                    }
                } else {
                    Log.d(TAG, "validate access token was unsuccessful!")
                    Log.d(TAG, "response: $response")
                }
            }

            override fun onFailure(call: Call<ValidateAccessTokenResponse>, error: Throwable) {
                Log.d(TAG, "error in validate access token request!")
                Log.d(TAG, "error: ${error.message}")

                // Only a JsonDataException, raised when the body does not match
                // ValidateAccessTokenResponse, triggers a re-login; other failures are only
                // logged.
                if(error is JsonDataException){
                    performBGLogin()
                }
            }
        })
    }
    /**
     * Without stored credentials, nothing happens. Otherwise both stored tokens are cleared first,
     * so any token read after validateUser can only be one that validateUser saved, and the login
     * call runs on the IO dispatcher rather than the callback's thread.
     */
    private fun performBGLogin() {
        val userPrefs = UserPreferences.instance()
        if (userPrefs.hasCredentials) {
            userPrefs.saveUserData("access_token", null)
            PianoPref.instance().accessToken = null
            GlobalScope.launch(Dispatchers.IO) {
                authenticateManager.validateUser(
                    userPrefs.username,
                    userPrefs.getPassword(),
                    null,
                    null,
                    null
                )
                // If validateUser saved no new token, PianoPref keeps the null set above.
                val accessToken = userPrefs.getUserDataValue("access_token")
                if (!accessToken.isNullOrBlank()) {
                    PianoPref.instance()
                        .accessToken = accessToken
                }
            }
        }
    }
}
