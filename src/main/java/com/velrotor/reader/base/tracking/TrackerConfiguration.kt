/*
 * Holds the settings for a Snowplow tracker as one immutable value: the app id, an optional device
 * platform and log level, and on/off flags for each context and each kind of autotracking.
 */
package com.velrotor.reader.base.tracking

import com.snowplowanalytics.snowplow.tracker.DevicePlatform
import com.snowplowanalytics.snowplow.tracker.LogLevel

data class TrackerConfiguration(
    val appId: String,
    val devicePlatform: DevicePlatform?,
    val logLevel: LogLevel?,
    val sessionContext: Boolean,
    val applicationContext: Boolean,
    val platformContext: Boolean,
    val geoLocationContext: Boolean,
    val screenContext: Boolean,
    val screenViewAutotracking: Boolean,
    val lifecycleAutotracking: Boolean,
    val installAutotracking: Boolean,
    val exceptionAutotracking: Boolean,
    val diagnosticAutotracking: Boolean,
)
