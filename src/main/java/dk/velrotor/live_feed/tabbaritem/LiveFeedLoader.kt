/*
 * Fetches a JSON live feed over OkHttp and parses it into channels. Then, on the main thread, it
 * stores them in the fragment's LiveFeedViewModel and hands them to the pager adapter, whose pages
 * the tab row then mirrors. Every failure, from resolving the address to parsing, is collected
 * into one result and shown as a toast.
 */
package dk.velrotor.live_feed.tabbaritem

import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.velrotor.reader.base.utils.L
import dk.velrotor.live_feed.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * One client shared by every load.
 */
private val client = OkHttpClient()

/**
 * Loads the live feed at url (relative to the setting live_feed_base_url) and shows it in the
 * fragment: a page and a tab per channel. The progress bar hides when done; a failed load shows a
 * message. Called off the main thread.
 */
suspend fun loadLiveFeed(url: String?, fragment: LiveFeedFragment, pbr: ProgressBar, tabs: TabLayout) {
    val channels = runCatching {
        // A null url resolves as an empty one, which gives the base URL itself.
        val address = pbr.context.getString(R.string.live_feed_base_url).toHttpUrl().resolve(url.orEmpty())!!
        client.newCall(Request.Builder().url(address).build()).execute().use { response ->
            check(response.isSuccessful) { "HTTP ${response.code}" }
            parseChannels(JSONObject(response.body!!.string()))
        }
    }
    withContext(Dispatchers.Main) {
        pbr.visibility = View.GONE
        channels.onSuccess {
            ViewModelProvider(fragment).get(LiveFeedViewModel::class.java).channels = it
            // If the fragment's view is gone by then, the channels stay in the view model and
            // nothing else changes.
            val viewPager = fragment.view?.findViewById<ViewPager>(R.id.live_feed_view_pager) ?: return@withContext
            (viewPager.adapter as? LiveFeedPagerAdapter)?.setChannels(it)
            tabs.setupWithViewPager(viewPager)
        }.onFailure {
            L.w("LiveFeed", "live feed $url not loaded: $it")
            Toast.makeText(pbr.context, R.string.live_feed_load_failed, Toast.LENGTH_LONG).show()
        }
    }
}

/**
 * The channels array, each channel's title and each channel's entries are required, and a missing
 * one throws and fails the whole load; an entry's time, headline and text default to empty.
 */
private fun parseChannels(feed: JSONObject): List<LiveFeedChannel> {
    val channels = feed.getJSONArray("channels")
    return (0 until channels.length()).map { i ->
        val channel = channels.getJSONObject(i)
        val entries = channel.getJSONArray("entries")
        LiveFeedChannel(channel.getString("title"), (0 until entries.length()).map { j ->
            entries.getJSONObject(j).run { LiveFeedEntry(optString("time"), optString("headline"), optString("text")) }
        })
    }
}
