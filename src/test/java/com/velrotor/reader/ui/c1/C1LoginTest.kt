/*
 * Tests the C1 connector log-in, with MhnApplication as the application. A log-in on the screen
 * runs the connector steps from time to servicesession, stores the resulting ids in C1Preferences,
 * and then retries the backend's validate_user with the C1 user. Further tests cover validating a
 * stored session, ending it on logout, the failure dialogs for each kind of refusal, a failing
 * service session, and the device-limit screen that lets the user log another device out. loggedIn
 * and inBackground wait up to 60 seconds because each flow makes several requests, and
 * dialogAfterLogIn waits for a new dialog rather than the last one shown.
 */
package com.velrotor.reader.ui.c1

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Build
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.prirovan.connector.sdk.ntp.mutime.Persistence
import com.prirovan.connector.sdk.ntp.mutime.TimeData
import com.velrotor.reader.R
import com.velrotor.reader.base.authenticate.AuthenticationException
import com.velrotor.reader.base.authenticate.AuthenticationState
import com.velrotor.reader.base.di.CoreComponentWrapper
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.ui.LoginBuyActivity
import com.velrotor.reader.ui.exception.DeviceLimitException
import com.velrotor.reader.utilities.C1Preferences
import de.jalderel.areader.MhnApplication
import de.jalderel.areader.ui.devicelimit.DeviceLimitActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import standin.StandIn
import standin.logInOnScreen
import standin.waitUntil

