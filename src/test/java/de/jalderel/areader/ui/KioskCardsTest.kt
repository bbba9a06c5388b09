/*
 * Builds the phone and tablet kiosk adapters for hand-made issues and checks the sequence of card
 * view types each one produces. It then renders them in a RecyclerView to check what the special
 * cards load: appendix rows (18, or a slot inside 105 on tablets), the ad card (105), the web
 * widget (104) and RSS cards (17). The mhn kiosk config is edited in place through kiosk, and the
 * edits stay for later adapters in the same test. Cards are found by laying the list out 1080 by
 * 30000 pixels, so every card gets a holder, and then taking the first position of a type. Server
 * answers come from StandIn and are awaited with waitUntil or answered.
 */
package de.jalderel.areader.ui

import android.os.Looper
import android.os.SystemClock
import android.preference.PreferenceManager
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrotor.reader.BaseActivity
import com.velrotor.reader.base.model.FullRSS
import com.velrotor.reader.base.model.ProvisionalItem
import com.velrotor.reader.base.model.ProvisionalKt
import com.velrotor.reader.base.model.Teaser
import com.velrotor.reader.base.utils.AppConfig
import com.velrotor.reader.ui.RssCardHelper
import com.velrotor.reader.ui.YoutubeContentItem
import com.velrotor.reader.ui.kioskcontent.KioskContentAdapter
import com.velrotor.reader.ui.kioskcontent.RssCardViewHolder
import com.velrotor.reader.ui.rss.CustomClassOverrider
import org.json.JSONArray
import org.junit.After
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
import org.robolectric.annotation.Config
import standin.StandIn
import standin.waitUntil

/** The card rules of the phone and tablet kiosk adapters and what their special cards show. */
@RunWith(RobolectricTestRunner::class)
class KioskCardsTest {
    private lateinit var activity: BaseActivity
    /**
     * The mhn kiosk's JSON config. put and remove change it for every adapter built later in the
     * same test.
     */
    private val kiosk get() = AppConfig.getConfig().navigation.getKiosk("mhn")!!
    private val teasers = listOf(Teaser("a", category = "Lokales"), Teaser("b", category = "Sport"), Teaser("c", category = "Lokales"))
    private val videos = List(3) { YoutubeContentItem("v$it") }
    private val rss = List(3) { FullRSS("r$it") }

    @Before
    fun setUp() {
        StandIn.reset()
        activity = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
    }

    @After
    fun tearDown() = CustomClassOverrider.unregistersRssCardHelper()

    /**
     * Builds an issue with covers front pages of one 60 by 80 image each and an optional top
     * story; title and date are fixed.
     */
    private fun issue(customer: String, catalog: Int, folder: String, covers: Int = 1, top: ProvisionalKt.TopStory? = null) =
        ProvisionalItem(customer, catalog, folder, "Ausgabe", "2026-12-12",
            List(covers) { ProvisionalKt.FrontPage(listOf(ProvisionalKt.Image("http://localhost:8765/backend/page.php?page=1", 60, 80))) }, top)

    private val mhn = issue("mhn", 4711, "1001")

    /**
     * first marks the adapter as the first tab. The trailing false and null are the same for every
     * adapter here.
     */
    private fun phone(item: ProvisionalItem, first: Boolean, t: List<Teaser>? = null, v: List<YoutubeContentItem>? = null,
                      r: List<FullRSS>? = null, demo: ProvisionalItem? = null) =
        ShopselKioskPhoneContentAdapter(activity, item, t, v, r, first, demo, false, null)

    private fun tablet(item: ProvisionalItem, first: Boolean, t: List<Teaser>? = null, v: List<YoutubeContentItem>? = null,
                       r: List<FullRSS>? = null, demo: ProvisionalItem? = null) =
        ShopselKioskContentAdapter(activity, item, t, v, r, first, demo, false, null)

    /**
     * Returns the view type of every position, in adapter order.
     */
    private fun KioskContentAdapter.types() = (0 until itemCount).map { getItemViewType(it) }

    /** Shows the cards in a list tall enough for all of them. */
    private fun render(adapter: KioskContentAdapter) = RecyclerView(activity).also {
        it.layoutManager = LinearLayoutManager(activity)
        it.adapter = adapter
        activity.setContentView(it)
        it.relayout()
    }

    /**
     * Runs pending main-looper work, then measures and lays out at 1080 by 30000 pixels. That
     * height is enough for every card in these tests to be laid out and bound.
     */
    private fun RecyclerView.relayout() {
        shadowOf(Looper.getMainLooper()).idle()
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(30000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 30000)
    }

