/*
 * Manages the C1 single sign-on session kept in C1Preferences through CustomC1Connector callbacks.
 * c1Logout and a failed service-session check follow the same path: they validate the stored
 * global session and terminate it only if validation succeeds. In both, the preferences are
 * cleared right away, without waiting for either callback. validateC1Session turns the
 * callback-based service check into a suspend call that resumes with true, false or an exception.
 */
package com.velrotor.reader.ui.c1

import android.app.Activity

import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorSessionResponse
import com.prirovan.connector.sdk.exception.PreferencesException
import com.prirovan.connector.sdk.logging.C1Logger
import com.prirovan.connector.sdk.remoting.ApiResponseStatus
import com.prirovan.connector.sdk.remoting.WebServiceCallback
import com.velrotor.reader.Application
import com.velrotor.reader.base.authenticate.AuthenticationException
import com.velrotor.reader.base.utils.L
import com.velrotor.reader.base.utils.User
import com.velrotor.reader.utilities.C1Preferences

import de.jalderel.areader.R

import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class C1Tools {

    /**
     * Taken once at construction from the shared C1Preferences instance; every method here reads
     * and clears this same store.
     */
    private val preferences: C1Preferences

    init {
        preferences = C1Preferences.instance()
    }
    /**
     * The outcome of the termination is only logged, by TerminateGlobalSessionCallback.
     */
    private fun terminateGlobalSession(
        c1_session_id:String,
        login: Activity?
    ) {

        CustomC1Connector.getInstance()
            .terminateGlobalSSOSession(
                c1_session_id,
                TerminateGlobalSessionCallback(c1_session_id, login)
            )
    }

    /**
     * The id is captured before clear() runs, so the validate-and-terminate request, which is only
     * started here, still has it. A null or empty id skips the network calls, but the preferences
     * are cleared in every case.
     */
    fun c1Logout() {
        val c1_session_id = preferences.c1GlobalSessionId
        if (c1_session_id != null && c1_session_id.isNotEmpty()) {
            validateAndTerminateSerssion(c1_session_id)
        }
        preferences.clear()
    }

    /**
     * Terminates only after the server confirms that the session is still valid; on failure or
     * cancel nothing is terminated and no error reaches the caller.
     */
    fun validateAndTerminateSerssion(c1_session_id: String) {

        CustomC1Connector.getInstance()
            .validateGlobalSession(
                c1_session_id,
                object :
                    WebServiceCallback<C1ConnectorSessionResponse> {
                    override fun onSuccess(
                        code: ApiResponseStatus?,
                        response: C1ConnectorSessionResponse?
                    ) {
                        val message =
                            "C1 validateGlobalSession   valdate ok  " + c1_session_id
                        terminateGlobalSession(c1_session_id, null)
                    }
                    override fun onFailure(exceptionMessage: Exception?) {
                        val message =
                            "C1 validateGlobalSession  valdate NOT ok, do not terminate  " +
                                    c1_session_id + "     " + exceptionMessage
                    }
                    override fun onCancel() {
                        // Do nothing
                    }
                })
    }

    /**
     * Checks whether the stored C1 service session is still valid.
     * @return true if the session is valid, false if the check was cancelled;
     * throws an AuthenticationException if the session is invalid
     */
    suspend fun validateC1Session() = suspendCoroutine<Boolean> {

        // The block suspends until a connector callback resumes the continuation: onSuccess with
        // true, onCancel with false, onFailure with an AuthenticationException.
        val c1_connector = CustomC1Connector.getInstance()
        val appResources = Application.getVR().androidResources
        val c1_session_id = preferences.c1GlobalSessionId
        val c1_service_id = preferences.c1SessionServiceId
            // Only a PreferencesException thrown while starting the request is caught here; it
            // resumes the coroutine with that exception unchanged, not as an
            // AuthenticationException.
            try {
                c1_connector.validateServiceSSOSession(
                    appResources.getString(R.string.celera_one_service_id),
                    c1_service_id,
                    false,
                    object :
                            WebServiceCallback<Void> {
                        override fun onSuccess(status: ApiResponseStatus?, result: Void?) {
                            // The display name changes only when a stored email exists; with no
                            // email it keeps its previous value.
                            val c1_email: String? = preferences.c1Email
                            if (c1_email == null || c1_email.isEmpty()) {
                            } else {
                                val username: String = preferences.c1Email
                                val c1Pw = preferences.c1Pw
                                if (username != "") {
                                    User.setDisplayName(username)
                                    L.d("C1Login", "Set displayName to$username")
                                } else {
                                    User.setDisplayName("Logout")
                                    L.d("C1Login", "Set displayName to Logout")
                                }
                            }
                            it.resumeWith(kotlin.Result.success(true))
                            L.d("C1Login", "c1 C1 Session validated ok: " + c1_service_id)
                        }

                        override fun onCancel() {
                            C1Logger.error("service session cancel")
                            it.resumeWith(kotlin.Result.success(false))
                        }
                        // Clears the display name, starts the validate-then-terminate sequence for
                        // the global session, clears the stored preferences, and then fails the
                        // coroutine. c1_session_id was read before the clear, so termination still
                        // gets the id.
                        override fun onFailure(e: Exception) {
                            L.d("C1Login", "C1 Session failed with error message: " + e.message)
                            L.d("C1Login", "C1 Session failed with c1_session_id: " + c1_service_id)

                            User.setDisplayName("")
                            L.d("C1Login", "Clear  displayName")

                            if (c1_session_id != null && c1_session_id.isNotEmpty()) {
                                validateAndTerminateSerssion(c1_session_id)
                            }
                            preferences.clear()
                            // The connector's message fills both arguments of the
                            // AuthenticationException.
                            it.resumeWithException(AuthenticationException(e.message,e.message))
                        }
                    }
                )
            } catch (e: PreferencesException) {
                C1Logger.error("PreferencesException " + e.message)

                it.resumeWithException(e)
            }

    }

    /**
     * Keeps the session id so it can be included in the log lines.
     */
    private class TerminateGlobalSessionCallback(
        private val c1_session_id: String,
        private val login: Activity?
    ) : WebServiceCallback<Void> {
        override fun onSuccess(status: ApiResponseStatus?, result: Void?) {
            L.d("C1Login", "C1 terminateGlobalSSOSession ok  $c1_session_id")
        }

        override fun onFailure(e: Exception?) {
            L.d("C1Login", "C1 terminateGlobalSSOSession failed  $c1_session_id     $e")
        }

        override fun onCancel() {
            // Do nothing
        }
    }
}
