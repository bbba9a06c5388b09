/*
 * Robolectric checks of two small view helpers: LocalFonts.obtain, which sets a font looked up by
 * name on a TextView, and DefaultTabBarUtil.checkTabBar, which completes a
 * TabbarItemConfiguration's title and icon from the app resources for known tab ids.
 */
package com.velrotor.reader.base

import android.graphics.Typeface
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.velrotor.reader.base.model.json.configuration.TabbarItemConfiguration
import com.velrotor.reader.base.modules.types.DefaultTabBarUtil
import com.velrotor.reader.base.view.fonts.LocalFonts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BaseViewsTest {
    /**
     * A getter, so every use reads the current application.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    @Test
    fun localFontsSetsANamedFontAndKeepsTheTypefaceOnAnUnknownName() {
        val title = TextView(context)
        // A known typeface is set first, so any change made by obtain can be seen.
        title.typeface = Typeface.MONOSPACE
        LocalFonts().obtain(context, "no_such_font", title)
        // assertSame shows that an unknown font name leaves the typeface object as it was.
        assertSame(Typeface.MONOSPACE, title.typeface)
        LocalFonts().obtain(context, "module_title_font", title)
        assertNotNull(title.typeface)
        assertNotSame(Typeface.MONOSPACE, title.typeface)
    }

    @Test
    fun defaultTabBarUtilFillsOnlyMissingTitleAndIcon() {
        val resources = ContextHolder.getInstance().appResources
        // Only the id is given, so both title and icon come from the defaults for that id.
        val kiosk = DefaultTabBarUtil(resources, TabbarItemConfiguration("kiosk")).checkTabBar()
        assertEquals("Kiosk", kiosk.tabbarTitle)
        assertEquals("ic_tab_kiosk", kiosk.tabbarIcon)

        // A title given in the configuration is kept; only the missing icon is filled in.
        val titled = DefaultTabBarUtil(resources, TabbarItemConfiguration("live_feed", "Ticker")).checkTabBar()
        assertEquals("Ticker", titled.tabbarTitle)
        assertEquals("ic_tab_live_feed", titled.tabbarIcon)

        // An id that has no defaults leaves both values null.
        val unknown = DefaultTabBarUtil(resources, TabbarItemConfiguration("abo_menu")).checkTabBar()
        assertNull(unknown.tabbarTitle)
        assertNull(unknown.tabbarIcon)
    }
}
