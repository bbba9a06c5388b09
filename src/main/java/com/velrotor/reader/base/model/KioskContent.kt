package com.velrotor.reader.base.model

import com.velrotor.reader.ui.YoutubeContentItem

/**
 * What the kiosk shows on an issue's content cards besides the issue: its teasers, the videos and
 * RSS entries of its title, and the kiosk's demo issue.
 */
class KioskContent(
    val teasers: List<Teaser> = emptyList(),
    val youtube: List<YoutubeContentItem> = emptyList(),
    val rss: List<FullRSS> = emptyList(),
    val demo: ProvisionalKt.ProvisionalItem? = null,
)
