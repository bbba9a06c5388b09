package com.velrotor.reader.base.model.config

import org.json.JSONArray

/**
 * Conversions of the app config's JSON values.
 */
object JSONHelper {
    /** @return the array's entries as strings; a null array gives an empty one */
    @JvmStatic
    fun toStringArray(array: JSONArray?): Array<String> =
        Array(array?.length() ?: 0) { array!!.optString(it) }
}
