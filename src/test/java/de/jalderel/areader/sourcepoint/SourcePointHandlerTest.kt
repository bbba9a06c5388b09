/*
 * Runs the splash screen's consent message through SourcePointHandler and checks what each answer
 * does to tracking. It looks at AppPrefs.trackingEnabled, the tracker list in TrackingUtilities,
 * and whether Snowplow requests its config. CountingActivity receives the handler's callbacks
 * directly, so a test can count them. setUp resets StandIn, the trackers and Snowplow's static
 * tracker, and marks the notification prompt as shown so the splash goes straight to consent. The
 * stored answer lives in the sourcepoint_standin preferences, which forgetConsent clears so the
 * message appears again.
 */
package de.jalderel.areader.sourcepoint

import android.app.Activity
import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.velrotor.reader.base.preferences.AppPrefs
import com.velrotor.reader.base.tracking.SnowPlowTrackingUtilities
import com.velrotor.reader.base.tracking.TrackingUtilities
import de.jalderel.areader.MhnSplashScreenActivity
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
import standin.StandIn
import standin.waitUntil

/** An activity that counts what the handler tells it. */
class CountingActivity : Activity(), SourcePointHandler.SpCallbackHandler {
    /**
     * Each counter goes up by one per callback. A test reads them right after loadSpMessage
     * returns.
     */
    var ready = 0
    var errors = 0
    override fun onSpConsentReady() { ready++ }
    override fun onSpError() { errors++ }
}

@RunWith(RobolectricTestRunner::class)
class SourcePointHandlerTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        StandIn.reset()
        TrackingUtilities.clear()
        // Snowplow is set up once per process: forget the tracker an earlier test made.
        SnowPlowTrackingUtilities::class.java.getDeclaredField("tracker").apply { isAccessible = true }.set(null, null)
        AppPrefs.instance().android13runtimeNotificationPermissionShown = true
    }

    private fun View.all(): List<View> =
        if (this is ViewGroup) listOf(this) + (0 until childCount).flatMap { getChildAt(it).all() } else listOf(this)

    /** Starts the splash and answers its consent message; a stored answer needs none. */
    private fun splash(answer: String? = null) {
        // Builds and resumes a splash. When answer is given, it clicks the first button with that
        // label, and first throws if no such button exists.
        val activity = Robolectric.buildActivity(MhnSplashScreenActivity::class.java).setup().get()
        if (answer != null) {
            activity.window.decorView.all().filterIsInstance<Button>().first { it.text == answer }.performClick()
        }
    }

    private fun forgetConsent() = app.getSharedPreferences("sourcepoint_standin", 0).edit().clear().commit()

    /**
     * Counts the Snowplow config requests StandIn has received since the last reset.
     */
    private fun snowplowConfigRequests() = StandIn.received("/snowplow/config").length()

    @Test
    fun theFirebaseGrantSetsTrackingAndTheTrackersAreRebuiltOnlyOnAChange() {
        val prefs = AppPrefs.instance()
        // Declining leaves tracking off, no trackers and no Snowplow config request.
        splash("Ablehnen")
        assertFalse(prefs.trackingEnabled)
        assertTrue(TrackingUtilities.getTrackers().isEmpty())
        assertEquals(0, snowplowConfigRequests())

        forgetConsent()
        // After the stored answer is forgotten, accepting turns tracking on with exactly the
        // Snowplow tracker, which then requests its config in the background.
        splash("Akzeptieren")
        assertTrue(prefs.trackingEnabled)
        assertEquals(listOf(SnowPlowTrackingUtilities), TrackingUtilities.getTrackers())
        waitUntil { snowplowConfigRequests() > 0 }

        // The same answer again (stored): the trackers are left as they are.
        TrackingUtilities.clear()
        splash()
        assertTrue(TrackingUtilities.getTrackers().isEmpty())

        // The trackers are set up again by hand, so the following decline has something to remove.
        TrackingUtilities.setupTrackers(app)
        forgetConsent()
        splash("Ablehnen")
        assertFalse(prefs.trackingEnabled)
        assertTrue(TrackingUtilities.getTrackers().isEmpty())
    }

    @Test
    fun anErrorTellsTheActivity() {
        // With no active network, loadSpMessage reports an error before it returns: errors is 1
        // right after the call and ready stays 0.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val activity = Robolectric.buildActivity(CountingActivity::class.java).setup().get()
        SourcePointHandler(activity).loadSpMessage()
        assertEquals(1, activity.errors)
        assertEquals(0, activity.ready)
    }
}
