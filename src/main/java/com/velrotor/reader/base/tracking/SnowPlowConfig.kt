package com.velrotor.reader.base.tracking

/**
 * The remote Snowplow settings; a missing value keeps the tracker's default.
 */
class SnowPlowConfig(
    val collectorUrl: String? = null,
    val backgroundTimeout: Long? = null,
    val foregroundTimeout: Long? = null,
    val sessionContext: Boolean? = null,
    val applicationContext: Boolean? = null,
    val platformContext: Boolean? = null,
    val geoLocationContext: Boolean? = null,
    val screenContext: Boolean? = null,
    val screenViewAutoTracking: Boolean? = null,
    val lifecycleAutoTracking: Boolean? = null,
    val installAutoTracking: Boolean? = null,
    val exceptionAutoTracking: Boolean? = null,
    val diagnosticAutoTracking: Boolean? = null,
    val cmpId: String? = null,
)
