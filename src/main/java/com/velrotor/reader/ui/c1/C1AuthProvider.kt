/*
 * Adds a single sign-on login through a connector SDK on top of the standard provider's credential
 * checks. `authenticate` and `validateUser` decide when that login runs. The `String` overload of
 * `createLoginTicket` drives it on the IO dispatcher as a fixed chain: login ticket, global
 * session, service ticket, service session. Each step wraps a connector callback in
 * `suspendCoroutine`, so the chain runs one step after another on the shared `CustomC1Connector`
 * instance. Results pass through `C1Preferences`: a temporary global session id once the global
 * session exists, then the SSO, global session, tracking and service session ids once the service
 * session succeeds. `composeExtra` later reads the SSO id, and `terminateTempSession` ends the
 * temporary session when a later step is cancelled or fails.
 */
package com.velrotor.reader.ui.c1

import android.app.Activity
import android.content.Intent
import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import com.prirovan.connector.sdk.C1Connector
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorGetLoginTicketResponse
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorGetServiceTicketResponse
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorSessionResponse
import com.prirovan.connector.sdk.exception.PreferencesException
import com.prirovan.connector.sdk.remoting.ApiResponseStatus
import com.prirovan.connector.sdk.remoting.WebServiceCallback
import com.prirovan.connector.sdk.remoting.WebServiceException
import com.velrotor.reader.Application
import com.velrotor.reader.base.authenticate.AuthenticateApi
import com.velrotor.reader.base.authenticate.AuthenticateResponseKt
import com.velrotor.reader.base.authenticate.AuthenticationException
import com.velrotor.reader.base.authenticate.AuthenticationProvider
import com.velrotor.reader.base.authenticate.ValidateUserResponse
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.base.tracking.AbstractTracker
import com.velrotor.reader.base.tracking.TrackingUtilities
import com.velrotor.reader.base.utils.User
import com.velrotor.reader.login.StandardAuthenticationProvider
import com.velrotor.reader.ui.BuyFragment
import com.velrotor.reader.ui.LoginBuyActivity
import com.velrotor.reader.ui.exception.DeviceLimitException
import com.velrotor.reader.utilities.C1Preferences
import de.jalderel.areader.R
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Keep
class C1AuthProvider : StandardAuthenticationProvider() {

    val EXCEPTION_STATUS_DEVICELIMIT = 404
    /**
     * Compared against `WebServiceException.status` in `createGlabalSesson`, where 403 becomes the
     * generic logging-in error message.
     */
    val EXCEPTION_STATUS_login = 403
    /**
     * Status 400 gets special handling in two places: `createGlabalSesson` reports a not-logged-in
     * error and opens the login screen, and the login ticket step swaps in a fixed message.
     */
    val EXCEPTION_STATUS_login_missing = 400

    /**
     * The stored SSO id here chooses the branch in `authenticate` and decides whether
     * `composeExtra` adds `userid` and `storeid`.
     */
    private val c1Pref = C1Preferences.instance()


    /**
     * Blank email or password skips PriroVan and goes straight to the standard check. With
     * credentials and no stored SSO id, a full PriroVan login runs first. With a stored SSO id,
     * only the existing session is validated, and a failed validation returns no access without
     * calling the standard check.
     */
    override suspend fun authenticate(authenticateApi: AuthenticateApi?, customer: String?, catalog: Int?, email: String?, password: String?, subscriptionsNumber: String?, voucher: String?, alternativeInput: String?): AuthenticateResponseKt {
        if (email.isNullOrBlank() || password.isNullOrBlank()) {
            return super.authenticate(authenticateApi, customer, catalog, email, password, subscriptionsNumber, voucher, alternativeInput)
        } else if (((c1Pref.c1SsoId.isNullOrBlank()))) {
             // The result is ignored. A `PreferencesException` is absorbed inside
             // `createLoginTicket`, but any other exception from the chain leaves `authenticate`
             // before the standard check runs.
             createLoginTicket(email, password)
        } else {
            val  validateSession = C1Tools().validateC1Session()
            if (!validateSession) {
                return AuthenticateResponseKt()
            }
        }
        // Runs after any PriroVan step, so composeExtra can already append the newly stored SSO
        // id.
        return super.authenticate(authenticateApi, customer, catalog, email, password, subscriptionsNumber, voucher, alternativeInput)
    }

