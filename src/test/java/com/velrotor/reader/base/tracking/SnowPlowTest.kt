/*
 * One long test that follows the SnowPlow tracker from its creation to the JSON it sends. The user
 * is validated before and after the tracker exists, then three tracking calls each send one
 * collector request, in the same order as the calls. events() decodes every request in arrival
 * order, and event() and entities() unpack the nested JSON strings inside an event. After logout
 * and TrackingUtilities.clear, a further publication event no longer carries a user id.
 */
package com.velrotor.reader.base.tracking

import android.app.Activity
import com.velrotor.reader.base.di.CoreComponentWrapper
import com.velrotor.reader.base.model.Article
import com.velrotor.reader.base.model.Catalog
import com.velrotor.reader.base.preferences.AppPrefs
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.StandIn
import standin.waitUntil
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class SnowPlowTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * authManager comes from the core component of the current application on each access.
     */
    private val manager get() = CoreComponentWrapper.getCoreComponent(app).authManager()

    /**
     * Each collector request body is JSON whose data array holds the event as its first element;
     * the list keeps arrival order.
     */
    private fun events(): List<JSONObject> {
        val received = StandIn.received("/snowplow/collector")
        return (0 until received.length()).map {
            JSONObject(received.getJSONObject(it).getString("body")).getJSONArray("data").getJSONObject(0)
        }
    }

    /**
     * ue_pr is itself a JSON string and has to be parsed a second time.
     */
    private fun JSONObject.event() = JSONObject(getString("ue_pr")).getJSONObject("data")

    /**
     * co is parsed the same way; in the events below its data array has the user entity at 0 and
     * the e-paper entity at 1.
     */
    private fun JSONObject.entities(): JSONArray = JSONObject(getString("co")).getJSONArray("data")

    @Test
    fun configCreatesTheTrackerWhichSendsPublicationPageAndAppSwitchEvents() {
        // This class has no @Before, so the reset is done here.
        StandIn.reset()
        // the tracker is made once per process: forget one an earlier test made
        SnowPlowTrackingUtilities::class.java.getDeclaredField("tracker").apply { isAccessible = true }.set(null, null)
        // Tracking is switched on before setupTrackers runs.
        AppPrefs.instance().trackingEnabled = true
        TrackingUtilities.setupTrackers(app)
        // a log-in before the config has come
        runBlocking { manager.validateUser("leser@example.org", "geheim", null, null, null) }
        SnowPlowTrackingUtilities.setupSnowPlowTracker(app, "areader")
        waitUntil { runCatching { SnowPlowTrackingUtilities.tracker }.isSuccess }
        // the standard log-in tells the trackers: the Piano uid of the account becomes the event's uid
        runBlocking { manager.validateUser("leser@example.org", "geheim", null, null, null) }

        // The catalog's id 4711 is what appears in the publication screen name below.
        val catalog = Catalog("mhn", 4711, "1001", "Neue OZ", "2026-12-12", 24, "Neue OZ 12.12.")
        // Page 3 and the category text give the name publication/4711/3/lokales; the e-paper
        // entity keeps "Lokales" as its category and, with the true flag, layout double.
        SnowPlowTrackingUtilities.trackPublication(null, catalog, "SpreadPublicationView", true, UUID.randomUUID(), 3, "Lokales from Stadt")
        // The article id "a-9/2" is sent as epaper_articleId "a-9", the part before the slash.
        val article = Article("mhn", "Titel", "ext-1", "a-9/2", "<p>Hi</p>", 5, "Sport")
        SnowPlowTrackingUtilities.trackPageViews(article, catalog, false)
        SnowPlowTrackingUtilities.trackAppSwitch(null)
        // Waits for exactly three requests so that the destructuring on the next line gets
        // publication, page view and app switch.
        waitUntil { StandIn.received("/snowplow/collector").length() == 3 }

        val (publication, pageView, appSwitch) = events()
        // The uid comes from the account that validateUser logged in once the tracker existed.
        assertEquals("u-1001", publication.getString("uid"))
        assertEquals("publication/4711/3/lokales", publication.event().getJSONObject("data").getString("name"))
        val user = publication.entities().getJSONObject(0).getJSONObject("data")
        assertEquals(JSONArray(listOf("bundle_epaper", "bundle_plus")).toString(), user.getJSONArray("bundle_list").toString())
        val epaper = publication.entities().getJSONObject(1).getJSONObject("data")
        assertEquals(1001, epaper.getInt("epaper_customerId"))
        assertEquals("Lokales", epaper.getString("epaper_pageCategory"))
        assertEquals("double", epaper.getString("epaper_layout"))
        assertEquals("u-1001", epaper.getString("epaper_userId"))

        val pageData = pageView.event().getJSONObject("data")
        assertEquals("a-9", pageData.getString("epaper_articleId"))
        assertEquals(4, pageData.getInt("epaper_articleLength"))
        assertEquals("Sport", pageView.entities().getJSONObject(1).getJSONObject("data").getString("epaper_pageCategory"))

        assertEquals("App switch", appSwitch.event().getJSONObject("data").getString("name"))
        // The app switch event carries one entity only, not the user and e-paper pair.
        assertEquals(1, appSwitch.entities().length())

        manager.logout(Robolectric.buildActivity(Activity::class.java).get())
        // Logout followed by clear means the next event has no user data to attach.
        TrackingUtilities.clear()
        SnowPlowTrackingUtilities.trackPublication(null, catalog, "SpreadPublicationView", true, UUID.randomUUID(), 3, "Lokales from Stadt")
        waitUntil { StandIn.received("/snowplow/collector").length() == 4 }
        // The fourth event's e-paper entity has no epaper_userId field at all.
        assertFalse(events()[3].entities().getJSONObject(1).getJSONObject("data").has("epaper_userId"))
    }
}
