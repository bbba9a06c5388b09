/* Stand-in for the Snowplow Android tracker (not served by any registry here): the members the app calls, sending events as JSON to the collector URL. */
package com.snowplowanalytics.snowplow.network

enum class HttpMethod { GET, POST }
