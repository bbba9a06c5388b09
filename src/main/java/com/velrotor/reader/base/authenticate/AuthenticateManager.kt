package com.velrotor.reader.base.authenticate

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.jakewharton.rxrelay2.BehaviorRelay
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.base.tracking.TrackingUtilities
import com.velrotor.reader.login.StandardAuthenticationProvider
import com.velrotor.reader.ui.LoginBuyActivity

/**
 * Runs the log-in through the registered provider and keeps the result: credentials, user data and
 * the authentication state.
 */
class AuthenticateManager(private val context: Context, private val authenticateApi: AuthenticateApi) {
    /**
     * Replays the last state to new subscribers. It holds nothing until the first log-in or
     * logout.
     */
    val authStateEmitter: BehaviorRelay<AuthenticationState> = BehaviorRelay.create()
    private var authProvider: AuthenticationProvider = StandardAuthenticationProvider()

    fun setAuthProvider(provider: AuthenticationProvider) {
        authProvider = provider
    }

    fun getAuthProvider(): AuthenticationProvider = authProvider

    /**
     * Asks the backend through the provider, with "" when no alternative input is given. With access
     * granted, the credentials and the returned user data are stored and the trackers are told.
     */
    suspend fun validateUser(
        email: String?, password: String?, subscriptionNumber: String?, voucher: String?, alternativeInput: String?,
    ): ValidateUserResponse {
        val response = authProvider.validateUser(authenticateApi, email, password, subscriptionNumber, voucher, alternativeInput ?: "")
        // A refused log-in stores nothing and emits no state.
        if (response.accessGranted) {
            val preferences = UserPreferences.instance()
            // Credentials are saved only for an e-mail log-in; subscription number and voucher
            // log-ins keep the earlier ones. The password is stored even when null.
            if (!email.isNullOrEmpty()) {
                preferences.setUsername(email)
                preferences.setPassword(password)
            }
            response.userData?.let { preferences.saveUserData(it) }
            TrackingUtilities.userLoginChanged()
            authStateEmitter.accept(AuthenticationState.AUTHENTICATED)
        }
        return response
    }

    /**
     * @throws AuthenticationException when no credentials are stored
     */
    suspend fun validateUserWithSavedCredentials(alternativeInput: String? = null): ValidateUserResponse {
        val preferences = UserPreferences.instance()
        if (!preferences.hasCredentials) {
            throw AuthenticationException(null, null)
        }
        return validateUser(preferences.username, preferences.password, null, null, alternativeInput)
    }

    /**
     * Returns when the saved log-in grants access to url; else (none saved, or the provider refuses
     * it) opens the log-in screen and throws.
     */
    suspend fun validateOrOpenLoginScreen(url: String) {
        // Any failure counts as refused: a network error as well as missing credentials.
        val response = try {
            // The url goes to the provider as the alternative input.
            validateUserWithSavedCredentials(url)
        } catch (e: Exception) {
            null
        }
        if (response?.accessGranted != true) {
            context.startActivity(Intent(context, LoginBuyActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            // Message and title are null when the call failed or nothing was saved.
            throw AuthenticationException(response?.message, response?.title)
        }
    }

    /**
     * Asks the backend for access to one catalog with the saved log-in.
     */
    suspend fun authenticate(customer: String?, catalog: Int?): AuthenticateResponseKt {
        val preferences = UserPreferences.instance()
        // Always uses the saved e-mail and password, with no subscription number or voucher and ""
        // as alternative input.
        return authProvider.authenticate(
            authenticateApi, customer, catalog, preferences.username, preferences.password, null, null, "",
        )
    }

    fun logout(activity: Activity) {
        // The provider's logout runs before trackers and subscribers are told.
        authProvider.onLogout(activity)
        TrackingUtilities.userLoginChanged()
        authStateEmitter.accept(AuthenticationState.LOGGED_OUT)
    }
}
