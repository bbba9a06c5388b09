/* Stand-in for the Snowplow Android tracker (not served by any registry here): the members the app calls, sending events as JSON to the collector URL. */
package com.snowplowanalytics.snowplow.controller

import com.snowplowanalytics.snowplow.configuration.NetworkConfiguration
import com.snowplowanalytics.snowplow.event.Event
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONObject

class SubjectController {
    var userId: String? = null
}

/**
 * Sends each tracked event at once, in order, as a POST of the Snowplow payload to the collector.
 */
class TrackerController(val namespace: String, val network: NetworkConfiguration, val appId: String) {
    val subject = SubjectController()
    private val sender = Executors.newSingleThreadExecutor()

    fun track(event: Event): UUID {
        val eventId = UUID.randomUUID()
        // The platform is always "mob" here, unlike the Snowplow tracker, which sends the
        // configured devicePlatform.
        val payload = JSONObject()
            .put("eid", eventId.toString())
            .put("tna", namespace)
            .put("aid", appId)
            .put("p", "mob")
            .put("dtm", System.currentTimeMillis().toString())
            .put("uid", subject.userId ?: JSONObject.NULL)
            .put("e", "ue")
            .put("ue_pr", JSONObject().put("schema", UNSTRUCT).put("data", event.payload().toJson()).toString())
            .put("co", JSONObject().put("schema", CONTEXTS).put("data", JSONArray(event.entities.map { it.toJson() })).toString())
        val body = JSONObject().put("schema", PAYLOAD_DATA).put("data", JSONArray().put(payload)).toString()
        sender.execute { post(body) }
        return eventId
    }

    private fun post(body: String) {
        val base = if (network.endpoint.contains("://")) network.endpoint else "https://" + network.endpoint
        try {
            val connection = URL(base.trimEnd('/') + "/com.snowplowanalytics.snowplow/tp2").openConnection() as HttpURLConnection
            connection.requestMethod = network.method.name
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            connection.outputStream.use { it.write(body.toByteArray()) }
            connection.responseCode
            connection.disconnect()
        } catch (e: Exception) {
            // A failed send is only logged and the event is lost, while the Snowplow tracker
            // stores unsent events and retries them.
            android.util.Log.w("Snowplow", "event not sent: ${e.message}")
        }
    }

    companion object {
        const val PAYLOAD_DATA = "iglu:com.snowplowanalytics.snowplow/payload_data/jsonschema/1-0-4"
        const val UNSTRUCT = "iglu:com.snowplowanalytics.snowplow/unstruct_event/jsonschema/1-0-0"
        const val CONTEXTS = "iglu:com.snowplowanalytics.snowplow/contexts/jsonschema/1-0-1"
    }
}
