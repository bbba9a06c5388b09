/*
 * Checks the main screen's bottom tabs and its side drawer. The tab test reads titles and icons
 * from the BottomNavigationView menu, switches tabs by title with gotoNamedTab, and checks which
 * fragment lands in universe_content once the main looper idles. The drawer test reads the label
 * of each drawer item and follows the activities started from the privacy and weekli items.
 */
package de.jalderel.areader.ui

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.velrotor.reader.base.modules.types.ModulesFragment
import com.velrotor.reader.layout.NavDrawerItemLayout
import com.velrotor.reader.layout.NavDrawerItemSourcepointSettings
import de.jalderel.areader.R
import de.jalderel.areader.weekli.WKioskActivity
import dk.velrotor.news_modules.SourcePointSettingsActivity
import jalvabex.AboMenuFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandIn

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    /**
     * Read from the application shadow, so intents started by drawer clicks and by the standalone
     * settings item are collected in one queue. Each nextStartedActivity call takes one intent off
     * that queue.
     */
    private val started get() = shadowOf(RuntimeEnvironment.getApplication())

    @Before
    fun setUp() = StandIn.reset()

    private fun mainScreen(): MhnKioskActivity =
        Robolectric.buildActivity(MhnKioskActivity::class.java).setup().get().also { shadowOf(Looper.getMainLooper()).idle() }

    private fun MhnKioskActivity.shownTab() = supportFragmentManager.findFragmentById(R.id.universe_content)

    @Test
    fun tabsComeFromTheConfigAndANamedTabIsSelectedByItsTitle() {
        val activity = mainScreen()
        val menu = activity.findViewById<BottomNavigationView>(R.id.universe_tabs).menu
        val titles = (0 until menu.size()).map { menu.getItem(it).title.toString() }
        // containsAll instead of equality, so extra configured tabs do not fail the check. The
        // titles go into the failure message.
        assertTrue(titles.toString(), titles.containsAll(listOf("Start", "Abo")))
        assertTrue((0 until menu.size()).all { menu.getItem(it).icon != null })

        activity.gotoNamedTab("Abo")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.shownTab() is AboMenuFragment)
        activity.gotoNamedTab("Start")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.shownTab() is ModulesFragment)
        // An unknown title leaves the current tab in place, here the ModulesFragment opened just
        // before.
        activity.gotoNamedTab("Gibt es nicht")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.shownTab() is ModulesFragment)
    }

    @Test
    fun drawerHoldsTheAppsItemsAndThePrivacyItemsOpenThePrivacySettings() {
        val activity = mainScreen()
        val items = listOf(R.id.drawer_der_tag, R.id.drawer_weekli, R.id.drawer_privacy, R.id.drawer_consent)
            .map { activity.findViewById<NavDrawerItemLayout>(it) }
        assertEquals(
            listOf("Der Tag", "Prospekte", "Datenschutz-Einstellungen", "Einwilligungen"),
            items.map { (it.getChildAt(it.childCount - 1) as TextView).text.toString() },
        )

        activity.findViewById<View>(R.id.drawer_privacy).performClick()
        assertEquals(SourcePointSettingsActivity::class.java.name, started.nextStartedActivity.component!!.className)

        // A NavDrawerItemSourcepointSettings built outside the layout opens the same settings
        // activity as the drawer_privacy item.
        val sdkItem = NavDrawerItemSourcepointSettings(activity, Robolectric.buildAttributeSet().build())
        sdkItem.handleNavDrawerClick(activity)
        assertEquals(SourcePointSettingsActivity::class.java.name, started.nextStartedActivity.component!!.className)

        activity.findViewById<View>(R.id.drawer_weekli).performClick()
        assertEquals(WKioskActivity::class.java.name, started.nextStartedActivity.component!!.className)
    }
}
