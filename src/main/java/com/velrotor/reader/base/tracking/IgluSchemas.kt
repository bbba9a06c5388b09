/*
 * Groups the three Iglu schema strings as one immutable value object.
 */
package com.velrotor.reader.base.tracking

data class IgluSchemas(
    val nozmhn_user_v2: String,
    val nozmhn_epaper_data: String,
    val nozmhn_epaper_article_pageview: String
)
