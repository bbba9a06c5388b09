/*
 * Checks that the kiosk activity's web view loads the weekli kiosk page for the selected region:
 * region index 2 gives "emsland", index 0 gives "osnabrueck", and both use the same query suffix.
 */
package de.jalderel.areader.weekli

import android.webkit.WebView
import com.velrotor.reader.base.utils.UserConfig
import de.jalderel.areader.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WKioskActivityTest {
    /**
     * Builds and sets up a fresh activity on each call, so the region stored just before the call
     * is the one it reads, and returns the URL its web view last loaded.
     */
    private fun loadedKiosk(): String {
        val activity = Robolectric.buildActivity(WKioskActivity::class.java).setup().get()
        return shadowOf(activity.findViewById<WebView>(R.id.wvKiosk)).lastLoadedUrl
    }

    @Test
    fun theKioskShowsTheSelectedRegionElseTheKiosksFirstTitle() {
        // Only the region parameter differs between the two expected URLs; this suffix must match
        // exactly in both.
        val query = "&slot=kiosk-slot&key=standin-key&config=kiosk&targetBlank=true&showTitle=true&providerLogo=true&providerLogoPosition=999"
        UserConfig.setSelectedRegion("mhn", 2)
        assertEquals("http://localhost:8765/weekli/kiosk?region=emsland$query", loadedKiosk())
        UserConfig.setSelectedRegion("mhn", 0)
        assertEquals("http://localhost:8765/weekli/kiosk?region=osnabrueck$query", loadedKiosk())
    }
}
