package com.velrotor.reader.base.authenticate

import android.app.Activity
import androidx.fragment.app.Fragment

/**
 * One way of logging in: how credentials are checked, which screens the log-in shows and what a
 * logout does.
 */
interface AuthenticationProvider {
    /**
     * Open so each provider can name itself with its own subclass.
     */
    open class ProviderName

    /**
     * authenticateApi is nullable, so a provider must cope without it.
     */
    suspend fun authenticate(
        authenticateApi: AuthenticateApi?, customer: String?, catalog: Int?, email: String?, password: String?,
        subscriptionsNumber: String?, voucher: String?, alternativeInput: String?,
    ): AuthenticateResponseKt

    suspend fun validateUser(
        authenticateApi: AuthenticateApi?, email: String?, password: String?, subscriptionNumber: String?,
        voucher: String?, alternativeInput: String?,
    ): ValidateUserResponse

    fun composeExtra(alternativeInput: String): String

    fun onLogout(activity: Activity)

    fun getLoginFragment(): Fragment

    fun getBuyFragment(): Fragment

    fun providerName(): ProviderName
}