    /**
     * The plain validate_user request is tried first. The PriroVan login and the retry through
     * super only run when that request denies access.
     */
    override suspend fun validateUser(authenticateApi: AuthenticateApi?, email: String?, password: String?, subscriptionNumber: String?, voucher: String?, alternativeInput: String?): ValidateUserResponse {
        // The customer prefix is the resource string with "/0" appended, so a prefix of "abc" is
        // sent as "abc/0".
        val customerPrefix = Application.getVR().getString(R.string.customer_prefix) + "/0"
        val deviceId = User.getDeviceId()
        // A null `alternativeInput` is passed to `composeExtra` as an empty string. The extras
        // carry the SSO id when one is already stored.
        val url = "validate_user.php?extra=${composeExtra(alternativeInput ?: "")}"
        // The `!!` makes a null `authenticateApi` throw `NullPointerException` before any request
        // is made.
        val response = authenticateApi!!.validateUser(url, customerPrefix, email, password, subscriptionNumber, voucher, deviceId)
        if (response.accessGranted) {
            return response
        }
        // Access not granted by the standard check: log in through PriroVan and retry
        createLoginTicket(email, password)
        // The retry reuses the same arguments. By this point the login chain may have stored a new
        // SSO id and session ids in `c1Pref`.
        return super.validateUser(authenticateApi, email, password, subscriptionNumber, voucher, alternativeInput)
    }

    /**
     * userid and storeid are appended only when an SSO id is stored. prirovan_version=true is
     * appended every time. Example: with SSO id 42, the base extras get "&userid=42&storeid=<store
     * id>&prirovan_version=true" added.
     */
    override fun composeExtra(alternativeInput: String): String {
        var composeExtra = super.composeExtra(alternativeInput)
        val userId = c1Pref.c1SsoId
        // The store id is read on every call, even when no SSO id is stored and it is not
        // appended.
        val storeid = Application.getVR().getString(R.string.celera_one_store_id)
        if (!userId.isNullOrEmpty()) {
            composeExtra += "&userid=${userId}"
            composeExtra += "&storeid=${storeid}"
        }
        // Interpolating the Boolean literal always yields the text "true".
        composeExtra += "&prirovan_version=${true}"
        return composeExtra
    }


    /**
     * The singleton object lets callers identify which provider is active.
     */
    override fun providerName(): C1Authenticate  =  C1Authenticate

    /**
     * Each call returns a new fragment instance. The tracking code in `createServiceSession`
     * relies on this to read `getProvisional` from a fresh fragment.
     */
    override fun getLoginFragment(): Fragment = C1LoginFragment()

    override fun getBuyFragment(): Fragment = BuyFragment()

    /**
     * Credentials are cleared and the PriroVan session ended before tracking is notified, so the
     * trackers are reinitialised for a logged-out user.
     */
    override fun onLogout(activity: Activity) {
        super.onLogout(activity)
        UserPreferences.instance().clearCredentials()
        C1Tools().c1Logout()
        TrackingUtilities.userLoginChanged()
        TrackingUtilities.trackLogout()
        for (t in TrackingUtilities.getTrackers()) {
            t.reinitialize()
        }
    }


    /**
     * A marker object with no members of its own, used only as the value of `providerName`.
     */
    object C1Authenticate : AuthenticationProvider.ProviderName()