    /**
     * Lays out again first, since a card may have changed since the last pass. It takes the first
     * position of that type and throws if that position has no holder.
     */
    private fun RecyclerView.card(type: Int): View {
        relayout()
        return findViewHolderForAdapterPosition((adapter as KioskContentAdapter).types().indexOf(type))!!.itemView
    }

    /** The issues of an appendix row, by their ids (header 0), once it shows more than the header. */
    private fun RecyclerView.appendixIds(card: () -> View): List<Long> {
        // Re-reads the card on every check because a relayout can rebind it. The wait ends when
        // the card is visible and its inner row has children.
        waitUntil { card().visibility == View.VISIBLE && card().findViewById<RecyclerView>(R.id.kiosk_appendix_recycler).childCount > 0 }
        val row = card().findViewById<RecyclerView>(R.id.kiosk_appendix_recycler).adapter!!
        return (0 until row.itemCount).map { row.getItemId(it) }
    }

    /** Waits until the server got a further request under path and the app had time to take the answer. */
    private fun answered(path: String, before: Int) {
        waitUntil { StandIn.received(path).length() > before }
        // Once the request is seen, a further 300 ms pass so the answer can be handled; the
        // waiting is done by waitUntil on the clock.
        val until = System.currentTimeMillis() + 300
        waitUntil { System.currentTimeMillis() > until }
    }

    /**
     * The expected id of an issue in an appendix row: the hash code of customer and catalog
     * joined, such as mhn4711.
     */
    private fun id(customer: String, catalog: Int) = (customer + catalog).hashCode().toLong()

    @Test
    fun phoneCardOrderFollowsTabDemoPodcastsCustomerAndThePriorityLoop() {
        // Two web URLs are configured, so the phone adapter has URLs to place.
        kiosk.put("webViewUrls", JSONArray(listOf("http://localhost:8765/kiosk/web/1", "http://localhost:8765/kiosk/web/2")))
        val demo = issue("mhn", 5401, "9999")
        // With 3 teasers, 3 videos and 3 RSS feeds on the first tab, the list starts with 1, 10,
        // 18, 105, 20 and 104. It then gives 5 and 17 and repeats 6, 5, 4 twice.
        assertEquals(listOf(1, 10, 18, 105, 20, 104, 5, 17, 6, 5, 4, 6, 5, 4), phone(mhn, true, teasers, videos, rss, demo).types())
        // other tab: no demo, ad or podcast card, and the web URLs are used up without cards; shjournal has no web card
        assertEquals(listOf(12, 18, 5, 5, 5), phone(issue("shjournal", 5301, "4001", covers = 2), false, v = videos, demo = demo).types())
        // A top story decides the first card: 1000 and 1201 give 15, while 1000 and 1200 give 16.
        assertEquals(15, phone(issue("mhn", 1, "1001", top = ProvisionalKt.TopStory(1000, 1201)), false).getItemViewType(0))
        assertEquals(16, phone(issue("mhn", 1, "1001", top = ProvisionalKt.TopStory(1000, 1200)), false).getItemViewType(0))
        // The flag stays set for the rest of this test. With it set, type 10 no longer appears
        // even though a demo issue is passed.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("has_demo_catalog_been_downloaded", true).commit()
        assertEquals(listOf(1, 18, 105, 20, 104, 6, 6), phone(mhn, true, demo = demo).types())
        // one column: the tablet adapter keeps the reader's front page
        assertEquals(listOf(1, 104, 20, 5, 17, 6, 5, 2, 6, 5, 2, 2), tablet(mhn, true, teasers, videos, rss).types())
    }

    @Test
    @Config(qualifiers = "sw600dp")
    fun tabletFrontPageDependsOnTabAndContentAndTheCardsStartPastIt() {
        // On a wide screen the first tab starts with 105. Other tabs pick 100 to 103 by content:
        // videos and RSS give 100, videos only 101, RSS only 102, neither 103.
        assertEquals(listOf(105, 104, 20), tablet(mhn, true).types())
        assertEquals(listOf(100, 104, 5, 17, 2, 2), tablet(mhn, false, teasers.take(2), videos.take(2), rss).types())
        assertEquals(listOf(101, 104, 5, 2), tablet(mhn, false, teasers.take(2), videos.take(2)).types())
        assertEquals(listOf(102, 104, 17, 2), tablet(mhn, false, teasers.take(2), r = rss).types())
        assertEquals(listOf(103, 104, 2), tablet(mhn, false, teasers).types())
    }

