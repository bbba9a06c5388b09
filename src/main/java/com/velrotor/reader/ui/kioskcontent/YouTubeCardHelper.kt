package com.velrotor.reader.ui.kioskcontent

import com.velrotor.reader.BaseActivity
import com.velrotor.reader.base.utils.load
import com.velrotor.reader.ui.WebActivity
import com.velrotor.reader.ui.YoutubeContentItem

/**
 * Shows a video on a card: preview and title; a tap plays it on the web screen.
 */
class YouTubeCardHelper(private val activity: BaseActivity) {
    fun setupYoutubeCard(item: YoutubeContentItem, holder: VideoCardViewHolder) {
        holder.title.text = item.title
        // No size is passed here, unlike the covers, which pass their image's size.
        holder.thumbnail.load(item.thumbnailUrl, 0, 0)
        holder.mView.setOnClickListener {
            // The video's own url opens on the web screen.
            WebActivity.openWebActivity(activity, item.url, null, item.title, false, false)
        }
    }
}