    @Throws(PreferencesException::class)
    suspend fun createGlabalSesson(email: String?, password: String?): String {
                /**
                 * All steps use the same connector singleton, so the session state it keeps in
                 * `userModel` carries from one step to the next.
                 */
                val manager: C1Connector =  CustomC1Connector.instance
                val vr = Application.getVR()
                var userid = ""
                /**
                 * Suspends until exactly one callback resumes the continuation: with the user id
                 * on success, with the text "false" on cancel, or with an exception on failure.
                 */
                return suspendCoroutine<String> { continuation ->
                    manager.createGlobalSession(email, password, false, object : WebServiceCallback<C1ConnectorSessionResponse> {

                        override fun onCancel() {
                            // On cancel the text "false" is returned in place of a user id.
                            // `createLoginTicket` then passes it on to `createServiceSession` like
                            // any other id.
                            continuation.resume( "false")
                        }

                        override fun onFailure(e: Exception) {
                            // The status is read after casting the failure to
                            // `WebServiceException`. Both status branches and the fallback below
                            // are chosen from it.
                            val status=(e as WebServiceException).status
                            if  (status==EXCEPTION_STATUS_login) {
                                continuation.resumeWithException(Exception(vr.getString(R.string.error_logging_in)))
                            } else if (status==EXCEPTION_STATUS_login_missing) {
                                // The same text is used for both arguments of the exception.
                                val alertException = AuthenticationException(vr.getString(R.string.you_are_not_logged_in), vr.getString(R.string.you_are_not_logged_in))
                                continuation.resumeWithException(alertException)
                                // The login screen is opened after the coroutine has already been
                                // resumed with the error. `FLAG_ACTIVITY_NEW_TASK` is needed
                                // because the start comes from the application context, not from
                                // an activity.
                                Application.getAppContext()?.let {
                                    val loginIntent = Intent(it, LoginBuyActivity::class.java)
                                    loginIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                    it.startActivity(loginIntent)
                                }
                            } else {
                                val alertException = AuthenticationException(e.message, e.message)
                                continuation.resumeWithException(alertException)
                            }
                        }

                        override fun onSuccess(status: ApiResponseStatus, result: C1ConnectorSessionResponse?) {
                            try {
                                // The temporary session id is stored first, so that
                                // `terminateTempSession` can end this session if a later step
                                // fails.
                                c1Pref.c1TempGlobalSessionId =  manager.userModel.sessionId
                                c1Pref.c1Email = email
                                if (result != null) {
                                    // When `result` is null, `userid` stays empty.
                                    // `createServiceSession` then reports failures as
                                    // `AuthenticationException` rather than
                                    // `DeviceLimitException`.
                                    userid = result.session.user.id
                                }
                                continuation.resume(userid)
                            } catch (err: Exception) {
                                err.printStackTrace()
                                // Ends the temporary session just created before passing the error
                                // to the caller.
                                terminateTempSession()
                                continuation.resumeWithException(err)
                            }
                        }
                    })
                }
            }

    suspend fun createLoginTicket(email: String?, password: String?): Any {
            val connector = CustomC1Connector.instance
            // Any session still held by the connector is checked and ended first, so a new login
            // does not sit on top of an old one.
            val prevGlobalSession = connector.userModel.sessionId
            if (!prevGlobalSession.isNullOrEmpty()) {
                C1Tools().validateAndTerminateSerssion(prevGlobalSession)
            }
            // `withContext` returns its block's last value: the Boolean from
            // `createServiceSession`, or `Unit` when the catch branch runs. This is why the
            // declared return type is `Any`.
            return withContext(Dispatchers.IO) {
                try {
                    createLoginTicket(connector)
                    val userid = createGlabalSesson(email, password)
                    createServiceTicket()
                    createServiceSession(userid)
                } catch (err: PreferencesException) {
                    // Only `PreferencesException` is caught here. Cancellation and web service
                    // errors from the steps reach the caller.
                    terminateTempSession() //ignore any errors
                }
            }
        }

    /**
     * Does nothing when no temporary session is stored. Otherwise it ends that session and blanks
     * the stored id, so a second call has no effect.
     */
    fun terminateTempSession() {
        val tempSession =  c1Pref.c1TempGlobalSessionId
        val c1Tool = C1Tools()
        if (!tempSession.isNullOrBlank()) {
            c1Tool.validateAndTerminateSerssion(tempSession)

            c1Pref.c1TempGlobalSessionId = ""
        }
    }

    /**
     * First step of the chain. It only reports success, and the ticket itself stays inside the
     * connector.
     */
    @Throws(PreferencesException::class)
    suspend fun createLoginTicket(manager: C1Connector): Boolean =
                suspendCoroutine<Boolean> { continuation ->

                    manager.createLoginTicket(object : WebServiceCallback<C1ConnectorGetLoginTicketResponse> {

                        override fun onCancel() {
                            // Cancel is turned into an exception, which stops the chain before a
                            // global session is created.
                            continuation.resumeWithException(CancellationException())
                        }

                        override fun onFailure(e: Exception) {
                            // Status 400 is replaced with a fixed user-facing message. Every other
                            // failure is passed on unchanged.
                            if  ((e as WebServiceException).status==EXCEPTION_STATUS_login_missing)
                                    continuation.resumeWithException(Exception("Sie benötigen eine bestehende Internetverbindung um sich anmelden zu können"))
                            else
                                continuation.resumeWithException(e)
                        }

                        override fun onSuccess(status: ApiResponseStatus, result: C1ConnectorGetLoginTicketResponse?) {
                            // The response is not read. Later steps rely on the state held by the
                            // connector.
                            continuation.resume(true)
                        }
                    })
                }


