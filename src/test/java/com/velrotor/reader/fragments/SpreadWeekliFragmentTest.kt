/*
 * Tests how the Weekli spread chooses between its web widget and a fallback text. A catalog whose
 * third spread is of type TYPE_WEEKLI is saved first, then weekliSpread opens it through
 * SpreadActivity.startSpreadOnPage, turns to that spread and returns the web view and the
 * fallback. The test calls weekliSpread three times, each time with new activities: with no stored
 * Weekli values, with values in the "weekli" shared preferences, and with those values but no
 * network. Only the middle case shows the widget.
 */
package com.velrotor.reader.fragments

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.webkit.WebView
import androidx.viewpager2.widget.ViewPager2
import com.velrotor.reader.BaseActivity
import com.velrotor.reader.R
import com.velrotor.reader.SpreadActivity
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.model.Catalog
import com.velrotor.reader.base.model.ProvisionalItem
import com.velrotor.reader.base.model.Spread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.waitUntil

@RunWith(RobolectricTestRunner::class)
class SpreadWeekliFragmentTest {
    private val context get() = RuntimeEnvironment.getApplication()

    /** Opens the stored issue and turns to its Weekli spread; returns the spread's web view and fallback text. */
    private fun weekliSpread(): Pair<View, View> {
        // Group, id and customer match the catalog saved in the test, so the open finds it stored.
        val item = ProvisionalItem("mhn", 4731, "9482", "Sonntagszeitung", "2026-12-13")
        val kiosk = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        SpreadActivity.startSpreadOnPage(kiosk, null, item, 3, SpreadActivity.REQUEST_CODE)
        // nextStartedActivity consumes the intent that startSpreadOnPage started, and
        // SpreadActivity is built from it.
        val spreads = Robolectric.buildActivity(SpreadActivity::class.java, shadowOf(kiosk).nextStartedActivity).setup().get()
        // Position 2 is the TYPE_WEEKLI entry in the spread list the test saves.
        spreads.findViewById<ViewPager2>(R.id.spread_pager).currentItem = 2
        // Fragments are created later, so this waits until the Weekli fragment has a view.
        waitUntil { spreads.supportFragmentManager.fragments.any { it is SpreadWeekliFragment && it.view != null } }
        val view = spreads.supportFragmentManager.fragments.filterIsInstance<SpreadWeekliFragment>().single().requireView()
        return view.findViewById<View>(R.id.spread_weekli_webview) to view.findViewById(R.id.wv_webview_module_fallback_tv)
    }

    @Test
    fun weekliSpreadShowsTheWidgetWithStoredValuesAndNetworkElseTheFallbackText() {
        // The catalog's files live under the app's files directory, in catalogs/<group>/<id>.
        val folder = context.filesDir.resolve("catalogs/mhn/4731")
        DatabaseHelper.getDatabaseHelper().saveCatalog(
            Catalog(
                "mhn", 4731, "9482", "Sonntagszeitung", "2026-12-13", 4, "Sonntagszeitung 2026-12-13",
                listOf(Spread(pages = listOf(1)), Spread(pages = listOf(2, 3)), Spread(Spread.TYPE_WEEKLI), Spread(pages = listOf(4))),
                folder,
            ),
        )
        val weekli = context.getSharedPreferences("weekli", Context.MODE_PRIVATE)

        val (bare, bareFallback) = weekliSpread()
        assertEquals(View.GONE, bare.visibility)
        assertEquals(View.VISIBLE, bareFallback.visibility)
        // With no stored values no URL is ever loaded, not even an empty one.
        assertNull(shadowOf(bare as WebView).lastLoadedUrl)

        // commit writes at once, so the next open reads these values.
        weekli.edit().putString("region", "osnabrueck").putString("attrFromQueryString", "key=k1&config=spread")
            .putString("attrFromQuerySlotString", "s-7").commit()
        val (widget, widgetFallback) = weekliSpread()
        assertEquals(View.VISIBLE, widget.visibility)
        assertEquals(View.GONE, widgetFallback.visibility)
        // The URL is built from region, then slot from attrFromQuerySlotString, then the whole
        // attrFromQueryString appended unchanged.
        assertEquals(
            "http://localhost:8765/weekli/widget?region=osnabrueck&slot=s-7&key=k1&config=spread",
            shadowOf(widget as WebView).lastLoadedUrl,
        )

        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The stored values stay in place; only the network is removed, and that alone brings the
        // fallback back.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val (offline, offlineFallback) = weekliSpread()
        assertEquals(View.GONE, offline.visibility)
        assertEquals(View.VISIBLE, offlineFallback.visibility)
    }
}
