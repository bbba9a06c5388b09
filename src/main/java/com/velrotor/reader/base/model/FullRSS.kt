package com.velrotor.reader.base.model

/**
 * One entry of an RSS feed shown on the kiosk's RSS card.
 */
class FullRSS(
    val title: String,
    val description: String = "",
    val link: String = "",
)
