/* Stand-in for the Snowplow Android tracker (not served by any registry here): the members the app calls, sending events as JSON to the collector URL. */
package com.snowplowanalytics.snowplow.tracker

enum class DevicePlatform { Mobile, Desktop, General }

enum class LogLevel { OFF, ERROR, DEBUG, VERBOSE }
