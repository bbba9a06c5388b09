/*
 * Tests the webview modules of a modules tab inside the main screen. The tab comes either from the
 * Start tab or from showTab, which builds it from inline JSON through the core component's tab bar
 * factory. modules() then lays out modules_list and collects its WebviewViewHolder rows. The tests
 * check the URL each row's web view loaded, the cookies the CookieManager holds and the weekli
 * preferences written for the region. They also check the fallback shown offline and the login
 * screen started when a module needs validation.
 */
package de.jalderel.areader.webview

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.webkit.CookieManager
import androidx.recyclerview.widget.RecyclerView
import com.velrotor.reader.base.di.CoreComponentWrapper
import com.velrotor.reader.base.model.json.configuration.TabbarItemConfiguration
import com.velrotor.reader.base.utils.UserConfig
import com.velrotor.reader.ui.LoginBuyActivity
import de.jalderel.areader.R
import de.jalderel.areader.ui.MhnKioskActivity
import dk.velrotor.webview.WebviewViewHolder
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandIn
import standin.waitUntil

@RunWith(RobolectricTestRunner::class)
class CSWebviewModuleTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Base URL of the module page. Region 1's page is this URL plus a path.
     */
    private val moduleUrl = "http://localhost:8765/pages/webmodule"

    @Before
    fun setUp() = StandIn.reset()

    private fun mainScreen() = Robolectric.buildActivity(MhnKioskActivity::class.java).setup().get()

    /** The modules tab with these module entries, shown in the main screen. */
    private fun MhnKioskActivity.showTab(vararg modules: String) {
        // The tab carries one region, id 2 with a single title. The given module JSON strings are
        // joined with commas into its modules array.
        val tab = JSONObject("""{"type": "modules", "id": "mhn", "title": "Test", "regions": [{"id": 2, "titles": ["mhn/9482"]}],
            "modules": [${modules.joinToString()}]}""")
        val item = CoreComponentWrapper.getCoreComponent(application).tabBarItemFactory()
            .createTabBarItem(TabbarItemConfiguration.fromJson(tab))!!
        // commitNow swaps the tab in synchronously, so modules() can read the list right after.
        supportFragmentManager.beginTransaction().replace(R.id.universe_content, item.createFragment()).commitNow()
    }

    private fun MhnKioskActivity.modules(): List<WebviewViewHolder> {
        shadowOf(Looper.getMainLooper()).idle()
        val list = findViewById<RecyclerView>(R.id.modules_list)
        // The list is laid out at 480 by 2000 pixels so its rows get view holders. Only rows that
        // are WebviewViewHolder instances are returned, in child order.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 2000)
        return (0 until list.childCount).mapNotNull { list.getChildViewHolder(list.getChildAt(it)) as? WebviewViewHolder }
    }

    /**
     * The last URL the row's web view was asked to load, or null if none.
     */
    private val WebviewViewHolder.loaded: String? get() = shadowOf(webview).lastLoadedUrl

    @Test
    fun theStartTabLoadsTheRegionsPageFirstAndTheWeekliWidgetOfTheRegion() {
        UserConfig.setSelectedRegion("mhn", 1)
        val activity = mainScreen()
        activity.gotoNamedTab("Start")
        // The destructuring relies on the Start tab's first two webview rows being the region page
        // and the weekli widget, in that order.
        val (page, weekli) = activity.modules()
        assertEquals("http://localhost:8765/pages/webmodule/osnabrueck", page.loaded)
        assertEquals("Aus Ihrer Region", page.optionalTitle!!.text.toString())
        assertEquals(View.VISIBLE, page.optionalTitle!!.visibility)
        assertEquals("http://localhost:8765/weekli/widget?region=start-osnabrueck&slot=start-slot&config=start", weekli.loaded)
        // The region's weekli settings for the spread view are written to the weekli shared
        // preferences.
        val spread = app.getSharedPreferences("weekli", Context.MODE_PRIVATE)
        assertEquals("spread-osnabrueck", spread.getString("region", null))
        assertEquals("config=spread", spread.getString("attrFromQueryString", null))
        assertEquals("spread-slot", spread.getString("attrFromQuerySlotString", null))
    }

    @Test
    fun withoutARegionPageTheModulesPageLoadsWithTheConsentCookieAndOfflineTheFallbackShows() {
        UserConfig.setSelectedRegion("mhn", 2)
        val (page, weekli) = mainScreen().apply { gotoNamedTab("Start") }.modules()
        assertEquals(moduleUrl, page.loaded)
        // The consent cookie is present for the module URL that was loaded.
        assertTrue(CookieManager.getInstance().getCookie(moduleUrl).contains("sp_app_consent=necessary"))
        assertEquals("http://localhost:8765/weekli/widget?region=start-emsland&slot=start-slot&config=start", weekli.loaded)

        // With no active network, a freshly built main screen loads nothing. Each row shows its
        // fallback text and hides its web view and title.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        for (offline in mainScreen().apply { gotoNamedTab("Start") }.modules()) {
            assertNull(offline.loaded)
            assertEquals(View.GONE, offline.webview.visibility)
            assertEquals(View.VISIBLE, offline.fallbackTv!!.visibility)
            assertEquals(View.GONE, offline.optionalTitle!!.visibility)
        }
    }

    @Test
    fun aPageThatNeedsTheLoginOpensTheLoginScreenWithoutOneAndCarriesTheTokenWithIt() {
        val validated = """{"type": "VLModuleWebView", "url": "$moduleUrl", "validate": true}"""
        val activity = mainScreen()
        shadowOf(app).clearNextStartedActivities()
        activity.showTab(validated)
        // Without a validated login the module loads nothing, and LoginBuyActivity is started
        // instead.
        assertNull(activity.modules().single().loaded)
        assertEquals(LoginBuyActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        // Runs inside runBlocking so the login completes before the tab is rebuilt.
        runBlocking { CoreComponentWrapper.getCoreComponent(app).authManager().validateUser("leser@example.org", "geheim", null, null, null) }
        activity.showTab(validated)
        val page = activity.modules().single()
        // After login the page loads asynchronously. Once it has loaded, an access_token cookie
        // for the host is present.
        waitUntil { page.loaded != null }
        assertEquals(moduleUrl, page.loaded)
        assertTrue(CookieManager.getInstance().getCookie("http://localhost:8765").contains("access_token=ey"))
    }

    @Test
    fun aModuleFillingItsTabShowsTheWeekliKioskOfTheRegion() {
        UserConfig.setSelectedRegion("mhn", 2)
        val activity = mainScreen()
        // A fillContainer module with no url loads the weekli kiosk page for the selected region
        // 2.
        activity.showTab("""{"type": "VLModuleWebView", "fillContainer": true}""")
        assertEquals("http://localhost:8765/weekli/kiosk?region=prospekte-emsland&embedded=1", activity.modules().single().loaded)
    }
}
