/*
 * Covers MhnWebActivity. openWebActivity builds the intent. The started screen loads the URL with
 * the [PLATFORM] placeholder replaced by android, and sets the title and home-as-up. Its
 * WebViewClient then puts the stored C1 tracking id into pages as authId, except on the onboarding
 * URL. A second test sends the kiosk deep link and expects the kiosk activity to be started with
 * flags that bring it back.
 */
package de.jalderel.areader.ui

import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import com.velrotor.reader.utilities.C1Preferences
import de.jalderel.areader.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MhnWebActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun theWebScreenShowsItsPageAndHandsPagesTheC1TrackingIdAsAuthId() {
        val opener = Robolectric.buildActivity(MhnKioskActivity::class.java).setup().get()
        // Clears the launches recorded while building the opener, so the next started activity is
        // the one openWebActivity asked for.
        shadowOf(app).clearNextStartedActivities()
        MhnWebActivity.openWebActivity(opener, "http://localhost:8765/pages/infowelt?platform=[PLATFORM]", "", "Infowelt", true, false)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(MhnWebActivity::class.java.name, intent.component!!.className)

        // The recorded intent is fed into a freshly built activity, since Robolectric only records
        // it.
        val activity = Robolectric.buildActivity(MhnWebActivity::class.java, intent).setup().get()
        val webView = activity.findViewById<WebView>(R.id.web_activity_webview)
        assertEquals("http://localhost:8765/pages/infowelt?platform=android", shadowOf(webView).lastLoadedUrl)
        assertEquals("Infowelt", activity.title)
        assertTrue(activity.supportActionBar!!.displayOptions and androidx.appcompat.app.ActionBar.DISPLAY_HOME_AS_UP != 0)

        // Set before onPageStarted is called by hand, so the evaluated script can carry the id.
        C1Preferences.instance().c1TrackingId = "trk-42"
        val client = shadowOf(webView).webViewClient
        // The onboarding URL gets no script, while another page on the same host does.
        client.onPageStarted(webView, app.getString(R.string.onboarding_url), null)
        assertNull(shadowOf(webView).lastEvaluatedJavascript)
        client.onPageStarted(webView, "http://localhost:8765/pages/infowelt", null)
        assertTrue(shadowOf(webView).lastEvaluatedJavascript, shadowOf(webView).lastEvaluatedJavascript.contains("authId=trk-42"))
    }

    @Test
    fun theKioskDeepLinkBringsTheKioskBack() {
        Robolectric.buildActivity(MhnWebActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("areader://kiosk_environment"))).setup()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(MhnKioskActivity::class.java.name, intent.component!!.className)
        // Exactly these two flags, compared as a whole value.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.flags)
    }
}
