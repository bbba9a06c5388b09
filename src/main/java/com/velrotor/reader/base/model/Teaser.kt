package com.velrotor.reader.base.model

/**
 * An article teaser of an issue: shown on the kiosk cards, it opens the issue at its page.
 */
class Teaser(
    val title: String,
    val text: String = "",
    val category: String = "",
    val page: Int = 0,
)