    @Throws(PreferencesException::class)
    suspend  fun createServiceTicket(): Boolean {
                    var manager: C1Connector =  CustomC1Connector.instance
                        val vr = Application.getVR()
                    return suspendCoroutine<Boolean> { continuation ->
                     manager.createServiceTicket( vr.getString(R.string.celera_one_service_id), object : WebServiceCallback<C1ConnectorGetServiceTicketResponse> {
                        override fun onCancel() {
                            // Cancel ends the temporary session and resumes with false.
                            // `createLoginTicket` ignores this value and still goes on to
                            // `createServiceSession`.
                            terminateTempSession()
                            continuation.resume(false)
                        }

                            override fun onFailure(e: Exception) {
                                terminateTempSession()
                                continuation.resumeWithException(e)
                            }

                        override fun onSuccess(status: ApiResponseStatus, result: C1ConnectorGetServiceTicketResponse?) {
                            try {
                                continuation.resume(true)
                            } catch (err: PreferencesException) {
                                err.printStackTrace()
                                terminateTempSession()
                                continuation.resumeWithException(err)
                            }
                        }
                    })
                }
            }

/**
 * Last step of the chain. Success here is the only place where the SSO id is written to the
 * preferences.
 */
@Throws(PreferencesException::class)
suspend fun createServiceSession(userid: String?): Boolean {
            var manager: C1Connector =  CustomC1Connector.instance
            val vr = Application.getVR()
            return suspendCoroutine<Boolean> { continuation ->
                manager.createServiceSession( vr.getString(R.string.celera_one_service_id), object : WebServiceCallback<C1ConnectorSessionResponse> {
                    override fun onCancel() {
                        terminateTempSession()
                        continuation.resume(false)
                    }

                    override fun onFailure(e: Exception) {
                        val status = (e as WebServiceException).status
                        // The `!!` throws if the failure has no message.
                        var errorMessage = e.message!!
                        // Cut the service response description out of the error message
                        if (errorMessage.contains("description='sr:")){
                             val error : List<String> = errorMessage.split("description='sr:")
                            val err = error[1]
                            if (err.contains(", error-id=")){
                                val enderr = err.split(", error-id=")
                                errorMessage = enderr[0]
                            }
                        }
                        // The temporary session is ended before the error is reported.
                        terminateTempSession()

                        // A non-empty `userid` means a global session succeeded, so the failure is
                        // reported as `DeviceLimitException` with the status and user id.
                        // Otherwise a plain `AuthenticationException` carries the trimmed message.
                        if (!userid.isNullOrEmpty()) {
                            val devException = DeviceLimitException(status, userid, errorMessage)
                            continuation.resumeWithException(devException)
                        } else {
                            val apiException = AuthenticationException(errorMessage, errorMessage)
                            continuation.resumeWithException(apiException)
                        }
                         // A failed login is tracked after the coroutine has resumed, using the
                         // provisional flag of a newly created login fragment.
                         var  loginFragment = (getLoginFragment() as C1LoginFragment)
                        TrackingUtilities.trackLogin(
                                loginFragment.getProvisional(), AbstractTracker.LoginMethod.Subscription, false)
                    }

                    // The continuation is resumed with true only when the connector returns a
                    // non-empty user id, else with false. Login tracking and userLoginChanged run
                    // only in the first case.
                    override fun onSuccess(status: ApiResponseStatus, result: C1ConnectorSessionResponse) {
                        // Only an empty string counts as no user. Any other value, including blank
                        // text, is accepted.
                        val userId = manager.getUserId()
                        if (userId != "") {
                            val trackingId = manager.getTrackingId()
                            val sessionId =  manager.userModel.sessionId
                            val sessionServiceId =  manager.userModel.sessionServiceId
                            val sessionCreateServiceId =  result.session.id
                                    // Storing the SSO id here is what later makes `authenticate`
                                    // only validate the session instead of logging in again.
                                    c1Pref.c1SsoId = userId
                                    c1Pref.c1GlobalSessionId = sessionId
                                    c1Pref.c1TrackingId = trackingId
                                    c1Pref.c1SessionServiceId = sessionServiceId
                                    continuation.resume(true)
                            } else {
                                continuation.resume(false)
                                // Returning early skips the success tracking and the
                                // `userLoginChanged` notification below.
                                return
                            }
                            var  loginFragment = (getLoginFragment() as C1LoginFragment)
                                    TrackingUtilities.trackLogin(
                                        loginFragment.getProvisional(), AbstractTracker.LoginMethod.Subscription, true)
                                    TrackingUtilities.userLoginChanged()
                }
            })
        }
    }
}
