/*
 * Pairs the tracking endpoint string with its request method string; both are required.
 */
package com.velrotor.reader.base.tracking

data class NetworkConfiguration(val endpoint: String, val method: String)
