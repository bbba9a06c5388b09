package com.velrotor.reader.base.model.json.configuration

import org.json.JSONObject

/**
 * A region of a tab: its id, name, publication titles ("customer/folder") and web page.
 */
class RegionItemConfiguration(
    val id: Int,
    val title: String?,
    val listOfTitles: List<String>?,
    val webViewUrl: String?,
) {
    companion object {
        /**
         * A missing or empty title or url becomes null and a missing id becomes 0. Missing titles
         * leave the list null rather than empty.
         */
        fun fromJson(json: JSONObject) = RegionItemConfiguration(
            json.optInt("id"),
            json.optString("title").ifEmpty { null },
            json.optJSONArray("titles")?.let { titles -> (0 until titles.length()).map { titles.getString(it) } },
            json.optString("webViewUrl").ifEmpty { null },
        )
    }
}
