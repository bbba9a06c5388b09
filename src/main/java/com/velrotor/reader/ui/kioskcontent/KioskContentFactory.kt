/*
 * Binds an issue's own cards: the front-page card gets a cover per front page that has an image,
 * and a teaser card is filled from the teaser at its index. Every tap calls activity.open with the
 * same issue, passing page 0 for a cover and the teaser's page for a teaser.
 */
package com.velrotor.reader.ui.kioskcontent

import android.view.ViewGroup
import android.widget.LinearLayout
import com.velrotor.reader.BaseActivity
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem
import com.velrotor.reader.base.model.Teaser
import com.velrotor.reader.base.utils.load
import com.velrotor.reader.base.view.AspectImageView

/**
 * Fills the issue's own cards: its front page (one cover per front page, each opening the issue)
 * and its teasers (each opening the issue at the teaser's page).
 */
class KioskContentFactory(
    private val activity: BaseActivity,
    private val provisional: ProvisionalItem,
    private val teasers: List<Teaser>?,
) {
    fun fillFrontPageCard(holder: FrontPageCardViewHolder) {
        holder.title.text = provisional.title
        holder.date.text = provisional.publicationDate
        // Clears covers left from an earlier bind of a recycled holder.
        holder.covers.removeAllViews()
        for (frontPage in provisional.frontPages) {
            val image = frontPage.images.firstOrNull() ?: continue
            val cover = AspectImageView(activity)
            cover.contentDescription = provisional.title
            // Width 0 with weight 1 splits the row evenly, so two covers get half each.
            holder.covers.addView(cover, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            cover.load(image.url, image.width, image.height)
            cover.setOnClickListener { activity.open(provisional, it, false, 0) }
        }
    }

    fun fillTeaserCard(index: Int, holder: TeaserCardViewHolder) {
        // A null teaser list or an index past its end leaves the card untouched.
        val teaser = teasers?.getOrNull(index) ?: return
        holder.title.text = teaser.title
        holder.text.text = teaser.text
        holder.mView.setOnClickListener { activity.open(provisional, it, false, teaser.page) }
    }
}
