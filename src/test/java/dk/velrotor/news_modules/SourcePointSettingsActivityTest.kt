/*
 * Checks the privacy settings screen. After setup it shows the privacy manager titled
 * "Datenschutz-Einstellungen" and stays open. Accepting enables tracking and finishes the
 * activity, and without a network the activity finishes on its own during setup.
 */
package dk.velrotor.news_modules

import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.velrotor.reader.base.preferences.AppPrefs
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SourcePointSettingsActivityTest {
    /**
     * Returns this view and all its descendants in pre-order, view groups included.
     */
    private fun View.all(): List<View> =
        if (this is ViewGroup) listOf(this) + (0 until childCount).flatMap { getChildAt(it).all() } else listOf(this)

    @Test
    fun thePrivacyManagerOpensOnResumeAndTheScreenClosesWithTheChoice() {
        val controller = Robolectric.buildActivity(SourcePointSettingsActivity::class.java).setup()
        val activity = controller.get()
        val views = activity.window.decorView.all()
        assertTrue(views.filterIsInstance<TextView>().any { it.text == "Datenschutz-Einstellungen" })
        assertFalse(activity.isFinishing)

        // first throws if no "Akzeptieren" button exists.
        views.filterIsInstance<Button>().first { it.text == "Akzeptieren" }.performClick()
        assertTrue(AppPrefs.instance().trackingEnabled)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun anErrorClosesTheScreen() {
        val app = RuntimeEnvironment.getApplication()
        // With no active network the activity finishes before the test reads it.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val activity = Robolectric.buildActivity(SourcePointSettingsActivity::class.java).setup().get()
        assertTrue(activity.isFinishing)
    }
}
