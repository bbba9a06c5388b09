package dk.velrotor.live_feed.tabbaritem

import androidx.lifecycle.ViewModel

/**
 * One channel of a live feed (a tab): its title and its entries, newest first.
 */
class LiveFeedChannel(val title: String, val entries: List<LiveFeedEntry>)

class LiveFeedEntry(val time: String, val headline: String, val text: String)

/**
 * Holds the live feed the fragment shows, loaded by loadLiveFeed.
 */
class LiveFeedViewModel : ViewModel() {
    /**
     * Empty until a feed is loaded, so readers always get a list, never null.
     */
    var channels: List<LiveFeedChannel> = emptyList()
}
