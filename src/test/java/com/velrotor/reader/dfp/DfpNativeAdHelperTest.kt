/*
 * A Robolectric test of DfpNativeAdHelper.createView, which returns a card view, asks for an ad
 * for one unit and custom targeting, and reports the outcome through an AdListener. The card stays
 * hidden until onLoaded, shows the ad's text and HTML, and reports a click both to the listener
 * and as a click request. A second request for a publication without an ad ends in onNoContent and
 * leaves its card hidden.
 */
package com.velrotor.reader.dfp

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.google.android.gms.ads.formats.NativeCustomTemplateAd
import com.velrotor.reader.BaseActivity
import com.velrotor.reader.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandIn
import standin.waitUntil

@RunWith(RobolectricTestRunner::class)
class DfpNativeAdHelperTest {
    @Test
    fun cardViewShowsOnLoadAndHidesWithoutContent() {
        StandIn.reset()
        val controller = Robolectric.buildActivity(BaseActivity::class.java)
        // The theme is set on the activity before setup() creates it, so the views it inflates use
        // AppTheme.
        controller.get().setTheme(R.style.AppTheme)
        val activity = controller.setup().get()
        val events = mutableListOf<String>()
        // Records each callback in order, so the test can check the sequence: loaded, clicked,
        // then none.
        val listener = object : DfpNativeAdHelper.AdListener {
            override fun onClicked() { events += "clicked" }
            override fun onLoaded(nativeCustomTemplateAd: NativeCustomTemplateAd?) { events += "loaded" }
            override fun onNoContent() { events += "none" }
        }
        val unit = activity.getString(R.string.dfp_kiosk_card_id)

        // convertTitleToIssue turns "mhn/1001" into the "mhn" value that the ad request carries.
        val card = DfpNativeAdHelper().createView(activity, unit, hashMapOf("nozmhn_publication" to convertTitleToIssue("mhn/1001")), listener)
        // Hidden straight after creation, because the ad arrives later.
        assertEquals(View.GONE, card.visibility)
        waitUntil { events.isNotEmpty() }
        assertEquals(listOf("loaded"), events)
        assertEquals(View.VISIBLE, card.visibility)
        assertEquals("Kiosk-Tipp", card.findViewById<TextView>(R.id.text).text.toString())
        assertTrue(shadowOf(card.findViewById<WebView>(R.id.web_view)).lastLoadData.data.contains("Beilagen im Kiosk"))
        val request = StandIn.params("/ads/ad")[0]
        assertEquals("mhn", request.getString("nozmhn_publication"))
        // The request carries npa with the value "1".
        assertEquals("1", request.getString("npa"))

        card.findViewById<View>(R.id.dfp_kiosk_view).performClick()
        assertEquals("clicked", events.last())
        // The click also goes out as a request, with asset "html".
        waitUntil { StandIn.received("/ads/click").length() == 1 }
        assertEquals("html", StandIn.params("/ads/click")[0].getString("asset"))

        // "abc/7" gives a publication with no ad, so this request ends in onNoContent.
        val empty = DfpNativeAdHelper().createView(activity, unit, hashMapOf("nozmhn_publication" to convertTitleToIssue("abc/7")), listener)
        // Three events in all: loaded and clicked from the first card, none from this one.
        waitUntil { events.size == 3 }
        assertEquals("none", events.last())
        assertEquals(View.GONE, empty.visibility)
    }
}
