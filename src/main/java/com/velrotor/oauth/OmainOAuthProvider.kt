/*
 * Adds a stored OAuth client token to the standard login and user-validation calls before they
 * reach the base provider. Both overrides read the token from default shared preferences, under
 * the key that OmainWebFragment's web client writes. They append it, with the customer prefix, to
 * alternativeInput and then delegate to the superclass. authenticate then posts an OauthError to
 * OnOauthError.listenerObject, which OmainWebFragment reads when its view is created. validateUser
 * skips the backend when a non-empty token exists and no JWT login is asked for.
 */
package com.velrotor.oauth

import android.content.SharedPreferences
import android.preference.PreferenceManager

import com.velrotor.reader.Application
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.authenticate.AuthenticateApi
import com.velrotor.reader.base.authenticate.AuthenticateResponseKt
import com.velrotor.reader.base.authenticate.ValidateUserResponse
import com.velrotor.reader.login.StandardAuthenticationProvider

import dk.velrotor.demo.R

class OmainOAuthProvider : StandardAuthenticationProvider() {
    /**
     * Each call builds a fresh OmainWebFragment, because the property below has only a getter and
     * no stored value.
     */
    override fun getLoginFragment(): OmainWebFragment {
        return omainWebFragment
    }

    private val omainWebFragment: OmainWebFragment
        get() = OmainWebFragment()

    override suspend fun authenticate(
        authenticateApi: AuthenticateApi?,
        customer: String?,
        catalog: Int?,
        email: String?,
        password: String?,
        subscriptionsNumber: String?,
        voucher: String?,
        alternativeInput: String?
    ): AuthenticateResponseKt {
        val sharedPreferences: SharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(Application.getAppContext())
        var cleaned_input = alternativeInput
        if (sharedPreferences.contains(INTERNAL_PARAMETER_CLIENT_TOKEN)) {
            val clienttoken = sharedPreferences.getString(INTERNAL_PARAMETER_CLIENT_TOKEN, "")
            // With token abc and prefix xy, the appended text is
            // &oauth=true&client_token=abc&main_customer=xy; without a stored token,
            // alternativeInput passes through unchanged.
            val cs_auth_input =
                String.format(
                    CS_AUTH_INPUT_FIELDS,
                    clienttoken,
                    ContextHolder.instance.appResources.getString(R.string.customer_prefix)
                )

            cleaned_input = cleaned_input + cs_auth_input
        }
        val response = super.authenticate(
            authenticateApi,
            customer,
            catalog,
            email,
            password,
            subscriptionsNumber,
            voucher,
            cleaned_input
        )

        // failed is true only for the error text No access! with a non-null message; every other
        // response posts failed false, so the fragment's error dialog stays hidden on its next
        // view creation.
        if (response.error=="No access!" && response.message!=null){
            OnOauthError.listenerObject.postValue(OauthError(true,"Fehler",response.message.toString()))
        }else{
            OnOauthError.listenerObject.postValue(OauthError(false,"Fehler",response.message.toString()))
        }

        return response
    }

    override suspend fun validateUser(
        authenticateApi: AuthenticateApi?,
        email: String?,
        password: String?,
        subscriptionNumber: String?,
        voucher: String?,
        alternativeInput: String?
    ): ValidateUserResponse {

        var cleaned_input = alternativeInput
        var cs_auth_input = ""

        val sharedPreferences: SharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(ContextHolder.instance.context)
        // Only the key's presence is tested, so a token stored as an empty string still adds the
        // fields but fails the shortcut check below.
        val hasBackendId = sharedPreferences.contains(INTERNAL_PARAMETER_CLIENT_TOKEN)
        if (hasBackendId) {
            val clienttoken = sharedPreferences.getString(INTERNAL_PARAMETER_CLIENT_TOKEN, "").toString()
            cleaned_input += String.format(
                CS_AUTH_INPUT_FIELDS,
                clienttoken,
                ContextHolder.instance.appResources.getString(R.string.customer_prefix)
            )
            // Holds the raw token, not the formatted fields, so the check below tests only whether
            // a token value exists.
            cs_auth_input = clienttoken
        }

        // A stored client token counts as a valid user unless a JWT login is requested
        if(cs_auth_input.isNotEmpty() && subscriptionNumber!="JWT"){
            return ValidateUserResponse(true)
        }

        return super.validateUser(
            authenticateApi,
            email,
            password,
            subscriptionNumber,
            voucher,
            cleaned_input
        )

    }

    companion object {
        /**
         * Starts with & so it extends an existing parameter string; the first %s takes the client
         * token and the second the customer prefix.
         */
        const val CS_AUTH_INPUT_FIELDS = "&oauth=true&client_token=%s&main_customer=%s"
         /**
          * Must match the key OmainWebFragment uses to store and remove the token.
          */
         const val INTERNAL_PARAMETER_CLIENT_TOKEN = "client_token"
    }
}
