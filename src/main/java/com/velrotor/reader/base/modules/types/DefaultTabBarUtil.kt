package com.velrotor.reader.base.modules.types

import android.util.Log
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.R
import com.velrotor.reader.base.model.json.configuration.TabbarItemConfiguration

/**
 * Fills in missing title and icon defaults on the given configuration in place, so the caller's
 * object is changed as well as returned.
 */
class DefaultTabBarUtil(
    val appResources: AppResources,
    val tabbarItemConfiguration: TabbarItemConfiguration
){

    private val TAG: String = "DefaultTabBarUtil"

    /**
     * This method will get the corresponding default values for every tabBar type based
     * on the fundamental fields of a TabbarItem :
     * Type of TabBarItem
     * Title
     * Icon
     */
    fun checkTabBar() : TabbarItemConfiguration{
        // Matching is exact and case-sensitive; any unlisted type, or a null type, returns the
        // configuration unchanged with no defaults applied.
        return when(tabbarItemConfiguration.type) {
            "my_downloads" -> checkTabBar(
                R.string.my_downloads_default_title,
                R.string.my_downloads_default_icon
            )
            "youtube" -> checkTabBar(R.string.youtube_default_title, R.string.youtube_default_icon)
            "helpview" -> checkTabBar(
                R.string.helpview_default_title,
                R.string.helpview_default_icon
            )
            "demo" -> checkTabBar(R.string.demo_default_title, R.string.demo_default_icon)
            "debug" -> checkTabBar(R.string.debug_default_title, R.string.debug_default_icon)
            "kiosk" -> checkTabBar(R.string.kiosk_default_title, R.string.kiosk_default_icon)
            "infoview" -> checkTabBar(
                R.string.infoview_default_title,
                R.string.infoview_default_icon
            )
            "podcasts" -> checkTabBar(
                R.string.podcast_default_title,
                R.string.podcasts_default_icon
            )
            "live_feed" -> checkTabBar(
                R.string.live_feed_default_title,
                R.string.live_feed_default_icon
            )
            "webview" -> checkTabBar(
                R.string.web_view_default_title,
                R.string.web_view_default_icon
            )
            "app_switch" -> checkTabBar(
                R.string.app_switch_default_title,
                R.string.app_switch_default_icon
            )
            "settings" -> checkTabBar(
                R.string.settings_default_title,
                R.string.settings_default_icon
            )
            "consent_dialog" -> checkTabBar(
                R.string.consent_dialog_default_title,
                R.string.consent_dialog_default_icon
            )
            "loginbuy" -> checkTabBar(
                R.string.loginbuy_default_title,
                R.string.loginbuy_default_icon
            )
            "bookmarks" -> checkTabBar(
                R.string.bookmarks_default_title,
                R.string.bookmarks_default_icon
            )
            else -> tabbarItemConfiguration
        }
    }

    /**
     * Checks on the received TabbarItemConfiguration object if the tabBarItemConfiguration title
     * and icon fields are null and if so gets the correspondent default icon and title for that type of tab item.
     *
     * @param defaultTitleTabBarItem string resource of the default title, used if the tabbar item's title is null
     * @param defaultIconTabBarItem string resource of the default icon, used if the tabbar item's icon is null
     */
    private fun checkTabBar(
        defaultTitleTabBarItem: Int,
        defaultIconTabBarItem: Int): TabbarItemConfiguration{

        // A title that is already set is never overwritten, even if it is empty; a resource id of
        // 0 skips the lookup.
        if(tabbarItemConfiguration.tabbarTitle == null && defaultTitleTabBarItem != 0){
            // A failed lookup is only logged, so the title stays null and the icon step still
            // runs.
            try{
                tabbarItemConfiguration.tabbarTitle = appResources.getString(defaultTitleTabBarItem)
            }catch(e:Exception){
                Log.e(TAG, "checkTabBarItemDefaultValues: Error on getting the default title for the type ${tabbarItemConfiguration.type}")
            }
        }

        // The icon default is read as a string resource, like the title, so the icon is stored as
        // text rather than as a drawable id.
        if(tabbarItemConfiguration.tabbarIcon == null && defaultIconTabBarItem != 0){
            try{
                tabbarItemConfiguration.tabbarIcon = appResources.getString(defaultIconTabBarItem)
            }catch(e:Exception){
                Log.e(TAG, "checkTabBarItemDefaultValues: Error on getting the default icon for the type ${tabbarItemConfiguration.type}")
            }
        }

        // Returns the same instance that was passed in, not a copy.
        return tabbarItemConfiguration

    }
}
