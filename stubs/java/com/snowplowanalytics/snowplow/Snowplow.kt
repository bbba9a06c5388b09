/* Stand-in for the Snowplow Android tracker (not served by any registry here): the members the app calls, sending events as JSON to the collector URL. */
package com.snowplowanalytics.snowplow

import android.content.Context
import com.snowplowanalytics.snowplow.configuration.Configuration
import com.snowplowanalytics.snowplow.configuration.NetworkConfiguration
import com.snowplowanalytics.snowplow.configuration.TrackerConfiguration
import com.snowplowanalytics.snowplow.controller.TrackerController

object Snowplow {
    fun createTracker(
        context: Context,
        namespace: String,
        network: NetworkConfiguration,
        vararg configurations: Configuration,
    ): TrackerController {
        // Only the appId is taken here; other configurations are ignored, unlike Snowplow.
        val tracker = configurations.filterIsInstance<TrackerConfiguration>().firstOrNull()
        return TrackerController(namespace, network, tracker?.appId ?: context.packageName)
    }
}