    @Test
    @Config(qualifiers = "sw600dp")
    fun appendixRowsHoldOneIssuePerCustomerAndRelatedOnesStartWithTheKioskIssue() {
        // unrelated (app config): the newest issue of each customer
        assertEquals(listOf(0L, id("mhnbeilagen", 5102), id("shjournal", 5301), id("mhnkiosk", 5201)),
            render(phone(mhn, false)).let { list -> list.appendixIds { list.card(18) } })

        // From here on, the kiosk config holds one related appendix card titled Passend dazu.
        kiosk.put("appendix_cards", JSONArray("""[{"type": "related", "title": "Passend dazu"}]"""))
        val beilage = issue("mhnbeilagen", 5101, "2001")
        // For the mhnbeilagen issue the related row has five issues, including two mhn issues. For
        // mhn itself the row matches the unrelated one.
        assertEquals(listOf(0L, id("mhn", 4731), id("mhnbeilagen", 5102), id("mhn", 4711), id("shjournal", 5301), id("mhnkiosk", 5201)),
            render(phone(beilage, false)).let { list -> list.appendixIds { list.card(18) } })
        assertEquals("Passend dazu", render(phone(mhn, false)).let { list ->
            assertEquals(listOf(0L, id("mhnbeilagen", 5102), id("shjournal", 5301), id("mhnkiosk", 5201)), list.appendixIds { list.card(18) })
            list.card(18).findViewById<TextView>(R.id.kiosk_appendix_title).text.toString()
        })
        // The first related request names the mhnbeilagen issue's folder and catalog under its
        // customer, with tags_mode any and a limit of 10.
        val related = StandIn.params("/backend/related.php")[0]
        assertEquals("mhnbeilagen/2001|mhnbeilagen/5101|any|10", listOf("folders", "catalogs", "tags_mode", "limit").joinToString("|") { related.getString(it) })

        // the tablet's related issues also start with the kiosk's issue
        val slot = { list: RecyclerView -> list.card(105).findViewById<View>(R.id.kiosk_placeholder_view_appendix) }
        render(tablet(mhn, true)).let { list -> assertEquals(4, list.appendixIds { slot(list) }.size) }
        render(tablet(beilage, true)).let { list ->
            assertEquals(listOf(0L, id("mhn", 4731), id("mhnbeilagen", 5102), id("mhn", 4711), id("shjournal", 5301), id("mhnkiosk", 5201)),
                list.appendixIds { slot(list) })
        }

        // a failed load leaves the card hidden
        kiosk.put("appendix_cards", JSONArray("""[{"type": "unrelated", "titles": ["kaputt"]}]"""))
        val issues = "/backend/provisionals.php"
        // Counts the provisionals requests made so far, so the wait only ends on a new one.
        val before = StandIn.received(issues).length()
        render(phone(mhn, false)).let { list ->
            answered(issues, before)
            // The broken config's title reaches the request, and the failed answer leaves card 18
            // gone.
            assertTrue(StandIn.received(issues).toString().contains("kaputt"))
            assertEquals(View.GONE, list.card(18).visibility)
        }

        // an entry that is no object is skipped, the titles keep their places
        kiosk.put("appendix_cards", JSONArray("""[{"type": "related", "title": "Passend dazu"}, "alt", {"type": "related"}]"""))
        // Building a tablet adapter on this malformed list is part of the check: an exception here
        // fails the test.
        tablet(mhn, true)
        assertEquals("Passend dazu", render(phone(mhn, false)).card(18).findViewById<TextView>(R.id.kiosk_appendix_title).text.toString())
    }

    @Test
    fun adCardShowsWhenTheIssueHasAnAdAndStaysHiddenOtherwise() {
        kiosk.remove("appendix_cards")
        val shown = render(phone(mhn, true))
        waitUntil { shown.card(105).findViewById<View>(R.id.dfp_card).visibility == View.VISIBLE }
        // The ad request carries the issue's customer as nozmhn_publication.
        assertEquals("mhn", StandIn.params("/ads/ad")[0].getString("nozmhn_publication"))
        // a rebind keeps the one ad
        shown.adapter!!.notifyDataSetChanged()
        assertEquals(1, shown.card(105).findViewById<ViewGroup>(R.id.dfp_card).childCount)
        // before is 1 because the mhn render above already made one ad request. The shjournal
        // request is answered, yet its card stays gone.
        val hidden = render(phone(issue("shjournal", 5301, "4001"), true))
        answered("/ads/ad", 1)
        assertEquals(View.GONE, hidden.card(105).findViewById<View>(R.id.dfp_card).visibility)
    }

