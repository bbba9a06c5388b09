/*
 * Robolectric tests of the Abo menu tab in MhnKioskActivity. Helpers open the tab, force a layout
 * of its list, and click a row by its label, returning the intent it started. The tests check
 * three things. The first row follows the login state, and the flavor removes two rows. Each row
 * starts the expected screen, and signing out asks for confirmation first. The contact mail
 * carries app and user data but not the access token.
 */
package jalvabex

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.velrotor.reader.base.di.CoreComponentWrapper
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.ui.LoginBuyActivity
import com.velrotor.reader.ui.WebActivity
import de.jalderel.areader.R
import de.jalderel.areader.ui.MhnKioskActivity
import dk.velrotor.news_modules.LogoutWatcher
import dk.velrotor.news_modules.SourcePointSettingsActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import standin.StandIn
import standin.waitUntil

@RunWith(RobolectricTestRunner::class)
class AboMenuFragmentTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val started get() = shadowOf(app)
    /**
     * The rows that follow the Anmelden or Abmelden row in the default flavor, in display order.
     */
    private val allItems = listOf("Kundenservice", "Vorteilswelt", "Infowelt", "Kontakt", "Impressum", "Datenschutz", "Play Store Abo")
    /**
     * Kept so tests can pause and resume the activity to make the menu read the login state again.
     */
    private lateinit var controller: ActivityController<MhnKioskActivity>

    @Before
    fun setUp() {
        StandIn.reset()
        // The logout flag is set back to false before each test so that no test starts with it
        // set.
        LogoutWatcher.userLoggedOut.value = false
    }

    /**
     * Logs the test user in through the auth manager and blocks until validation finishes.
     */
    private fun logIn() = runBlocking {
        CoreComponentWrapper.getCoreComponent(app).authManager().validateUser("leser@example.org", "geheim", null, null, null)
    }

    /**
     * Opens the Abo tab and idles the looper. It clears earlier started activities so that click
     * only sees intents caused by the test. The cast fails if the content fragment is not the Abo
     * menu.
     */
    private fun aboTab(): AboMenuFragment {
        controller = Robolectric.buildActivity(MhnKioskActivity::class.java).setup()
        controller.get().gotoNamedTab("Abo")
        shadowOf(Looper.getMainLooper()).idle()
        started.clearNextStartedActivities()
        return controller.get().supportFragmentManager.findFragmentById(R.id.universe_content) as AboMenuFragment
    }

    private fun AboMenuFragment.items(): List<TextView> {
        shadowOf(Looper.getMainLooper()).idle()
        val list = requireView().findViewById<RecyclerView>(R.id.abo_menu_rv)
        // A fixed 480 by 2000 layout makes the RecyclerView create its rows; rows beyond 2000 px
        // would not be returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 2000)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById(R.id.abo_menu_item_name_tv) }
    }

    private fun AboMenuFragment.labels() = items().map { it.text.toString() }

    /**
     * Clicks the row that holds the label, idles, and pops the next started intent, or null if the
     * click started nothing.
     */
    private fun AboMenuFragment.click(label: String): Intent? {
        (items().first { it.text == label }.parent as View).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return started.nextStartedActivity
    }

    @Test
    fun theMenuFollowsTheLoginStateAndTheFlavor() {
        val menu = aboTab()
        assertEquals(listOf("Anmelden") + allItems, menu.labels())

        // Storing a client_token and cycling pause and resume turns the first row into "Abmelden",
        // so the menu rebuilds from this preference on resume.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("client_token", "").commit()
        controller.pause().resume()
        assertEquals(listOf("Abmelden") + allItems, menu.labels())

        // The "ommain" flavor drops "Vorteilswelt" and "Infowelt". In this state, "Abmelden"
        // starts LoginBuyActivity.
        menu.flavorName = "ommain"
        controller.pause().resume()
        assertEquals(listOf("Abmelden") + allItems - "Vorteilswelt" - "Infowelt", menu.labels())
        assertEquals(LoginBuyActivity::class.java.name, menu.click("Abmelden")!!.component!!.className)
    }

    @Test
    fun signingOutAsksFirstThenLogsOutAndTheMenuOffersTheLoginAgain() {
        logIn()
        val menu = aboTab()
        assertEquals("Abmelden", menu.labels().first())
        // After logIn, "Abmelden" starts nothing and shows a dialog. Confirming it clears the
        // credentials, brings "Anmelden" back and sends one logout request.
        assertEquals(null, menu.click("Abmelden"))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(UserPreferences.instance().hasCredentials)
        assertEquals(listOf("Anmelden") + allItems, menu.labels())
        waitUntil { StandIn.received("/piano/access/logout").length() == 1 }
    }

    @Test
    fun eachItemOpensItsPage() {
        val menu = aboTab()
        val service = menu.click("Kundenservice")!!
        assertEquals(WebActivity::class.java.name, service.component!!.className)
        // Kundenservice opens the URL from the string resource in WebActivity, which is told to
        // handle links itself.
        assertEquals(app.getString(R.string.kundenservice_url), service.getStringExtra(WebActivity.LINK))
        assertTrue(service.getBooleanExtra(WebActivity.WEB_VIEW_HANDLES_LINKS, false))
        // The Impressum link carries the platform and the privacy text and URL, URL-encoded; "ä"
        // becomes %C3%A4.
        assertEquals(
            "http://localhost:8765/pages/impressum?platform=android&privacy_text=Datenschutzerkl%C3%A4rung" +
                "&privacy_url=http%3A%2F%2Flocalhost%3A8765%2Fpages%2Fdatenschutz",
            menu.click("Impressum")!!.getStringExtra(WebActivity.LINK),
        )
        assertEquals(SourcePointSettingsActivity::class.java.name, menu.click("Datenschutz")!!.component!!.className)
        assertEquals(LoginBuyActivity::class.java.name, menu.click("Anmelden")!!.component!!.className)
        // The Play Store row targets the com.android.vending package with the abos page for this
        // app's package.
        val store = menu.click("Play Store Abo")!!
        assertEquals("com.android.vending", store.`package`)
        assertEquals("http://localhost:8765/pages/abos?package=de.jalderel.areader", store.dataString)
    }

    @Test
    fun contactWritesToTheSupportWithTheAppsAndTheUsersData() {
        val menu = aboTab()
        // Taps Kontakt and waits for the chooser to start, then returns the mail intent it wraps
        // in EXTRA_INTENT.
        fun mail(): Intent {
            (menu.items().first { it.text == "Kontakt" }.parent as View).performClick()
            waitUntil { started.peekNextStartedActivity() != null }
            val chooser = started.nextStartedActivity
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            return chooser.getParcelableExtra(Intent.EXTRA_INTENT)!!
        }
        mail() // logged out as well

        logIn()
        val mail = mail()
        assertEquals(listOf("leserservice@example.org"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        assertEquals(listOf("app-support@example.org"), mail.getStringArrayExtra(Intent.EXTRA_CC)!!.toList())
        val body = mail.getStringExtra(Intent.EXTRA_TEXT)!!
        // The body is also the failure message, so a missing line shows the whole mail.
        for (line in listOf("App: de.jalderel.areader 1.0 1", "E-Mail: leser@example.org", "Kunde: u-1001", "sub: u-1001", "Name: Lea Leser", "Passwort: password")) {
            assertTrue(body, body.contains(line))
        }
        // no bearer token in a mail that goes through any mail app
        assertFalse(body, body.contains(UserPreferences.instance().getUserDataValue("access_token")!!))
    }
}
