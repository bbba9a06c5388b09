package com.velrotor.reader.ui

/**
 * A video shown on a kiosk card: title, preview image and the page that plays it.
 */
class YoutubeContentItem(
    val title: String,
    val thumbnailUrl: String = "",
    val url: String = "",
)
