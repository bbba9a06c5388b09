/*
 * Drives the main screen's kiosk tab under Robolectric. It checks the cover grid and its region
 * buttons, the content cards a cover opens, and the appendix row inside those cards. Each test
 * builds MhnKioskActivity. The helpers then read whatever fragment currently sits in
 * universe_content, idle the main looper, and lay a RecyclerView out by hand so that its view
 * holders exist before positions are clicked or read. Request parameters are checked through
 * StandIn.params by path and call index, which relies on StandIn.reset running before each test.
 */
package de.jalderel.areader.ui

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.velrotor.reader.SpreadActivity
import com.velrotor.reader.base.model.ProvisionalItem
import com.velrotor.reader.base.modules.types.ModulesFragment
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.base.utils.UserConfig
import com.velrotor.reader.ui.WebActivity
import com.velrotor.reader.ui.kioskcontent.KioskContentAdapter
import com.velrotor.reader.ui.kioskcontent.KioskContentFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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

/** The kiosk tab of the main screen, the content cards a cover opens and their appendix row. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1600dp")
class KioskTabTest {
    /**
     * Set by mainScreen, and every helper below reads from it, so mainScreen must run first in
     * each test.
     */
    private lateinit var activity: MhnKioskActivity

    /**
     * Resetting before each test keeps the StandIn.params indices, [0] and [1], relative to this
     * test's own calls.
     */
    @Before
    fun setUp() = StandIn.reset()

    private fun mainScreen() {
        // setup() takes the activity through creation and resume. The idle afterwards lets posted
        // fragment work finish, so universe_content holds a fragment when shown() is called.
        activity = Robolectric.buildActivity(MhnKioskActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Throws if universe_content is empty. The fragment changes as tabs and covers are opened, so
     * callers re-read it each time instead of keeping a reference.
     */
    private fun shown() = activity.supportFragmentManager.findFragmentById(R.id.universe_content)!!

    /**
     * The explicit measure and layout at 360 by 20000 pixels give the list room to bind its rows,
     * so findViewHolderForAdapterPosition has holders to return. The 360 width matches the w360dp
     * qualifier.
     */
    private fun list(id: Int) = shown().requireView().findViewById<RecyclerView>(id).also {
        shadowOf(Looper.getMainLooper()).idle()
        it.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        it.layout(0, 0, 360, 20000)
    }


    /** Opens the grid's first cover and waits for its content cards. */
    private fun openFirstCover(): RecyclerView {
        // The grid fills asynchronously, so the click waits until position 0 exists.
        waitUntil { (list(R.id.kiosk_grid).adapter?.itemCount ?: 0) > 0 }
        list(R.id.kiosk_grid).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The click replaces the shown fragment. Waiting for a non-null adapter means the content
        // fragment has built its list before it is returned.
        waitUntil { list(R.id.kiosk_content_list).adapter != null }
        return list(R.id.kiosk_content_list)
    }

    /**
     * The adapter's view type for each position in order, the form the tests compare against.
     */
    private fun KioskContentAdapter.types() = (0 until itemCount).map { getItemViewType(it) }

    @Test
    fun kioskTabShowsTheKioskByRegionAndACoverOpensItsContentCards() {
        mainScreen()
        assertTrue(shown() is MhnKioskGridFragment)
        // All four covers show before any region is picked. The first request asked for 25 items
        // covering all three titles.
        waitUntil { list(R.id.kiosk_grid).adapter!!.itemCount == 4 }
        assertEquals("25 mhn/1001,mhn/1002,mhn/9482", StandIn.params("/backend/provisionals.php")[0].let { "${it["limit"]} ${it["titles"]}" })

        val regions = shown().requireView().findViewById<LinearLayout>(R.id.kiosk_regions)
        // One button per configured region, in config order. Clicking the second one narrows the
        // grid to a single cover, saves 2 as the selected region and marks that button selected.
        assertEquals(listOf("Osnabrück", "Emsland"), (0 until regions.childCount).map { (regions.getChildAt(it) as Button).text.toString() })
        regions.getChildAt(1).performClick()
        waitUntil { list(R.id.kiosk_grid).adapter!!.itemCount == 1 }
        assertEquals(2, UserConfig.getSelectedRegion("mhn"))
        assertTrue(regions.getChildAt(1).isSelected)
        // The second request carries only the title of region 2.
        assertEquals("mhn/9482", StandIn.params("/backend/provisionals.php")[1]["titles"])

        val cards = openFirstCover()
        assertTrue(shown() is MhnKioskPhoneContentFragment)
        val adapter = cards.adapter as ShopselKioskPhoneContentAdapter
        // The content cards' view types in order. The row of type 18 is the one holding the
        // appendix list that the other test opens.
        assertEquals(listOf(1, 10, 18, 105, 20, 104, 4), adapter.types())
        // The content request names the region's title together with mhn/9999 as demo_title.
        assertEquals("mhn/9482 mhn/9999", StandIn.params("/backend/kiosk_content.php")[0].let { "${it["title"]} ${it["demo_title"]}" })

        // the adapter named by the fragment's argument
        val issue = ProvisionalItem("mhn", 4711, "1001", "Neue Osnabrücker Zeitung", "2026-12-12")
        val fragment = MhnKioskPhoneContentFragment.newInstance(Bundle().apply {
            putSerializable(KioskContentFragment.PROVISIONAL, issue)
            putString(MhnKioskPhoneContentFragment.CONTENT_ADAPTER_CLASS, ShopselKioskContentAdapter::class.java.name)
        })
        // commitNow attaches the fragment synchronously, but its adapter still arrives later,
        // hence the wait.
        activity.supportFragmentManager.beginTransaction().replace(R.id.universe_content, fragment).commitNow()
        waitUntil { list(R.id.kiosk_content_list).adapter is ShopselKioskContentAdapter }
    }

    @Test
    fun appendixIssuesOpenTheirTabOrTheIssueAndDerTagOpensAfterTheLoginCheck() {
        mainScreen()
        val cards = openFirstCover()
        // The appendix row is found by its view type rather than a fixed position, so the test
        // follows any change in card order.
        val position = (cards.adapter as KioskContentAdapter).types().indexOf(18)
        fun row() = list(R.id.kiosk_content_list).findViewHolderForAdapterPosition(position)!!.itemView
            .findViewById<RecyclerView>(R.id.kiosk_appendix_recycler)
        // The nested appendix list binds after its parent row, so the test waits for its first
        // child.
        waitUntil { row().childCount > 0 }
        val appendix = row().adapter as MhnKioskAppendixCardHelper.AppendixAdapter
        // Holders are created and bound by hand for every position, so all four entries are
        // checked, including ones the nested list has not laid out.
        val entries = (0 until appendix.itemCount).map { appendix.createViewHolder(row(), 0).also { holder -> appendix.bindViewHolder(holder, it) } }
        assertEquals(listOf("Der Tag", "Beilagen", "SH am WE", "Kiosk"), entries.map { it.titleTextView.text.toString() })

        val started = shadowOf(activity)
        val header = entries[0].imageView
        // The first entry's header checks the login. With no saved login it only shows the
        // not-logged-in toast. With a wrong password a second toast carries the error text. Only
        // the right password starts WebActivity with the url_derTag link.
        header.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(activity.getString(R.string.you_are_not_logged_in), ShadowToast.getTextOfLatestToast())
        UserPreferences.instance().apply { setUsername("leser@example.org"); setPassword("falsch") }
        header.performClick()
        waitUntil { ShadowToast.shownToastCount() == 2 }
        assertEquals("Benutzername oder Passwort ist falsch.", ShadowToast.getTextOfLatestToast())
        UserPreferences.instance().setPassword("geheim")
        header.performClick()
        waitUntil { started.peekNextStartedActivity() != null }
        val web = started.nextStartedActivity
        assertEquals(WebActivity::class.java.name, web.component!!.className)
        assertEquals(activity.getString(R.string.url_derTag), web.getStringExtra(WebActivity.LINK))

        // Entry 2 starts SpreadActivity after a catalog request for the shjournal customer.
        entries[2].imageView.performClick()
        waitUntil { started.peekNextStartedActivity() != null }
        assertEquals(SpreadActivity::class.java.name, started.nextStartedActivity.component!!.className)
        assertEquals("shjournal", StandIn.params("/backend/catalog.php")[0]["customer"])

        // Entries 1 and 3 switch the tab instead of starting an activity: first to
        // ModulesFragment, then back to the kiosk grid.
        entries[1].imageView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shown() is ModulesFragment)
        entries[3].imageView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shown() is MhnKioskGridFragment)
    }
}
