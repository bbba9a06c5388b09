/*
 * Robolectric tests that call BaseActivity.open on a ProvisionalItem and check what follows: the
 * catalog download into DatabaseHelper, the start of SpreadActivity and the spread it shows, reuse
 * or fresh download of the stored catalog, the toasts that end a failed open, and a tracking event
 * sent when a spread is turned. logIn writes credentials into UserPreferences before an open, and
 * the authenticate request then carries that email. Most opens go through openAndWait, which waits
 * for the started activity, checks that it targets SpreadActivity and returns its intent so a test
 * can build SpreadActivity from it.
 */
package com.velrotor.reader

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewpager2.widget.ViewPager2
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.fragment.SpreadPagesFragment
import com.velrotor.reader.base.model.Catalog
import com.velrotor.reader.base.model.ProvisionalItem
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.base.tracking.SnowPlowTrackingUtilities
import org.json.JSONObject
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
import org.robolectric.shadows.ShadowToast
import standin.StandIn
import standin.waitUntil

@RunWith(RobolectricTestRunner::class)
class OpenIssueTest {
    /**
     * Shared by the tests; the "mhn" group and catalog id 4711 are the keys stored() reads back.
     */
    private val item = ProvisionalItem("mhn", 4711, "1001", "Neue Osnabrücker Zeitung", "2026-12-12")

    @Before
    fun setUp() = StandIn.reset()

    private fun logIn(email: String, password: String) {
        UserPreferences.instance().setUsername(email)
        UserPreferences.instance().setPassword(password)
    }

    /**
     * setup() runs the activity through create, start and resume, so open is called on a running
     * activity.
     */
    private fun kiosk(): BaseActivity = Robolectric.buildActivity(BaseActivity::class.java).setup().get()

    /** Opens the item and waits for the spread view to be started. */
    private fun openAndWait(activity: BaseActivity, item: ProvisionalItem, page: Int): Intent {
        activity.open(item, null, false, page)
        // open returns before the activity is started; peek leaves the start in place so the next
        // line can take it.
        waitUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        // Reading nextStartedActivityForResult consumes the start, so a later openAndWait waits
        // for a new start and does not see this one.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(SpreadActivity.REQUEST_CODE, started.requestCode)
        assertEquals(SpreadActivity::class.java.name, started.intent.component!!.className)
        return started.intent
    }

    /**
     * Casts to Catalog?, so a catalog that was never saved comes back as null; the second test
     * asserts exactly that.
     */
    private fun stored(catalog: Int) = DatabaseHelper.getDatabaseHelper().getCatalog("mhn", catalog) as Catalog?

    @Test
    fun openDownloadsStoresAndShowsTheSpreadOfThePageThenUsesTheStoredCatalog() {
        logIn("leser@example.org", "geheim")
        val kiosk = kiosk()
        // Page 3 is requested, which must land on the spread that holds page 3.
        val intent = openAndWait(kiosk, item, 3)

        val catalog = stored(4711)!!
        assertEquals("Neue Osnabrücker Zeitung 2026-12-12", catalog.title)
        assertEquals(4, catalog.pages)
        // Spreads are page 1 alone, pages 2 and 3 together, then page 4 alone, so page 3 falls in
        // spread index 1.
        assertEquals(listOf(listOf(1), listOf(2, 3), listOf(4)), catalog.spreads.map { it.pages })
        assertTrue(catalog.checkAllFilesExist())
        // One page request for each of the four pages.
        assertEquals(4, StandIn.received("/backend/page.php").length())
        assertEquals("leser@example.org", StandIn.params("/backend/authenticate.php")[0].getString("email"))

        val spreads = Robolectric.buildActivity(SpreadActivity::class.java, intent).setup().get()
        val pager = spreads.findViewById<ViewPager2>(R.id.spread_pager)
        waitUntil { spreads.supportFragmentManager.fragments.any { it is SpreadPagesFragment } }
        // Page 3 from the open traced through the spreads above gives pager position 1.
        assertEquals(1, pager.currentItem)
        val shown = spreads.supportFragmentManager.fragments.filterIsInstance<SpreadPagesFragment>().single()
        val pages = shown.requireView() as LinearLayout
        // One child view for each page of the two-page spread.
        assertEquals(2, pages.childCount)
        assertTrue((pages.getChildAt(0) as ImageView).drawable != null)

        // A second open takes the stored catalog: access is asked again, nothing is downloaded.
        openAndWait(kiosk, item, 0)
        // Each open asks for access again, so authenticate reaches 2, while catalog stays at the
        // single download.
        assertEquals(2, StandIn.received("/backend/authenticate.php").length())
        assertEquals(1, StandIn.received("/backend/catalog.php").length())

        // With a page file gone the catalog is incomplete, and the next open downloads it again.
        assertTrue(catalog.pageFile(4)!!.delete())
        // checkAllFilesExist looks at the files each time it is called, so removing one page file
        // makes the stored catalog incomplete.
        assertFalse(stored(4711)!!.checkAllFilesExist())
        openAndWait(kiosk, item, 0)
        // The incomplete catalog is downloaded again, which raises the catalog count to 2 and
        // restores every file.
        assertEquals(2, StandIn.received("/backend/catalog.php").length())
        assertTrue(stored(4711)!!.checkAllFilesExist())
    }

