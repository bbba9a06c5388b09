package com.velrotor.reader.base.modules.factory

import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.model.json.configuration.TabbarItemConfiguration
import com.velrotor.reader.base.modules.TabbarItem
import com.velrotor.reader.base.modules.types.DefaultTabBarUtil
import javax.inject.Provider

/**
 * Makes the tab of each tab type that was inserted; missing titles and icons get the type's
 * defaults.
 */
class TabBarItemFactory(private val appResources: AppResources) {
    private val providers = mutableMapOf<String, Provider<TabbarItem>>()

    /**
     * A later insert for the same type replaces the earlier provider.
     */
    fun insertTabBarItem(type: String, provider: Provider<TabbarItem>) {
        providers[type] = provider
    }

    /** @return the tab, or null for a type nothing was inserted for */
    fun createTabBarItem(configuration: TabbarItemConfiguration): TabbarItem? {
        // The provider is asked for the item on each call. The item gets the checked
        // configuration, with the type's default title and icon filled in.
        val item = providers[configuration.type]?.get() ?: return null
        item.configuration = DefaultTabBarUtil(appResources, configuration).checkTabBar()
        return item
    }
}
