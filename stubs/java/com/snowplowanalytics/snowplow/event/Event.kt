/* Stand-in for the Snowplow Android tracker (not served by any registry here): the members the app calls, sending events as JSON to the collector URL. */
package com.snowplowanalytics.snowplow.event

import com.snowplowanalytics.snowplow.payload.SelfDescribingJson
import java.util.UUID

abstract class Event {
    val entities: MutableList<SelfDescribingJson> = mutableListOf()

    abstract fun payload(): SelfDescribingJson
}

class ScreenView(val name: String, val screenId: UUID = UUID.randomUUID()) : Event() {
    override fun payload() = SelfDescribingJson(SCHEMA, mapOf("name" to name, "id" to screenId.toString()))

    companion object {
        const val SCHEMA = "iglu:com.snowplowanalytics.mobile/screen_view/jsonschema/1-0-0"
    }
}

class SelfDescribing(val eventData: SelfDescribingJson) : Event() {
    override fun payload() = eventData
}
