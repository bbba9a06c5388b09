/* Stand-in for the Snowplow Android tracker (not served by any registry here): the members the app calls, sending events as JSON to the collector URL. */
package com.snowplowanalytics.snowplow.util

import java.util.concurrent.TimeUnit

class TimeMeasure(val value: Long, val unit: TimeUnit)
