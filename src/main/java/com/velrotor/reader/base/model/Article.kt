package com.velrotor.reader.base.model

/**
 * An article of a catalog page.
 */
class Article(
    val customer: String?,
    val title: String?,
    val externalId: String?,
    val refID: String?,
    val content: String?,
    val page: Int,
    val categoryName: String?,
)
