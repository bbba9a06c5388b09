/* Stand-in for the Snowplow Android tracker (not served by any registry here): the members the app calls, sending events as JSON to the collector URL. */
package com.snowplowanalytics.snowplow.payload

import org.json.JSONObject

class SelfDescribingJson(val schema: String, val data: Any?) {
    fun toJson(): JSONObject = JSONObject().put("schema", schema).put("data", JSONObject.wrap(data) ?: JSONObject.NULL)
}
