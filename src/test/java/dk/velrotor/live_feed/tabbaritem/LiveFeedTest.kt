/*
 * Robolectric tests of the live feed tab. showTab builds the tab's fragment in a BaseActivity and
 * returns its root view, and the tests wait for the channel tabs to load. They check the tab
 * titles, that the spinner is hidden, what the selected page shows, that content returns after the
 * view is recreated, and the message shown when loading fails.
 */
package dk.velrotor.live_feed.tabbaritem

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.velrotor.reader.BaseActivity
import com.velrotor.reader.base.di.CoreComponentWrapper
import com.velrotor.reader.base.model.json.configuration.TabbarItemConfiguration
import com.velrotor.reader.base.utils.AppConfig
import dk.velrotor.live_feed.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import standin.StandIn
import standin.waitUntil

@RunWith(RobolectricTestRunner::class)
class LiveFeedTest {
    /**
     * Assigned by showTab, so a test must call showTab before using it.
     */
    private lateinit var activity: BaseActivity

    @Before
    fun setUp() = StandIn.reset()

    /**
     * commitNow attaches the fragment synchronously, so requireView works right after.
     */
    private fun showTab(tab: JSONObject): View {
        val controller = Robolectric.buildActivity(BaseActivity::class.java)
        controller.get().setTheme(R.style.AppTheme)
        activity = controller.setup().get()
        val item = CoreComponentWrapper.getCoreComponent(activity.application).tabBarItemFactory()
            .createTabBarItem(TabbarItemConfiguration.fromJson(tab))!!
        val fragment = item.createFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment.requireView()
    }

    /**
     * Collects the text of every TextView below the view, depth-first in child order; views that
     * are neither TextView nor ViewGroup add nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun liveFeedTabShowsATabAndAPagePerChannel() {
        val tabs = AppConfig.getConfig().navigation.tabs
        val view = showTab((0 until tabs.length()).map { tabs.getJSONObject(it) }.first { it.optString("type") == "live_feed" })
        val tabLayout = view.findViewById<TabLayout>(R.id.tabs)
        // Three channels give three tabs, and the spinner is gone once they are shown.
        waitUntil { tabLayout.tabCount == 3 }
        assertEquals(listOf("Alle", "Osnabrück", "Sport"), (0 until 3).map { tabLayout.getTabAt(it)!!.text.toString() })
        assertEquals(View.GONE, view.findViewById<View>(R.id.pbr_live_feed).visibility)

        // Selecting tab 2 moves the pager to page 2. The shown page is the single resumed
        // LiveFeedPageFragment among the tab fragment's child fragments; single fails if there is
        // not exactly one.
        tabLayout.getTabAt(2)!!.select()
        waitUntil { view.findViewById<ViewPager>(R.id.live_feed_view_pager).currentItem == 2 }
        val page = activity.supportFragmentManager.findFragmentById(android.R.id.content)!!.childFragmentManager.fragments
            .filterIsInstance<LiveFeedPageFragment>().single { it.isResumed }
        // An entry renders as one text: time, two spaces, title, a newline, then the text.
        assertEquals(listOf("11:15  VfL gewinnt Testspiel\n2:0 gegen den SC Verl."), texts(page.requireView()))
    }

    @Test
    fun pagesShowAgainInTheRecreatedView() {
        val tabs = AppConfig.getConfig().navigation.tabs
        val first = showTab((0 until tabs.length()).map { tabs.getJSONObject(it) }.first { it.optString("type") == "live_feed" })
        waitUntil { first.findViewById<TabLayout>(R.id.tabs).tabCount == 3 }
        val fragment = activity.supportFragmentManager.findFragmentById(android.R.id.content)!!
        // Detaching and attaching destroys the fragment's view and creates a new one; the pager in
        // that new view must show the entries again.
        activity.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        activity.supportFragmentManager.beginTransaction().attach(fragment).commitNow()
        waitUntil { fragment.requireView().findViewById<TabLayout>(R.id.tabs).tabCount == 3 }
        assertEquals("12:40  Hasetor wieder frei\nDie Sperrung am Hasetor ist aufgehoben.",
            texts(fragment.requireView().findViewById(R.id.live_feed_view_pager)).firstOrNull())
    }

    @Test
    fun failedLoadShowsAMessageAndHidesTheSpinner() {
        // An unloadable URL leads to the load-failed toast, a hidden spinner and no tabs.
        val view = showTab(JSONObject("""{"type": "live_feed", "url": "gibt-es-nicht"}"""))
        waitUntil { ShadowToast.getLatestToast() != null }
        assertEquals(activity.getString(R.string.live_feed_load_failed), ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, view.findViewById<View>(R.id.pbr_live_feed).visibility)
        assertEquals(0, view.findViewById<TabLayout>(R.id.tabs).tabCount)
    }
}
