/*
 * Tests the drawer_der_tag item of the main screen. A click with no saved login opens
 * LoginBuyActivity. With a saved login that validates, it opens MhnWebActivity with the
 * url_der_tag link, the title and a validate_user request for the dertag product. With no active
 * network it shows the no_network toast and starts nothing. Further tests cover a saved login that
 * validation refuses, and the suffix the link gets from the selected region.
 */
package de.jalderel.areader.ui

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.base.utils.AppConfig
import com.velrotor.reader.base.utils.UserConfig
import com.velrotor.reader.ui.LoginBuyActivity
import de.jalderel.areader.MhnApplication
import de.jalderel.areader.R
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import standin.StandIn
import standin.waitUntil

@RunWith(RobolectricTestRunner::class)
class NavDrawerItemDerTagTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Launches are read from the application shadow, which also collects those started by the
     * activity.
     */
    private val started get() = shadowOf(app)

    @Before
    fun setUp() = StandIn.reset()

    private fun mainScreen() = Robolectric.buildActivity(MhnKioskActivity::class.java).setup().get()
        .also { shadowOf(Looper.getMainLooper()).idle(); started.clearNextStartedActivities() }

    @Test
    fun derTagChecksTheSavedLoginBeforeItOpensTheWebScreen() {
        val activity = mainScreen()
        val item = activity.findViewById<View>(R.id.drawer_der_tag)

        item.performClick()
        // The click's result arrives asynchronously, so the wait polls until an intent is queued.
        waitUntil { started.peekNextStartedActivity() != null }
        assertEquals(LoginBuyActivity::class.java.name, started.nextStartedActivity.component!!.className)
        // Only one activity is started per click.
        assertEquals(null, started.nextStartedActivity)

        UserPreferences.instance().apply { setUsername("leser@example.org"); setPassword("geheim") }
        item.performClick()
        waitUntil { started.peekNextStartedActivity() != null }
        val web = started.nextStartedActivity
        assertEquals(MhnWebActivity::class.java.name, web.component!!.className)
        assertEquals(app.getString(R.string.url_der_tag), web.getStringExtra("com.velrotor.reader.link"))
        assertEquals("Der Tag", web.getStringExtra("com.velrotor.reader.title"))
        assertEquals("dertag", StandIn.params("/backend/validate_user.php")[0].getString("product"))

        // setActiveNetworkInfo(null) makes the device look offline. The toast and the empty queue
        // are checked without a wait, so this path completes within the click.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        item.performClick()
        assertEquals(app.getString(R.string.no_network), ShadowToast.getTextOfLatestToast())
        assertEquals(null, started.nextStartedActivity)
    }

    @Test
    @Config(application = MhnApplication::class)
    fun aSavedLoginThatTheC1ServiceRefusesOpensTheLoginScreen() {
        UserPreferences.instance().apply { setUsername("leser@example.org"); setPassword("veraltet") }
        mainScreen().findViewById<View>(R.id.drawer_der_tag).performClick()
        waitUntil { started.peekNextStartedActivity() != null }
        assertEquals(LoginBuyActivity::class.java.name, started.nextStartedActivity.component!!.className)
    }

    @Test
    fun theDayEditionLinkGetsTheRegionGroupOfTheSelectedRegion() {
        UserPreferences.instance().apply { setUsername("leser@example.org"); setPassword("geheim") }
        val item = mainScreen().findViewById<View>(R.id.drawer_der_tag)
        // Each call clicks once and takes the link from the single intent it started, so later
        // calls never see an earlier intent.
        fun openedLink(): String {
            item.performClick()
            waitUntil { started.peekNextStartedActivity() != null }
            return started.nextStartedActivity.getStringExtra("com.velrotor.reader.link")!!
        }

        val link = app.getString(R.string.url_der_tag)
        UserConfig.setSelectedRegion("mhn", 2)
        // Region 2 appends noz-b, region 1 appends noz-a, and region 0 appends nothing.
        assertEquals(link + "noz-b", openedLink())
        UserConfig.setSelectedRegion("mhn", 1)
        assertEquals(link + "noz-a", openedLink())
        UserConfig.setSelectedRegion("mhn", 0)
        assertEquals(link, openedLink())
        // a saved region without titles keeps the plain link as well
        AppConfig.getConfig().navigation.selectedKiosk.getJSONArray("regions").getJSONObject(1).remove("titles")
        // Entry 1 of the regions array is the region with id 2, so after its titles are removed,
        // selecting it falls back to the plain link.
        UserConfig.setSelectedRegion("mhn", 2)
        assertEquals(link, openedLink())
    }
}
