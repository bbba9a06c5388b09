/*
 * Implements the standard AuthenticationProvider against the reader backend. Both calls go through
 * the given AuthenticateApi to a relative endpoint whose extra query parameter comes from
 * composeExtra, and both send the stored device id. The provider also supplies the log-in and buy
 * screens, clears stored credentials on logout, and names itself with the Standard marker.
 */
package com.velrotor.reader.login

import android.app.Activity
import androidx.fragment.app.Fragment
import com.velrotor.reader.Application
import com.velrotor.reader.R
import com.velrotor.reader.base.authenticate.AuthenticateApi
import com.velrotor.reader.base.authenticate.AuthenticateResponseKt
import com.velrotor.reader.base.authenticate.AuthenticationProvider
import com.velrotor.reader.base.authenticate.ValidateUserResponse
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.base.utils.User
import com.velrotor.reader.ui.BuyFragment

/**
 * The reader backend's own log-in: e-mail and password checked by validate_user, catalog access
 * by authenticate. Subclasses add to the extra parameters and to the logout.
 */
open class StandardAuthenticationProvider : AuthenticationProvider {

    /**
     * A null alternativeInput adds nothing, so extra becomes platform=android; alternativeInput
     * "&lang=de" gives extra=platform=android&lang=de. A null authenticateApi throws a
     * NullPointerException at once.
     */
    override suspend fun authenticate(
        authenticateApi: AuthenticateApi?, customer: String?, catalog: Int?, email: String?, password: String?,
        subscriptionsNumber: String?, voucher: String?, alternativeInput: String?,
    ): AuthenticateResponseKt = authenticateApi!!.authenticate(
        "authenticate.php?extra=${composeExtra(alternativeInput ?: "")}",
        customer, catalog, email, password, subscriptionsNumber, voucher, User.getDeviceId(),
    )

    /**
     * Validation is sent against the customer prefix resource followed by /0, not against a
     * customer or catalog given by the caller.
     */
    override suspend fun validateUser(
        authenticateApi: AuthenticateApi?, email: String?, password: String?, subscriptionNumber: String?,
        voucher: String?, alternativeInput: String?,
    ): ValidateUserResponse = authenticateApi!!.validateUser(
        "validate_user.php?extra=${composeExtra(alternativeInput ?: "")}",
        Application.getVR().getString(R.string.customer_prefix) + "/0",
        email, password, subscriptionNumber, voucher, User.getDeviceId(),
    )

    /**
     * The extra parameters sent with every backend call; alternativeInput is appended as given.
     */
    override fun composeExtra(alternativeInput: String): String = "platform=android$alternativeInput"

    /**
     * Only the stored credentials are cleared; the activity is not used here.
     */
    override fun onLogout(activity: Activity) {
        UserPreferences.instance().clearCredentials()
    }

    override fun getLoginFragment(): Fragment = StandardLoginFragment()

    override fun getBuyFragment(): Fragment = BuyFragment()

    override fun providerName(): AuthenticationProvider.ProviderName = Standard

    object Standard : AuthenticationProvider.ProviderName()
}