    @Test
    fun noNetworkNoAccessOrAFailedDownloadShowsAMessageAndOpensNothing() {
        val kiosk = kiosk()
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivity.activeNetworkInfo
        // A null active network makes open stop before it sends any request.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        kiosk.open(item, null, false, 0)
        assertEquals(kiosk.getString(R.string.open_no_network), ShadowToast.getTextOfLatestToast())
        // No request under /backend/ at all: the no-network check runs before authentication.
        assertEquals(0, StandIn.received("/backend/").length())
        // The earlier network info is put back so that the later opens in this test reach the
        // backend.
        shadowOf(connectivity).setActiveNetworkInfo(network)

        logIn("gast@example.org", "gast")
        kiosk.open(item, null, false, 0)
        // This account is authenticated but has no access to the issue; the toast shows the
        // backend's text and no catalog is requested.
        waitUntil { ShadowToast.getTextOfLatestToast() == "Ihr Abo umfasst diese Ausgabe nicht." }
        assertEquals(0, StandIn.received("/backend/catalog.php").length())

        logIn("leser@example.org", "geheim")
        // A catalog id that the download cannot serve: one catalog request goes out and its
        // failure gives the download toast.
        kiosk.open(ProvisionalItem("mhn", 9999, "1001"), null, false, 0)
        waitUntil { ShadowToast.getTextOfLatestToast() == kiosk.getString(R.string.open_download_failed) }
        assertEquals(1, StandIn.received("/backend/catalog.php").length())

        // None of the three failed opens started SpreadActivity.
        assertNull(shadowOf(kiosk).nextStartedActivityForResult)
        // Neither the refused issue nor the failed download left a catalog in the database.
        assertNull(stored(4711))
        assertNull(stored(9999))
    }

    @Test
    fun turningToASpreadTracksThePublication() {
        // The tracker must exist before the spread is turned, or no event reaches the collector.
        SnowPlowTrackingUtilities.setupSnowPlowTracker(RuntimeEnvironment.getApplication(), "areader")
        // Reading tracker throws until setup has finished, so runCatching turns the wait into
        // polling.
        waitUntil { runCatching { SnowPlowTrackingUtilities.tracker }.isSuccess }
        logIn("leser@example.org", "geheim")
        val intent = openAndWait(kiosk(), item, 0)
        val spreads = Robolectric.buildActivity(SpreadActivity::class.java, intent).setup().get()
        val pager = spreads.findViewById<ViewPager2>(R.id.spread_pager)

        // Pager position 2 is the spread that holds page 4 only, hence page 4 in the expected
        // screen name.
        pager.currentItem = 2
        // Decodes each collector request: its body's data array, the first event in it, then the
        // ue_pr JSON and its nested data.data.name.
        fun screenNames() = StandIn.received("/snowplow/collector").let { received ->
            (0 until received.length()).map {
                val event = JSONObject(received.getJSONObject(it).getString("body")).getJSONArray("data").getJSONObject(0)
                JSONObject(event.getString("ue_pr")).getJSONObject("data").getJSONObject("data").getString("name")
            }
        }
        // The name is made of catalog id 4711, page 4 and the page's category in lower case.
        waitUntil { "publication/4711/4/sport" in screenNames() }
    }
}
