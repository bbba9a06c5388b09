/* Stand-in for the Snowplow Android tracker (not served by any registry here): the members the app calls, sending events as JSON to the collector URL. */
package com.snowplowanalytics.snowplow.configuration

import com.snowplowanalytics.snowplow.network.HttpMethod
import com.snowplowanalytics.snowplow.tracker.DevicePlatform
import com.snowplowanalytics.snowplow.tracker.LogLevel
import com.snowplowanalytics.snowplow.util.TimeMeasure

interface Configuration

class NetworkConfiguration(val endpoint: String, val method: HttpMethod) : Configuration

class SessionConfiguration(val foregroundTimeout: TimeMeasure, val backgroundTimeout: TimeMeasure) : Configuration

class TrackerConfiguration(val appId: String) : Configuration {
    var devicePlatform = DevicePlatform.Mobile
    var logLevel = LogLevel.OFF
    val flags = mutableMapOf<String, Boolean>()

    fun devicePlatform(platform: DevicePlatform) = apply { devicePlatform = platform }
    fun logLevel(level: LogLevel) = apply { logLevel = level }
    /**
     * Each of these setters only records its flag, which sending never reads here, unlike the
     * Snowplow tracker, where they add context entities or automatic events.
     */
    fun sessionContext(on: Boolean) = apply { flags["sessionContext"] = on }
    fun applicationContext(on: Boolean) = apply { flags["applicationContext"] = on }
    fun platformContext(on: Boolean) = apply { flags["platformContext"] = on }
    fun geoLocationContext(on: Boolean) = apply { flags["geoLocationContext"] = on }
    fun screenContext(on: Boolean) = apply { flags["screenContext"] = on }
    fun screenViewAutotracking(on: Boolean) = apply { flags["screenViewAutotracking"] = on }
    fun lifecycleAutotracking(on: Boolean) = apply { flags["lifecycleAutotracking"] = on }
    fun installAutotracking(on: Boolean) = apply { flags["installAutotracking"] = on }
    fun exceptionAutotracking(on: Boolean) = apply { flags["exceptionAutotracking"] = on }
    fun diagnosticAutotracking(on: Boolean) = apply { flags["diagnosticAutotracking"] = on }
}
