package dk.velrotor.news_modules

import androidx.fragment.app.Fragment
import com.velrotor.reader.base.modules.TabbarItem
import dk.velrotor.live_feed.tabbaritem.LiveFeedFragment

/**
 * The "live_feed" tab type: the live feed at the url of the tab's entry.
 */
class LiveFeedTabBarItem : TabbarItem() {
    /**
     * A tab entry without "url" passes an empty string, optString's default, not null.
     */
    override fun createFragment(): Fragment = LiveFeedFragment.newInstance(configuration.json.optString("url"))
}
