/*
 * Robolectric tests of the DFP ad module. Each test shows a modules tab in a BaseActivity through
 * the tab bar item factory; the tab comes either from the app config or from JSON built in the
 * test. The tests wait for the ads to arrive, then check two things: the parameters StandIn
 * recorded for /ads/ad requests, and the visibility and content of the DFPViewHolder views. They
 * cover region and user targeting, template, HTML and banner ads, ads that stay hidden, and
 * modules bound before their ad has loaded.
 */
package dk.velrotor.dfp

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.velrotor.reader.BaseActivity
import com.velrotor.reader.base.di.CoreComponentWrapper
import com.velrotor.reader.base.model.json.configuration.TabbarItemConfiguration
import com.velrotor.reader.base.preferences.AppPrefs
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.base.utils.AppConfig
import com.velrotor.reader.base.utils.UserConfig
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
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
class DFPModuleTest {
    /**
     * Resolved from the current application on every access, so it always matches the test's
     * application.
     */
    private val component get() = CoreComponentWrapper.getCoreComponent(RuntimeEnvironment.getApplication())

    @Before
    fun setUp() = StandIn.reset()

    /** The app config's tab with an ad module, or the given tab, shown in the modules list. */
    private fun showTab(tab: JSONObject): RecyclerView {
        // The theme is applied before setup so the fragment's views inflate with AppTheme.
        val controller = Robolectric.buildActivity(BaseActivity::class.java)
        controller.get().setTheme(com.velrotor.reader.R.style.AppTheme)
        val activity = controller.setup().get()
        // createTabBarItem returns null for an unsupported tab, and !! then fails the test.
        // commitNow adds the fragment synchronously, so the modules list exists when it is looked
        // up.
        val item = component.tabBarItemFactory().createTabBarItem(TabbarItemConfiguration.fromJson(tab))!!
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, item.createFragment()).commitNow()
        return activity.findViewById(com.velrotor.reader.R.id.modules_list)
    }

    /**
     * Returns the first navigation tab whose modules array, as JSON text, contains the quoted type
     * "VLModuleDFP". first throws NoSuchElementException if no tab has one.
     */
    private fun configTab(): JSONObject {
        val tabs = AppConfig.getConfig().navigation.tabs
        return (0 until tabs.length()).map { tabs.getJSONObject(it) }.first {
            it.optJSONArray("modules")?.toString()?.contains("\"VLModuleDFP\"") == true
        }
    }

    /**
     * Casts the view holder of the child at this layout position; a row that is not a DFP holder
     * throws ClassCastException.
     */
    private fun holder(list: RecyclerView, position: Int) = list.getChildViewHolder(list.getChildAt(position)) as DFPViewHolder


    @Test
    fun templateAdGetsTheRegionsTargetingAndShowsImageHeadlineAndTitle() {
        // With region index 1 and this external_id, the request below is expected to carry
        // publication "noz", folder 1001, customer type "registered" and npa "1".
        UserConfig.setSelectedRegion("mhn", 1)
        UserPreferences.instance().saveUserData("external_id", "access_doi_confirmed")
        val list = showTab(configTab())
        waitUntil { list.childCount == 1 }

        // The expected pubdate is the publicationDate of the first provisional item of "mhn/1001",
        // taken from the same repository, so no date is hard-coded.
        val pubDate = runBlocking { component.kioskRepository().getProvisionalsCoroutine("mhn/1001") }
            .provisionalItems.first().publicationDate
        val expected = mapOf(
            "iu" to "/standin/mhn/modules", "template" to "11746418", "customer" to "mhn",
            "nozmhn_publication" to "noz", "nozmhn_folderID" to "1001", "nozmhn_pubdate" to pubDate,
            "nozmhn_customertype" to "registered", "app" to "areader", "section" to "angebote",
            "nozmhn_issue" to "noz", "npa" to "1",
        )
        // single() asserts exactly one ad request. Comparing the whole map makes any extra or
        // missing parameter fail, not only a wrong value.
        val params = StandIn.params("/ads/ad").single()
        assertEquals(expected, params.keys().asSequence().associateWith { params.getString(it) })

        val holder = holder(list, 0)
        // A template ad shows its image and headline and hides the web view.
        assertEquals(View.VISIBLE, holder.imageView.visibility)
        assertEquals(View.GONE, holder.webView.visibility)
        assertEquals("Die NOZ digital lesen", holder.textView.text.toString())
        assertEquals("Anzeige", holder.moduleTitle.text.toString())
        assertEquals(View.VISIBLE, holder.moduleTitle.visibility)
        assertEquals(Color.parseColor("#5F6368"), holder.moduleTitle.currentTextColor)
        assertSame(ResourcesCompat.getFont(list.context, com.velrotor.reader.R.font.module_title_font), holder.moduleTitle.typeface)
        val density = list.resources.displayMetrics.density
        // The title's left margin is 16 dp in pixels, truncated; at a density of 2.0 that is 32
        // px.
        assertEquals((16 * density).toInt(), (holder.moduleTitle.layoutParams as android.view.ViewGroup.MarginLayoutParams).leftMargin)
        waitUntil { StandIn.received("/ads/impression").length() == 1 }

        // A click on the ad view is reported once to /ads/click with asset "any" and ad
        // "noz-digital".
        holder.nativeAdView.performClick()
        waitUntil { StandIn.received("/ads/click").length() == 1 }
        val click = StandIn.params("/ads/click")[0]
        assertEquals("any", click.getString("asset"))
        assertEquals("noz-digital", click.getString("ad"))
    }

    @Test
    fun otherRegionWithTrackingAndInAppAboGetsTheHtmlUrlAdWithoutHeadline() {
        // Region index 2 with tracking enabled and an in-app subscription switches publication,
        // folder and customer type, and leaves out the npa key entirely.
        UserConfig.setSelectedRegion("mhn", 2)
        AppPrefs.instance().trackingEnabled = true
        UserPreferences.instance().saveUserData("access_type", "InAppSubscription")
        val list = showTab(configTab())
        waitUntil { list.childCount == 1 }

        val params = StandIn.params("/ads/ad").single()
        assertEquals("ems", params.getString("nozmhn_publication"))
        assertEquals("9482", params.getString("nozmhn_folderID"))
        assertEquals("inappabo", params.getString("nozmhn_customertype"))
        assertFalse(params.has("npa"))

        val holder = holder(list, 0)
        // This ad renders by loading its HTML URL into the web view, hides image and headline, and
        // names its asset "html_url".
        assertEquals("http://localhost:8765/ads/page/ems", shadowOf(holder.webView).lastLoadedUrl)
        assertEquals(View.GONE, holder.imageView.visibility)
        assertEquals(View.GONE, holder.textView.visibility)
        assertEquals("html_url", holder.nativeAdView.assetName)
    }

    @Test
    fun htmlAdAndBannerShowWhileEmptyAndUnfilledAdsStayHidden() {
        // Modules get the template id by default; the banner modules pass other fields in its
        // place.
        fun module(unit: String, extra: String = "\"templateId\": \"11746418\"") =
            JSONObject("""{"type": "VLModuleDFP", "adUnitId": "$unit", $extra}""")
        // Five modules: html, empty, unbekannt, a banner with an empty module title and a banner
        // with a 320 by 50 size.
        val modules = JSONArray(listOf(
            module("/standin/mhn/html"),
            module("/standin/mhn/empty"),
            module("/standin/mhn/unbekannt"),
            module("/standin/mhn/banner", "\"moduleTitle\": \"\""),
            module("/standin/mhn/banner", "\"adWidth\": 320, \"adHeight\": 50"),
        ))
        val list = showTab(JSONObject().put("type", "modules").put("id", "werbung").put("modules", modules))
        // The test waits for all five requests and two rows, then idles the main looper and checks
        // again, so that no late row appears. Only two of the five modules get a row.
        waitUntil { StandIn.params("/ads/ad").size == 5 && list.childCount == 2 }
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(2, list.childCount)
        // Both banner requests share the ad unit. One asks for "300x250" and the one with adWidth
        // 320 and adHeight 50 asks for "320x50"; the set comparison ignores their order.
        val sizes = StandIn.params("/ads/ad").filter { it.getString("iu") == "/standin/mhn/banner" }.map { it.getString("sz") }
        assertEquals(setOf("300x250", "320x50"), sizes.toSet())

        val html = holder(list, 0)
        // The HTML ad is passed to the web view with loadData, keeps the headline "Markt", hides
        // the image and names its asset "html".
        assertTrue(shadowOf(html.webView).lastLoadData.data.contains("Wochenmarkt am Samstag"))
        assertEquals(View.GONE, html.imageView.visibility)
        assertEquals("Markt", html.textView.text.toString())
        assertEquals("html", html.nativeAdView.assetName)

        val banner = holder(list, 1)
        // The banner's AdManagerAdView is placed as the first child of the ad view, and the empty
        // module title hides the title view.
        assertTrue(banner.nativeAdView.getChildAt(0) is AdManagerAdView)
        assertEquals(View.VISIBLE, banner.nativeAdView.visibility)
        assertEquals(View.GONE, banner.webView.visibility)
        assertEquals(View.GONE, banner.moduleTitle.visibility)

        // A module is hidden when it is bound before its ad is there.
        val early = component.vlModuleFactory().createModule(module("/standin/mhn/html"), null)!!
        val holder = early.createViewHolder(LayoutInflater.from(list.context), list)
        early.bindViewHolder(holder, 0)
        assertEquals(View.GONE, (holder as DFPViewHolder).nativeAdView.visibility)
    }

    @Test
    fun aRegionTitleWithoutIssuesStillAsksForTheAd() {
        UserConfig.setSelectedRegion("mhn", 1)
        // Copied through its JSON text so the edit does not touch AppConfig's own object. The
        // folder ID is the part of the title after "mhn/", as with "mhn/1001" giving 1001.
        val tab = JSONObject(configTab().toString())
        tab.getJSONArray("regions").getJSONObject(0).put("titles", JSONArray(listOf("mhn/1234")))
        showTab(tab)
        waitUntil { StandIn.params("/ads/ad").isNotEmpty() }
        assertEquals("1234", StandIn.params("/ads/ad").single().getString("nozmhn_folderID"))
    }

    @Test
    fun htmlWithoutAnHtmlUrlVariableShowsDespiteABadBackgroundColor() {
        // "#12345" has five hex digits, which is not a valid #RRGGBB color; the test shows that
        // the ad still appears.
        val module = JSONObject("""{"type": "VLModuleDFP", "adUnitId": "/standin/mhn/html", "templateId": "11746419", "moduleBackgroundColor": "#12345"}""")
        val list = showTab(JSONObject().put("type", "modules").put("id", "werbung").put("modules", JSONArray(listOf(module))))
        waitUntil { list.childCount > 0 }
        assertTrue(shadowOf(holder(list, 0).webView).lastLoadData.data.contains("Wochenmarkt am Samstag"))
    }

    @Test
    fun aModuleBoundBeforeItsAdShowsItOnTheNextBindAndABannerMovesToItsNewHolder() {
        // This tab has no modules of its own; the list only supplies a parent and a context for
        // the holders.
        val list = showTab(JSONObject().put("type", "modules").put("id", "werbung"))
        val html = component.vlModuleFactory().createModule(JSONObject("""{"type": "VLModuleDFP", "adUnitId": "/standin/mhn/html", "templateId": "11746418"}"""), null)!!
        val banner = component.vlModuleFactory().createModule(JSONObject("""{"type": "VLModuleDFP", "adUnitId": "/standin/mhn/banner"}"""), null)!!
        // Three holders are made up front. holders[0] is bound before initialize, so at that point
        // it has no ad.
        val holders = (0..2).map { html.createViewHolder(LayoutInflater.from(list.context), list) as DFPViewHolder }
        html.bindViewHolder(holders[0], 0)
        runBlocking { html.initialize(); banner.initialize() }
        // Each check rebinds holders[0] until the headline reads "Markt", which shows that a later
        // bind picks up an ad that arrived after the first one.
        waitUntil { html.bindViewHolder(holders[0], 0); holders[0].textView.text.toString() == "Markt" }
        assertEquals(View.VISIBLE, holders[0].nativeAdView.visibility)

        // Once the banner view sits in holders[1], binding into holders[2] and idling moves it
        // there.
        waitUntil { banner.bindViewHolder(holders[1], 0); holders[1].nativeAdView.getChildAt(0) is AdManagerAdView }
        banner.bindViewHolder(holders[2], 0)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(holders[2].nativeAdView.getChildAt(0) is AdManagerAdView)
    }
}
