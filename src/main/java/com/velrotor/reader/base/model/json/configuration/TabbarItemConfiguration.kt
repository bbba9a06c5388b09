package com.velrotor.reader.base.model.json.configuration

import org.json.JSONObject

/**
 * One tab of the app config's navigation: its type, title, icon, id and regions, and the whole
 * entry for what the tab's type reads from it (modules, url, ...).
 */
open class TabbarItemConfiguration(
    var type: String? = null,
    var tabbarTitle: String? = null,
    var tabbarIcon: String? = null,
) {
    var tabbarId: String? = null
    var region: List<RegionItemConfiguration>? = null
    /**
     * The whole entry is kept so each tab type can read its own keys.
     */
    var json: JSONObject = JSONObject()

    companion object {
        // Empty strings are read as absent (null). A regions entry that is not an object throws.
        fun fromJson(json: JSONObject) = TabbarItemConfiguration(
            json.optString("type").ifEmpty { null },
            json.optString("title").ifEmpty { null },
            json.optString("icon").ifEmpty { null },
        ).also { tab ->
            tab.tabbarId = json.optString("id").ifEmpty { null }
            // Without a regions key, region stays null rather than an empty list.
            tab.region = json.optJSONArray("regions")?.let { regions ->
                (0 until regions.length()).map { RegionItemConfiguration.fromJson(regions.getJSONObject(it)) }
            }
            tab.json = json
        }
    }
}
