package com.velrotor.reader.ui.kioskcontent

import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velrotor.reader.R

/**
 * A kiosk content card. The card classes below find their views in the view they are given, which
 * may also be a slot of a larger card (a front-page layout with teaser, video or RSS slots).
 */
open class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    @JvmField val mView: View = view
}

/** The cover(s), title and date. */
class FrontPageCardViewHolder(view: View) : ViewHolder(view) {
    @JvmField val covers: LinearLayout = view.findViewById(R.id.kiosk_front_pages)
    @JvmField val title: TextView = view.findViewById(R.id.kiosk_front_page_title)
    @JvmField val date: TextView = view.findViewById(R.id.kiosk_front_page_date)
}

/** One article teaser. */
class TeaserCardViewHolder(view: LinearLayout?) : ViewHolder(view!!) {
    @JvmField val title: TextView = view!!.findViewById(R.id.kiosk_teaser_title)
    @JvmField val text: TextView = view!!.findViewById(R.id.kiosk_teaser_text)
}

/** A video: preview image and title. */
class VideoCardViewHolder(view: View) : ViewHolder(view) {
    @JvmField val thumbnail: ImageView = view.findViewById(R.id.kiosk_video_thumbnail)
    @JvmField val title: TextView = view.findViewById(R.id.kiosk_video_title)
}

/** RSS entries: a headline and the further entries below it. */
class RssCardViewHolder(view: View) : ViewHolder(view) {
    @JvmField val headline: TextView = view.findViewById(R.id.kiosk_rss_title)
    @JvmField val entries: LinearLayout = view.findViewById(R.id.kiosk_rss_items)
}

/** A web page in the card. */
class WebCardViewHolder(view: View) : ViewHolder(view) {
    @JvmField val mWebCardView: View = view.findViewById(R.id.kiosk_web_card)
    @JvmField val mWebView: WebView = view.findViewById(R.id.kiosk_web_view)
}

/** A row of publications beside the issue (supplements, related issues). */
class AppendixCardViewHolder(view: View) : ViewHolder(view) {
    @JvmField val appendixRecyclerView: RecyclerView = view.findViewById(R.id.kiosk_appendix_recycler)
}

/** Told when the user folds up a list card at this adapter position. */
fun interface OnListCollapsedListener {
    fun onListCollapsed(position: Int)
}
