/*
 * Top-level wrapper holding the Snowplow settings as its single snowplow property.
 */
package com.velrotor.reader.base.tracking

data class SnowPlowCSConfigDataClass(val snowplow: SnowplowData)
