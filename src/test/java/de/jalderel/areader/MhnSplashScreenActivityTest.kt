/*
 * Drives MhnSplashScreenActivity through Robolectric and checks what it starts next. It covers the
 * consent message, the onboarding on a first run, the main kiosk screen on later runs, the
 * notification prompt that holds everything back, a forced update that only leads to the store,
 * and the rate dialog. Buttons are found by walking the window's view tree and matching their
 * labels, and started intents are read from the activity's shadow. setUp clears the trackers and
 * marks the notification prompt as shown, so a test that needs the prompt must reset that flag
 * itself. Shared preferences written by one start stay in place for the next start in the same
 * test.
 */
package de.jalderel.areader

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.velrotor.reader.Application
import com.velrotor.reader.base.utils.VolatileResources
import com.velrotor.reader.base.preferences.AppPrefs
import com.velrotor.reader.base.tracking.TrackingUtilities
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MhnSplashScreenActivityTest {
    /**
     * This is a getter, so each use asks RuntimeEnvironment for the application of the test that
     * is running now.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The class name the splash should start once consent and onboarding are settled. It is
     * compared as a string with the component of the started intent.
     */
    private val mainScreen = "de.jalderel.areader.ui.MhnKioskActivity"

    @Before
    fun setUp() {
        TrackingUtilities.clear()
        AppPrefs.instance().android13runtimeNotificationPermissionShown = true
    }

    /**
     * Creates, starts and resumes a fresh splash activity. Preferences written by an earlier start
     * in the same test stay, which is how a second start sees the stored consent.
     */
    private fun start() = Robolectric.buildActivity(MhnSplashScreenActivity::class.java).setup()

    /**
     * Lists a view and all its descendants depth-first, each parent before its children. A view
     * that is not a ViewGroup gives a list holding only itself.
     */
    private fun View.all(): List<View> =
        if (this is ViewGroup) listOf(this) + (0 until childCount).flatMap { getChildAt(it).all() } else listOf(this)

    /**
     * Returns the first button anywhere in the window whose text equals label exactly, or null.
     * The consent message's buttons are reached this way by their label text.
     */
    private fun Activity.button(label: String) = window.decorView.all().filterIsInstance<Button>().firstOrNull { it.text == label }

    /**
     * Takes the most recently started intent off the shadow's list, so each call consumes one. The
     * next call sees the intent started before it, or null.
     */
    private fun Activity.started(): Intent? = shadowOf(this).nextStartedActivity

    /**
     * Runs everything queued on the main looper, such as a posted dialog, before the test looks at
     * it.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The private preferences file (mode 0) where the rate dialog keeps its launch count,
     * first-launch date and opt-out.
     */
    private fun rater() = app.getSharedPreferences("app_rater", 0)

    @Test
    fun consentMessageThenOnboardingOnceThenTheMainScreen() {
        // On a first start nothing is launched yet. The splash image shows with a drawable while
        // the consent message waits for an answer.
        val first = start().get()
        assertEquals(View.VISIBLE, first.findViewById<ImageView>(R.id.splash).visibility)
        assertNotNull(first.findViewById<ImageView>(R.id.splash).drawable)
        assertNull(first.started())

        // Accepting leads to the onboarding. Its class name comes from a string resource and its
        // link extra points at the local server's onboarding page, and the splash then finishes.
        first.button("Akzeptieren")!!.performClick()
        val onboarding = first.started()!!
        assertEquals(app.getString(R.string.onboarding_activity_class), onboarding.component!!.className)
        assertEquals("http://localhost:8765/onboarding/", onboarding.getStringExtra("com.velrotor.reader.link"))
        assertTrue(first.isFinishing)

        // The stored consent is ready at the next resume; the onboarding is not shown again.
        val second = start().get()
        assertNull(second.button("Akzeptieren"))
        assertEquals(mainScreen, second.started()!!.component!!.className)
        assertTrue(second.isFinishing)
    }

    @Test
    fun nothingGoesOnUntilTheNotificationPromptWasAnswered() {
        // Undoes the setUp flag so this start asks for POST_NOTIFICATIONS.
        AppPrefs.instance().android13runtimeNotificationPermissionShown = false
        val controller = start()
        val activity = controller.get()
        // The request shows up twice: once as the single permission recorded by the shadow and
        // once as the system's permission intent. That intent is consumed here, so later checks
        // only see what follows.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).lastRequestedPermission.requestedPermissions.single())
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", activity.started()!!.action)
        // While the prompt is open, answering consent starts nothing and keeps the splash alive.
        activity.button("Akzeptieren")!!.performClick()
        assertNull(activity.started())
        assertFalse(activity.isFinishing)

        // Replies with a denial under the request code the activity chose. A denial still counts
        // as answered and is stored in AppPrefs.
        activity.onRequestPermissionsResult(
            shadowOf(activity).lastRequestedPermission.requestCode,
            arrayOf(Manifest.permission.POST_NOTIFICATIONS), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertTrue(AppPrefs.instance().android13runtimeNotificationPermissionShown)
        // The splash moves on at its next resume, so a pause and a resume are needed before the
        // main screen is started.
        controller.pause().resume()
        assertNotNull(activity.started())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun forcedUpdateOffersOnlyTheStore() {
        // The prompt flag is reset here to show that a forced update skips the prompt: no
        // permission is requested at all.
        AppPrefs.instance().android13runtimeNotificationPermissionShown = false
        // Replaces the app-wide resource source so that force_update reads true. Because of the
        // short-circuit, every other boolean keeps its normal value.
        Application.vr = object : VolatileResources(app) {
            override fun getBoolean(id: Int) = id == R.bool.force_update || super.getBoolean(id)
        }
        val activity = start().get()
        assertEquals("Bitte aktualisieren Sie die App, um sie weiter zu nutzen.", activity.findViewById<TextView>(R.id.splash_status_text).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.splash_status_layout).visibility)
        assertNull(shadowOf(activity).lastRequestedPermission)

        // Consent can still be answered, but nothing is started and the splash stays open.
        activity.button("Akzeptieren")!!.performClick()
        assertNull(activity.started())
        assertFalse(activity.isFinishing)

        // Both the store button and a tap on the splash image open the app's store page through a
        // market: link.
        activity.findViewById<View>(R.id.splash_open_play_store_button).performClick()
        assertEquals("market://details?id=de.jalderel.areader", activity.started()!!.dataString)
        activity.findViewById<View>(R.id.splash).performClick()
        assertEquals("market://details?id=de.jalderel.areader", activity.started()!!.dataString)
    }

    @Test
    fun rateDialogWhenLaunchesAndDaysAreReached() {
        // Marks the onboarding as shown, so the first accepted start goes straight to the main
        // screen.
        app.getSharedPreferences("onboarding_screen", 0).edit().putBoolean("onboarding_screen_shown", true).commit()
        // One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
        val day = 24L * 60 * 60 * 1000
        val first = start().get()
        first.button("Akzeptieren")!!.performClick()
        assertEquals(mainScreen, first.started()!!.component!!.className)
        // The accepted start counted itself as launch 1 and stored its time as the first launch.
        assertEquals(1L, rater().getLong("launch_count", 0))
        // the app's clock (Robolectric's), from the first launch stored just now
        val now = rater().getLong("date_first_launch", 0)

        // one launch short, one day short: no dialog (5 launches and 7 days are needed)
        for ((launches, days) in listOf(3L to 8L, 4L to 6L)) {
            // Each start adds one launch. A stored 3 becomes 4 launches, under the 5 needed, with
            // 8 days. A stored 4 becomes 5 launches, but 6 days is under the 7 needed.
            rater().edit().putLong("launch_count", launches).putLong("date_first_launch", now - days * day).commit()
            val activity = start().get()
            idle()
            assertEquals(mainScreen, activity.started()!!.component!!.className)
        }

        for (button in listOf(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE)) {
            // A stored 4 plus this start gives 5 launches, and 8 days is at least 7, so the dialog
            // shows. clear() also drops the opt-out left by the previous button.
            rater().edit().clear().putLong("launch_count", 4).putLong("date_first_launch", now - 8 * day).commit()
            val activity = start().get()
            idle()
            val shown = ShadowDialog.getLatestDialog() as AlertDialog
            // The main screen is not started while the dialog waits for an answer.
            assertNull(activity.started())
            assertEquals("Bewerte", shown.getButton(DialogInterface.BUTTON_POSITIVE).text.toString())
            shown.getButton(button).performClick()
            idle()
            // the store page, started last, is on top of the main screen
            if (button == DialogInterface.BUTTON_POSITIVE) assertEquals("market://details?id=de.jalderel.areader", activity.started()!!.dataString)
            assertEquals(mainScreen, activity.started()!!.component!!.className)
            // The positive and negative buttons set do_not_show_again and remove both counters.
            // The neutral button sets no opt-out and keeps the counters.
            val optedOut = button != DialogInterface.BUTTON_NEUTRAL
            assertEquals(optedOut, rater().getBoolean("do_not_show_again", false))
            assertEquals(!optedOut, rater().contains("launch_count"))
            assertEquals(!optedOut, rater().contains("date_first_launch"))
        }
    }
}
