package com.velrotor.reader.ui

import android.widget.TextView
import com.velrotor.reader.BaseActivity
import com.velrotor.reader.base.model.FullRSS
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem
import com.velrotor.reader.ui.kioskcontent.RssCardViewHolder

/**
 * Fills the RSS card: the entry as headline and the further entries of the list below it; a tap
 * opens an entry's link on the web screen. Apps may register a subclass (CustomClassOverrider).
 */
open class RssCardHelper<VH : RssCardViewHolder>(protected val activity: BaseActivity) {
    /**
     * @param compact show at most COMPACT_ENTRIES further entries (the card is a slot of the
     * front page)
     */
    open fun setupCardView(rss: FullRSS, rssList: List<FullRSS>, provisional: ProvisionalItem, holder: VH, compact: Boolean) {
        holder.headline.text = rss.title
        holder.headline.setOnClickListener { open(rss) }
        // Holders are recycled, so rows left from an earlier bind are removed first.
        holder.entries.removeAllViews()
        // Compared by identity: only this exact object is dropped. An equal copy elsewhere in the
        // list still appears below.
        val further = rssList.filter { it !== rss }
        // Compact mode with COMPACT_ENTRIES = 2: a list of 5 with the headline among them shows 2
        // further rows instead of 4.
        for (entry in if (compact) further.take(COMPACT_ENTRIES) else further) {
            holder.entries.addView(TextView(activity).apply {
                text = entry.title
                // These padding values are pixels, not dp.
                setPadding(0, 8, 0, 8)
                setOnClickListener { open(entry) }
            })
        }
    }

    private fun open(entry: FullRSS) = WebActivity.openWebActivity(activity, entry.link, null, entry.title, false, false)

    companion object {
        const val COMPACT_ENTRIES = 2
    }
}