    @Test
    @Config(qualifiers = "sw600dp")
    fun tabletFrontPageAdSlotShowsTheLoadedAd() {
        val list = render(tablet(mhn, true))
        waitUntil { list.card(105).findViewById<View>(R.id.dfp_card).visibility == View.VISIBLE }
        list.adapter!!.notifyDataSetChanged()
        assertEquals(1, list.card(105).findViewById<ViewGroup>(R.id.dfp_card).childCount)
    }

    @Test
    fun webCardShowsTheWeekliWidgetOfTheIssuesRegionAndKeepsSidewaysSwipesFromTheList() {
        // Renders the adapter and returns the WebView inside its card of type 104.
        fun widget(adapter: KioskContentAdapter): WebView = render(adapter).card(104).findViewById(R.id.kiosk_web_view)
        val web = widget(phone(issue("mhn", 4731, "9482"), true))
        val url = shadowOf(web).lastLoadedUrl
        // Catalog 4731 gives region emsland and catalog 4711 gives osnabrueck. With regions
        // removed, 4731 also falls back to osnabrueck.
        assertTrue(url, url.startsWith("http://localhost:8765/weekli/widget?region=emsland&slot=kiosk-slot&key=standin-key&config=kiosk"))
        assertTrue(shadowOf(widget(tablet(mhn, true))).lastLoadedUrl.contains("region=osnabrueck"))
        // without regions, a configured title gives the first title's region
        kiosk.remove("regions")
        assertTrue(shadowOf(widget(phone(issue("mhn", 4731, "9482"), true))).lastLoadedUrl.contains("region=osnabrueck"))

        // The shadow of the WebView's parent records whether the parent was told not to intercept
        // touches.
        val parent = shadowOf(web.parent as ViewGroup)
        fun touch(action: Int, x: Float, y: Float) =
            web.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0))
        // Measured from the touch-down point (100,100), the first move is 50 across and 20 down,
        // so it is mostly sideways and the list may not intercept. The second move is 5 across and
        // 30 down, so it is mostly vertical and the list may intercept again.
        touch(MotionEvent.ACTION_DOWN, 100f, 100f)
        touch(MotionEvent.ACTION_MOVE, 150f, 120f)
        assertTrue(parent.disallowInterceptTouchEvent)
        touch(MotionEvent.ACTION_MOVE, 105f, 130f)
        assertFalse(parent.disallowInterceptTouchEvent)
    }

    /**
     * Records each setup call as title/list size/compact instead of building a view. calls is
     * shared by all instances, so a test clears it first.
     */
    class RecordingRssHelper(activity: BaseActivity) : RssCardHelper<RssCardViewHolder>(activity) {
        override fun setupCardView(rss: FullRSS, rssList: List<FullRSS>, provisional: ProvisionalItem, holder: RssCardViewHolder, compact: Boolean) {
            calls += "${rss.title}/${rssList.size}/$compact"
        }

        companion object {
            val calls = mutableListOf<String>()
        }
    }

    @Test
    @Config(qualifiers = "sw600dp")
    fun rssCardsUseTheRegisteredHelperClassAndRefuseOthers() {
        // String is cast to the helper type only to reach the registration check, which must throw
        // IllegalStateException.
        @Suppress("UNCHECKED_CAST")
        val notAHelper = String::class.java as Class<RssCardHelper<RssCardViewHolder>>
        assertTrue(runCatching { CustomClassOverrider.registerRssCardHelper(notAHelper) }.exceptionOrNull() is IllegalStateException)

        kiosk.remove("appendix_cards")
        CustomClassOverrider.registerRssCardHelper(RecordingRssHelper::class.java)
        RecordingRssHelper.calls.clear()
        // The tablet with three feeds calls the helper twice: r0 with all 3 feeds in compact form,
        // then r1 with 2 feeds not compact.
        render(tablet(mhn, false, teasers.take(2), videos.take(2), rss))
        assertEquals(listOf("r0/3/true", "r1/2/false"), RecordingRssHelper.calls)

        CustomClassOverrider.unregistersRssCardHelper()
        // Without a registered helper, the built-in RSS card shows r1's title and one item.
        val card = render(tablet(mhn, false, teasers.take(2), videos.take(2), rss)).card(17)
        assertEquals("r1", card.findViewById<TextView>(R.id.kiosk_rss_title).text.toString())
        assertEquals(1, card.findViewById<ViewGroup>(R.id.kiosk_rss_items).childCount)
    }
}