@RunWith(RobolectricTestRunner::class)
@Config(application = MhnApplication::class)
class C1LoginTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * authenticateApi is passed to C1AuthProvider calls made directly by the tests.
     */
    private val api get() = CoreComponentWrapper.getCoreComponent(app).authenticateApi()

    @Before
    fun setUp() = StandIn.reset()


    /**
     * A log-in counts as done once the screen is finishing.
     */
    private fun loggedIn(user: String, password: String) = logInOnScreen(user, password).also { a -> waitUntil(60_000) { a.isFinishing } }


    /** Runs a suspending call off the main thread, which answers the connector's callbacks meanwhile. */
    private fun <T> inBackground(block: suspend () -> T): Result<T> {
        var result: Result<T>? = null
        // runCatching wraps runBlocking, so an exception is kept in result rather than ending the
        // thread and leaving the wait to time out.
        Thread { result = runCatching { runBlocking { block() } } }.start()
        waitUntil(60_000) { result != null }
        // Returns a Result so a test can assert a failure as well as a value.
        return result!!
    }

    @Test
    fun fourStepLoginStoresTheIdsAndTheBackendRetryCarriesTheC1User() {
        loggedIn("leser@example.org", "geheim")
        // The path of each request under /c1/, in arrival order.
        val steps = StandIn.received("/c1/").let { r -> (0 until r.length()).map { r.getJSONObject(it).getString("path") } }
        // Six requests: time, login ticket, global session, service ticket, device, then service
        // session.
        assertEquals(listOf("/c1/time", "/c1/loginticket", "/c1/session", "/c1/serviceticket", "/c1/device", "/c1/servicesession"), steps)
        val preferences = C1Preferences.instance()
        assertEquals("u-1001", preferences.c1SsoId)
        assertTrue(preferences.c1GlobalSessionId.startsWith("GS-"))
        assertTrue(preferences.c1TrackingId.startsWith("TR-"))
        assertTrue(preferences.c1SessionServiceId.startsWith("SS-"))
        // The connector reports the same tracking id as the one stored.
        assertEquals(preferences.c1TrackingId, CustomC1Connector.getInstance().trackingId)

        // Exactly two validate_user requests: the first without userid, then the retry.
        val (first, retry) = StandIn.params("/backend/validate_user.php")
        assertFalse(first.has("userid"))
        // The retry carries the C1 user id, the store id and the prirovan_version flag.
        assertEquals(listOf("u-1001", "mhn-store", "true"), listOf("userid", "storeid", "prirovan_version").map { retry.getString(it) })
    }

    @Test
    fun storedSessionIsValidatedAndLogoutEndsIt() {
        val activity = loggedIn("leser@example.org", "geheim")
        val manager = CoreComponentWrapper.getCoreComponent(app).authManager()
        // With a stored session, authenticate validates the service session instead of logging in
        // again, so there is still only one login ticket.
        assertTrue(inBackground { manager.authenticate("mhn", 7) }.getOrThrow().accessGranted)
        val preferences = C1Preferences.instance()
        val serviceSession = preferences.c1SessionServiceId
        assertEquals(serviceSession, StandIn.params("/c1/servicesession/validate").single().getString("sessionServiceId"))
        assertEquals(1, StandIn.received("/c1/loginticket").length())

        val globalSession = preferences.c1GlobalSessionId
        // Logout ends the global session on the service and empties the stored SSO id.
        manager.logout(activity)
        waitUntil { StandIn.received("/c1/session/terminate").length() == 1 }
        assertEquals(globalSession, StandIn.params("/c1/session/terminate").single().getString("sessionId"))
        assertEquals("", preferences.c1SsoId)

        // ids left on a device whose session ended elsewhere: validation fails and clears them
        preferences.c1SsoId = "u-1001"
        preferences.c1SessionServiceId = serviceSession
        // The session was ended by the logout, so validating these ids fails.
        val failed = inBackground { C1AuthProvider().authenticate(api, "mhn", 7, "leser@example.org", "geheim", null, null, null) }
        assertTrue(failed.exceptionOrNull() is AuthenticationException)
        // The failed validation also empties the SSO id that was put back.
        assertEquals("", preferences.c1SsoId)
    }

    private fun dialogAfterLogIn(user: String, password: String): AlertDialog {
        // The latest dialog stays the same across calls, so the current one is noted to tell a new
        // dialog apart.
        val before = ShadowAlertDialog.getLatestAlertDialog()
        logInOnScreen(user, password)
        waitUntil(60_000) { ShadowAlertDialog.getLatestAlertDialog().let { it != null && it != before } }
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    @Test
    fun failedLogInsShowTheDialogOfTheirKind() {
        // 403: wrong password
        var dialog = shadowOf(dialogAfterLogIn("leser@example.org", "falsch"))
        // Title and message are compared as a pair, so one assert covers both.
        assertEquals("Fehler bei der Anmeldung" to "Ihr Benutzername oder Passwort ist falsch.", dialog.title to dialog.message)

        // 400: unknown login; the log-in screen is opened again
        dialog = shadowOf(dialogAfterLogIn("niemand@example.org", "x"))
        assertEquals("Kein Zugriff" to app.getString(R.string.you_are_not_logged_in), dialog.title to dialog.message)
        // Besides the dialog, an unknown login starts LoginBuyActivity again.
        assertEquals(LoginBuyActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        // the service refuses a request stamped with a clock an hour off
        Persistence(app).onSntpTimeData(TimeData.Builder().systemClockOffset(3_600_000).build())
        dialog = shadowOf(dialogAfterLogIn("leser@example.org", "geheim"))
        assertEquals(app.getString(R.string.error_logging_in), dialog.title)
        assertTrue(dialog.message.toString().startsWith("Ihre Anmeldung ist nicht möglich"))
        // After the clock refusal no SSO id is left stored.
        assertTrue(C1Preferences.instance().c1SsoId.isEmpty())
    }

    @Test
    fun refusedLogInOkLeavesTheUserLoggedOut() {
        val activity = logInOnScreen("niemand@example.org", "x")
        waitUntil(60_000) { ShadowAlertDialog.getLatestAlertDialog() != null }
        // Pressing OK on the refusal dialog finishes the screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { activity.isFinishing }
        assertFalse(UserPreferences.instance().hasCredentials)
        // The auth state is anything but AUTHENTICATED.
        assertNotEquals(AuthenticationState.AUTHENTICATED, CoreComponentWrapper.getCoreComponent(app).authManager().authStateEmitter.value)

        // a device-limit list refused without error entries is read without failing
        C1LoginFragment().parseData(activity, """{"status":"error","errors":[]}""")
    }

    @Test
    fun serviceSessionWithoutUserIdEndsTheC1Steps() {
        val provider = C1AuthProvider()
        // The C1 steps are called one by one, so the connector's user id can be removed just
        // before the service session.
        val done = inBackground {
            provider.createLoginTicket(CustomC1Connector.getInstance())
            provider.createGlabalSesson("leser@example.org", "geheim")
            provider.createServiceTicket()
            // Without user_id the service-session step cannot finish.
            app.getSharedPreferences("c1_connector_user", 0).edit().remove("user_id").commit()
            provider.createServiceSession("u-1001")
        }
        // createServiceSession returns false and no SSO id is stored.
        assertEquals(false, done.getOrThrow())
        assertEquals("", C1Preferences.instance().c1SsoId)
    }

    @Test
    fun deviceLimitListsTheDevicesAndLoggingOneOutLetsTheLogInSucceed() {
        loggedIn("gast@example.org", "gast") // device limit 1
        // Kept to check later that the logout on the device-limit screen ends this session.
        val firstDevice = C1Preferences.instance().c1GlobalSessionId
        // this app becomes a second device: no connector or app ids
        app.getSharedPreferences("c1_connector_user", 0).edit().clear().commit()
        C1Preferences.instance().clear()

        val refused = inBackground { C1AuthProvider().validateUser(api, "gast@example.org", "gast", null, null, null) }
        val e = refused.exceptionOrNull() as DeviceLimitException
        // The exception carries status 404, the user id and the service's message.
        assertEquals(Triple(404, "u-1002", "Device limit reached"), Triple(e.status, e.userid, e.message))

        logInOnScreen("gast@example.org", "gast")
        waitUntil(60_000) { shadowOf(app).peekNextStartedActivity() != null }
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(DeviceLimitActivity::class.java.name, intent.component!!.className)
        // The intent passes the screen's texts as extras.
        assertEquals(listOf("Gerätelimit erreicht", "Gerät abgemeldet"), listOf("HEADLINE", "LOGGEDOUT").map { intent.getStringExtra(it) })

        val screen = Robolectric.buildActivity(DeviceLimitActivity::class.java, intent).setup().get()
        assertEquals(intent.getStringExtra("SUBLINE"), screen.findViewById<TextView>(de.jalderel.areader.R.id.device_limit_subline).text)
        val list = screen.findViewById<LinearLayout>(de.jalderel.areader.R.id.device_limit_list)
        // One row, for the first device.
        assertEquals(1, list.childCount)
        val row = list.getChildAt(0)
        // Its label is the device's manufacturer and model.
        assertEquals("${Build.MANUFACTURER} ${Build.MODEL}", row.findViewById<TextView>(de.jalderel.areader.R.id.device_limit_name).text)
        row.findViewById<View>(de.jalderel.areader.R.id.device_limit_logout).performClick()
        // The logout in that row ends the first device's session on the service.
        waitUntil { StandIn.params("/c1/session/terminate").any { it.getString("sessionId") == firstDevice } }
        // The row is removed after the logout.
        assertEquals(0, list.childCount)
        assertEquals("Gerät abgemeldet", screen.findViewById<TextView>(de.jalderel.areader.R.id.device_limit_loggedout).text)

        loggedIn("gast@example.org", "gast")
        // With the slot now free, the log-in succeeds and stores this account's SSO id.
        assertEquals("u-1002", C1Preferences.instance().c1SsoId)
    }
}
