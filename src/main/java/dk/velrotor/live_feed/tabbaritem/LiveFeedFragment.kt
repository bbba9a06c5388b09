/*
 * Hosts the live feed screen. It inflates a toolbar, a tab strip, a pager and a progress bar,
 * attaches a pager adapter, and gets a LiveFeedViewModel scoped to this fragment. It then launches
 * loadLiveFeed on the IO dispatcher with the URL from its arguments, passing along the progress
 * bar and tab layout, so newInstance must be used to supply that URL.
 */
package dk.velrotor.live_feed.tabbaritem

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.tabs.TabLayout
import dagger.hilt.android.AndroidEntryPoint
import dk.velrotor.live_feed.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@AndroidEntryPoint
class LiveFeedFragment: Hilt_LiveFeedFragment() {
    private lateinit var appbar: MaterialToolbar
    private lateinit var viewPager: ViewPager
    private var pagerAdapter: LiveFeedPagerAdapter? = null

    private lateinit var liveFeedViewModel: LiveFeedViewModel

    companion object {
        /**
         * The argument key here must match the one read in onCreateView; a fragment created
         * without this factory finds no URL and passes null on.
         */
        fun newInstance(url: String): LiveFeedFragment {
            val args = bundleOf("com.velrotor.reader.url.livefeed" to url)
            return LiveFeedFragment().apply { arguments = args }
        }
    }
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.live_feed_fragment, container, false)
        val pbrLiveFeed: ProgressBar = root.findViewById(R.id.pbr_live_feed)
        val tabLayout: TabLayout = root.findViewById((R.id.tabs))
        viewPager  = root.findViewById(R.id.live_feed_view_pager)
        appbar = root.findViewById(R.id.appbar)
        // The pages are child fragments, so they are kept and restored with this fragment's view.
        pagerAdapter = LiveFeedPagerAdapter(childFragmentManager)

        val url = this.arguments?.getString("com.velrotor.reader.url.livefeed")
        pbrLiveFeed.visibility = View.VISIBLE
        viewPager.adapter = pagerAdapter
        liveFeedViewModel = ViewModelProvider(this).get(LiveFeedViewModel::class.java)

        // lifecycleScope follows the fragment's lifecycle rather than its view's, so the launched
        // load is cancelled when the fragment is destroyed, not when only its view is.
        lifecycleScope.launch(Dispatchers.IO) {
            loadLiveFeed(url, this@LiveFeedFragment, pbrLiveFeed, tabLayout)
        }
        return root
    }
}
