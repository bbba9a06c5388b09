package com.velrotor.reader.base.modules

import androidx.fragment.app.Fragment
import com.velrotor.reader.base.model.json.configuration.TabbarItemConfiguration

/**
 * A tab of the main screen, of one tab type: made from its configuration, it makes the tab's
 * screen.
 */
abstract class TabbarItem {
    /**
     * TabBarItemFactory sets this before handing out the tab; reading it earlier throws.
     */
    lateinit var configuration: TabbarItemConfiguration

    abstract fun createFragment(): Fragment
}
