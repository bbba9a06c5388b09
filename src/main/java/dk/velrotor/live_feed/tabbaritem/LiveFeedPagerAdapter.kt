/*
 * Turns the channel list into one LiveFeedPageFragment per channel, passing each page its entries
 * as prepared text lines, and gives each tab the channel's title.
 */
package dk.velrotor.live_feed.tabbaritem

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/**
 * The pages of the live feed: one per channel, titled for its tab.
 */
class LiveFeedPagerAdapter(fragmentManager: FragmentManager) :
    FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    private var channels: List<LiveFeedChannel> = emptyList()

    /**
     * Replaces the list and tells the pager; together with getItemPosition below, this rebuilds
     * every page.
     */
    fun setChannels(channels: List<LiveFeedChannel>) {
        this.channels = channels
        notifyDataSetChanged()
    }

    override fun getCount() = channels.size

    override fun getPageTitle(position: Int): CharSequence = channels[position].title

    override fun getItem(position: Int): Fragment = LiveFeedPageFragment().apply {
        // Each entry becomes one text: time 09:00, headline A and text B give "09:00  A", a line
        // break, then "B".
        val entries = channels[position].entries
        arguments = bundleOf(
            LiveFeedPageFragment.LINES to entries.map { "${it.time}  ${it.headline}\n${it.text}" }.toTypedArray()
        )
    }

    /**
     * POSITION_NONE makes the pager drop every page on each change, so pages built from an old
     * channel list aren't kept.
     */
    override fun getItemPosition(item: Any) = POSITION_NONE
}

/**
 * One channel's page: its entries, one below the other.
 */
class LiveFeedPageFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = LinearLayout(inflater.context).apply { orientation = LinearLayout.VERTICAL }
        // Without the LINES argument the page is empty.
        requireArguments().getStringArray(LINES)?.forEach { line ->
            list.addView(TextView(inflater.context).apply {
                text = line
                // The padding is in raw pixels, not dp.
                setPadding(32, 24, 32, 24)
            })
        }
        return ScrollView(inflater.context).apply { addView(list) }
    }

    companion object {
        const val LINES = "dk.velrotor.live_feed.lines"
    }
}
