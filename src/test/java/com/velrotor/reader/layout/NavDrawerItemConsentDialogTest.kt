/*
 * Tests the consent dialog that the main screen's drawer opens. answerFromDrawer taps the drawer
 * entry twice, finds the GDPR3ConsentDialog by tag, lets a test inspect its checkboxes, presses a
 * button and waits until the activity finishes, checking that fromNavdrawer is set while the
 * dialog is open and cleared after the answer. The two tests then read what the answer left in
 * AppPrefs and ConsentPreferences: accepting all turns tracking on, stores the dialog's text,
 * groups, links and date, and starts the main screen again exactly once, while the negative button
 * leaves only the necessary group and turns tracking off.
 */
package com.velrotor.reader.layout

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import com.velrotor.reader.base.preferences.AppPrefs
import com.velrotor.reader.base.preferences.ConsentPreferences
import com.velrotor.reader.base.utils.AppConfig
import com.velrotor.reader.ui.tracking.consent.GDPR3ConsentDialog
import de.jalderel.areader.R
import de.jalderel.areader.ui.MhnKioskActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
class NavDrawerItemConsentDialogTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = StandIn.reset()

    /** Opens the consent dialog from the main screen's drawer and answers it with the button. */
    private fun answerFromDrawer(button: Int, check: (List<CheckBox>) -> Unit = {}) {
        // setup() creates the main screen, which may show its own start-up dialogs.
        val activity = Robolectric.buildActivity(MhnKioskActivity::class.java).setup().get()
        // Runs the tasks posted on the main looper so the screen has settled before the drawer is
        // used.
        shadowOf(Looper.getMainLooper()).idle()
        // Drops starts from launching, so the restart checked later is the only one left.
        shadowOf(app).clearNextStartedActivities()
        // a second tap while the dialog is open
        repeat(2) {
            // Each tap is followed by idling the looper, so the second tap arrives while the
            // dialog is already showing.
            activity.findViewById<View>(R.id.drawer_consent).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(ConsentPreferences.instance().fromNavdrawer)
        // The cast fails if the fragment under this tag is missing or of another type.
        val dialog = (activity.supportFragmentManager.findFragmentByTag("GDPR3ConsentDialog") as GDPR3ConsentDialog)
            .dialog as AlertDialog
        // The check callback gets every checkbox of the dialog in view-tree order.
        check(checkBoxes(dialog.window!!.decorView))
        dialog.getButton(button).performClick()
        waitUntil { activity.isFinishing }
        assertFalse(ConsentPreferences.instance().fromNavdrawer)
    }

    /**
     * Depth-first walk that keeps child order, which is why the labels can be compared as an
     * ordered list.
     */
    private fun checkBoxes(view: View): List<CheckBox> = when (view) {
        is CheckBox -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { checkBoxes(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun acceptingAllStoresTheConsentTurnsTrackingOnAndRestartsTheMainScreen() {
        answerFromDrawer(DialogInterface.BUTTON_POSITIVE) { boxes ->
            assertEquals(listOf("Notwendig", "Statistik", "Werbung"), boxes.map { it.text.toString() })
            assertFalse(boxes[0].isEnabled)
            assertTrue(boxes[0].isChecked)
        }
        val consent = ConsentPreferences.instance()
        assertTrue(AppPrefs.instance().trackingEnabled)
        assertTrue(AppPrefs.instance().haveSeenGDPRDialog)
        assertTrue(consent.isConsentGroupChecked("targeting"))
        // The stored text starts with the main text followed by the headline and ends with the
        // targeting group's description.
        assertTrue(consent.consentDialogText.startsWith(app.getString(R.string.consent_main_text) + app.getString(R.string.consent_headline)))
        assertTrue(consent.consentDialogText.endsWith(app.getString(R.string.consent_group_targeting_description)))
        assertEquals(3, JSONArray(consent.consentGroupData).length())
        // The links are stored exactly as the app config's consent_links array.
        assertEquals(AppConfig.getConfig().settings.getJSONArray("consent_links").toString(), consent.consentLinkData)
        // The date shown is today's date in dd/MM/yyyy.
        assertEquals(SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Date()), consent.consentDateShown)
        assertEquals(MhnKioskActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // Waits so that a second restart, if one were posted, would be started before the next
        // check.
        Thread.sleep(300) // time for a second handler, were there one
        // After the double tap only one restart was queued.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun onlyTheNecessaryLeavesTrackingOff() {
        // Tracking is switched on first, so the test shows that the negative answer turns it off.
        AppPrefs.instance().trackingEnabled = true
        answerFromDrawer(DialogInterface.BUTTON_NEGATIVE)
        assertFalse(AppPrefs.instance().trackingEnabled)
        assertFalse(ConsentPreferences.instance().isConsentGroupChecked("tracking"))
        assertTrue(ConsentPreferences.instance().isConsentGroupChecked("necessary"))
        assertTrue(AppPrefs.instance().haveSeenGDPRDialog)
    }
}
