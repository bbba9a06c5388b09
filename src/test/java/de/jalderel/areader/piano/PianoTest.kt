/*
 * Logs in, logs out and re-runs the application's start-up against the StandIn server. It then
 * checks how the Piano access token moves between the user data, PianoPref and the outgoing
 * requests. setUp resets the server's record of received requests and takes the auth manager from
 * the application's core component. Requests are inspected by path through StandIn.params and
 * StandIn.received, and background answers are awaited with waitUntil. Each step relies on the
 * state the previous call left in UserPreferences and PianoPref.
 */
package de.jalderel.areader.piano

import android.app.Activity
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.di.CoreComponentWrapper
import com.velrotor.reader.base.preferences.UserPreferences
import de.jalderel.areader.ApplicationMHN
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
import standin.StandIn
import standin.waitUntil

/** J1 (start-up token validation) and J8 (Piano provider) through the app's registered provider. */
@RunWith(RobolectricTestRunner::class)
class PianoTest {
    /**
     * This is a getter, so each use asks RuntimeEnvironment for the current application, cast to
     * ApplicationMHN.
     */
    private val app get() = RuntimeEnvironment.getApplication() as ApplicationMHN
    private lateinit var manager: AuthenticateManager

    @Before
    fun setUp() {
        StandIn.reset()
        manager = CoreComponentWrapper.getCoreComponent(app).authManager()
    }

    /**
     * Blocks on the suspend validateUser call with fixed credentials; the last three arguments are
     * passed as null.
     */
    private fun logIn() = runBlocking { manager.validateUser("leser@example.org", "geheim", null, null, null) }

    /**
     * Returns the access_token sent with the last recorded validate_user request.
     */
    private fun lastExtraToken(): String = StandIn.params("/backend/validate_user.php").last().getString("access_token")

    @Test
    fun extraCarriesTheAccessTokenCopiedFromTheUserData() {
        assertTrue(manager.getAuthProvider() is PianoAuthProvider)
        // The first login sends an empty token because none is stored yet. The second sends the
        // token the first one saved in the user data.
        logIn()
        assertEquals("", lastExtraToken())
        val token = UserPreferences.instance().getUserDataValue("access_token")!!
        logIn()
        assertEquals(token, lastExtraToken())
        assertEquals(token, PianoPref.instance().accessToken)
    }

    @Test
    fun logoutClearsTheStoredTokenAlsoWhenPianoRefuses() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The token is one Piano never issued, so the Piano logout is refused. The stored token
        // must still end up empty.
        UserPreferences.instance().saveUserData("access_token", "never-issued")
        PianoPref.instance().accessToken = "never-issued"
        manager.logout(activity)
        waitUntil { StandIn.received("/piano/access/logout").length() == 1 }
        // The pause gives the refused answer time to be handled before the token is checked.
        Thread.sleep(500)
        waitUntil { true }
        assertEquals("", PianoPref.instance().accessToken)

        logIn()
        assertEquals("", lastExtraToken())
        // Copies the real token so this logout reaches Piano with a token it knows. The
        // credentials are gone as soon as logout returns, while the token is cleared in the
        // background.
        PianoPref.instance().accessToken = UserPreferences.instance().getUserDataValue("access_token")
        manager.logout(activity)
        assertFalse(UserPreferences.instance().hasCredentials)
        waitUntil { PianoPref.instance().accessToken == "" }
    }

    @Test
    fun startValidatesTheStoredToken() {
        logIn()
        val issued = UserPreferences.instance().getUserDataValue("access_token")!!
        // valid: copied from the user data, replaced by the token Piano returns
        PianoPref.instance().accessToken = ""
        // Each onCreate call runs the start-up token check again on the live application.
        app.onCreate()
        waitUntil { PianoPref.instance().accessToken != issued && PianoPref.instance().accessToken != "" }
        // an error status keeps the token
        PianoPref.instance().accessToken = "never-issued"
        app.onCreate()
        // counted by token
        waitUntil { StandIn.params("/piano/access/token/validate").any { it.optString("access_token") == "never-issued" } }
        // The pause lets the error answer be handled, so the unchanged token is checked only after
        // it could have been changed.
        Thread.sleep(500)
        waitUntil { true }
        assertEquals("never-issued", PianoPref.instance().accessToken)
        // an unreadable answer (the first token was replaced, so Piano no longer knows it) logs in
        // again in the background with the saved credentials and copies the new token
        PianoPref.instance().accessToken = issued
        app.onCreate()
        // setUp reset the record, so the first validate_user request is the logIn() at the start
        // of this test. The second one is the background re-login.
        waitUntil { StandIn.received("/backend/validate_user.php").length() == 2 }
        val fresh = UserPreferences.instance().getUserDataValue("access_token")
        waitUntil { PianoPref.instance().accessToken == fresh }
        assertNotEquals(issued, fresh)
    }
}
