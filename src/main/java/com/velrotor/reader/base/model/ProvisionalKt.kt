package com.velrotor.reader.base.model

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * Publications as the backend lists them for a kiosk, newest first.
 */
class ProvisionalKt(@Json(name = "provisionals") val provisionalItems: List<ProvisionalItem> = emptyList()) {

    /**
     * One issue of a publication: where it is filed (customer, folder) and what the kiosk shows.
     */
    class ProvisionalItem(
        val customer: String,
        val catalog: Int,
        val folderId: String,
        val title: String = "",
        val publicationDate: String = "",
        val frontPages: List<FrontPage> = emptyList(),
        val topStory: TopStory? = null,
    ) : Serializable

    /**
     * Serializable because the item travels whole as an intent extra, which needs every nested
     * field serializable.
     */
    class FrontPage(val images: List<Image> = emptyList()) : Serializable

    class Image(val url: String, val width: Int, val height: Int) : Serializable

    class TopStory(val imageWidth: Int, val imageHeight: Int) : Serializable
}

/**
 * Lets code name the item without its outer class.
 */
typealias ProvisionalItem = ProvisionalKt.ProvisionalItem
