/*
 * Robolectric tests for the OAuth sign-in built on OmainOAuthProvider: the login screen's web view
 * and its redirect handling, the logout dialog, and the client token that authenticate and
 * validateUser send. setUp clears StandIn's recorded requests and the OnOauthError and
 * LogoutWatcher values, and installs the provider on the auth manager, so the tests start from the
 * same state. Client tokens come from posting credentials to the OAuth login page at
 * localhost:8765 and reading them out of the vlinternal redirect in the page it returns. Backend
 * calls are then checked through the parameters StandIn recorded for each path.
 */
package com.velrotor.oauth

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.velrotor.reader.base.di.CoreComponentWrapper
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.ui.LoginBuyActivity
import de.jalderel.areader.R
import dk.velrotor.news_modules.LogoutWatcher
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import standin.StandIn

@RunWith(RobolectricTestRunner::class)
class OmainOAuthTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)
    /**
     * The auth manager comes from the core component, the same one setUp gives the provider to.
     */
    private val manager get() = CoreComponentWrapper.getCoreComponent(app).authManager()

    @Before
    fun setUp() {
        StandIn.reset()
        OnOauthError.listenerObject.value = null
        LogoutWatcher.userLoggedOut.value = false
        manager.setAuthProvider(OmainOAuthProvider())
    }

    /** Signs in on the stand-in's OAuth login page and returns the client token it hands back. */
    private fun clientToken(email: String, password: String): String {
        val connection = URL("http://localhost:8765/oauth/login").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        // customer and device_id are the same fields the login screen's URL carries.
        connection.outputStream.use { it.write("customer=mhn&device_id=test&email=$email&password=$password".toByteArray()) }
        val page = connection.inputStream.use { String(it.readBytes()) }
        // The token is the run of word characters and dashes after client_token= in the returned
        // page; if there is no match, the !! throws and the test fails.
        return Regex("vlinternal://oauth\\?client_token=([\\w-]+)").find(page)!!.groupValues[1]
    }

    private fun loginScreen() = Robolectric.buildActivity(LoginBuyActivity::class.java).setup().get()


    /**
     * Runs work posted to the main looper, such as dialog clicks' effects and posted values,
     * before the assertions read them.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun loginPageRedirectStoresTheTokenAndClosesAndALoadErrorLoadsTheFallback() {
        val activity = loginScreen()
        val webView = activity.findViewById<WebView>(R.id.web_view)
        // Without a stored token, the screen loads the login page with customer mhn and this
        // device's id.
        val loginUrl = "http://localhost:8765/oauth/login?customer=mhn&device_id=${UserPreferences.instance().deviceId}"
        assertEquals(loginUrl, shadowOf(webView).lastLoadedUrl)
        val client: WebViewClient = shadowOf(webView).webViewClient

        @Suppress("DEPRECATION")
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", loginUrl)
        assertEquals("http://localhost:8765/oauth/unavailable", shadowOf(webView).lastLoadedUrl)
        // the fallback page failing too is not loaded again
        val offline = WebView(activity)
        // A fresh WebView is used so that lastLoadedUrl shows only what this second error loaded.
        @Suppress("DEPRECATION")
        client.onReceivedError(offline, WebViewClient.ERROR_HOST_LOOKUP, "offline", "http://localhost:8765/oauth/unavailable")
        assertNull(shadowOf(offline).lastLoadedUrl)

        assertFalse(client.shouldOverrideUrlLoading(webView, loginUrl))
        assertTrue(client.shouldOverrideUrlLoading(webView, "vlinternal://oauth"))
        assertFalse(activity.isFinishing)
        val token = clientToken("leser@example.org", "geheim")
        // The value is taken up to the end of the link, so the trailing == is kept in the stored
        // token, the empty lang parameter is passed over, and storing the token finishes the
        // activity.
        assertTrue(client.shouldOverrideUrlLoading(webView, "vlinternal://oauth?lang&client_token=$token=="))
        assertEquals("$token==", prefs.getString("client_token", null))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun storedTokenShowsLogoutWhoseDialogClearsTokenCustomUserDataAndCredentials() {
        // A stored token plus two custom user-data entries, so the test can show which one logout
        // removes.
        prefs.edit().putString("client_token", "oc-1").putString("user_data_custom_uid", "u-1001")
            .putString("user_data_custom_other", "bleibt").commit()
        UserPreferences.instance().apply {
            setUsername("leser@example.org")
            setPassword("geheim")
            saveUserData("uid", "u-1001")
        }
        val activity = loginScreen()
        val webView = activity.findViewById<WebView>(R.id.web_view)
        // With a token stored, the web view is hidden and loads nothing; the logo and the logout
        // button show instead.
        assertEquals(View.GONE, webView.visibility)
        assertNull(shadowOf(webView).lastLoadedUrl)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.logo_app).visibility)
        val logout = activity.findViewById<MaterialButton>(R.id.oauth_logout_button)
        assertEquals(View.VISIBLE, logout.visibility)

        logout.performClick()
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        // The confirmation message starts with the stored username.
        assertTrue(dialog.findViewById<TextView>(android.R.id.message)!!.text.startsWith("leser@example.org"))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // Confirming removes the token and user_data_custom_uid but keeps user_data_custom_other.
        assertFalse(prefs.contains("client_token"))
        assertFalse(prefs.contains("user_data_custom_uid"))
        assertEquals("bleibt", prefs.getString("user_data_custom_other", null))
        // The saved credentials and the uid user data are cleared as well.
        assertFalse(UserPreferences.instance().hasCredentials)
        assertNull(UserPreferences.instance().getUserDataValue("uid"))
        // LogoutWatcher reports the logout and the login screen closes.
        assertEquals(true, LogoutWatcher.userLoggedOut.value)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun authenticateSendsTheStoredClientTokenAndAFailedAnswerShowsTheErrorDialog() {
        // Without a token, the authenticate request carries only the platform extra and no
        // client_token.
        runBlocking { manager.authenticate("mhn", 4711) }
        val plain = StandIn.params("/backend/authenticate.php")[0]
        assertEquals("platform=android", plain.getString("extra"))
        assertFalse(plain.has("client_token"))

        val token = clientToken("leser@example.org", "geheim")
        prefs.edit().putString("client_token", token).commit()
        assertTrue(runBlocking { manager.authenticate("mhn", 4711) }.accessGranted)
        val oauth = StandIn.params("/backend/authenticate.php")[1]
        // With a token, the request also carries oauth=true, the token and main_customer set to
        // the customer passed to authenticate.
        assertEquals(listOf("platform=android", "true", token, "mhn"), listOf("extra", "oauth", "client_token", "main_customer").map { oauth.getString(it) })
        idle()
        // Even a granted answer sets an OnOauthError value, with failed false.
        assertFalse(OnOauthError.listenerObject.value!!.failed)

        prefs.edit().putString("client_token", clientToken("gast@example.org", "gast")).commit()
        // A token from the gast account is refused, and the value set then has failed true.
        assertFalse(runBlocking { manager.authenticate("mhn", 4711) }.accessGranted)
        idle()
        assertTrue(OnOauthError.listenerObject.value!!.failed)

        // Then opening the login screen without a token shows an AlertDialog with this title and
        // message.
        prefs.edit().remove("client_token").commit()
        loginScreen()
        val dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog() as AlertDialog)
        assertEquals("Fehler", dialog.title.toString())
        assertEquals("Ihr Abo umfasst diese Ausgabe nicht.", dialog.message.toString())
    }

    @Test
    fun validateUserCountsAStoredTokenUnlessAJwtIsAskedFor() {
        // With email and password, validate_user is called and receives the email.
        assertTrue(runBlocking { manager.validateUser("leser@example.org", "geheim", null, null, null) }.accessGranted)
        assertEquals("leser@example.org", StandIn.params("/backend/validate_user.php")[0].getString("email"))

        val token = clientToken("gast@example.org", "gast")
        prefs.edit().putString("client_token", token).commit()
        // With only a stored token and no credentials, access is granted without another
        // validate_user request: the count stays at 1.
        assertTrue(runBlocking { manager.validateUser(null, null, null, null, null) }.accessGranted)
        assertEquals(1, StandIn.received("/backend/validate_user.php").length())

        // With the third argument "JWT" given, the request is sent anyway, carrying the token, and
        // the uid u-1002 from the answer is saved as user data.
        assertTrue(runBlocking { manager.validateUser(null, null, "JWT", null, null) }.accessGranted)
        assertEquals(listOf("platform=android", token), listOf("extra", "client_token").map { StandIn.params("/backend/validate_user.php")[1].getString(it) })
        assertEquals("u-1002", UserPreferences.instance().getUserDataValue("uid"))
    }
}
