/*
 * Holds the jti string that Moshi reads from the logout call's JSON reply.
 */
package de.jalderel.areader.piano

import com.squareup.moshi.Json

data class LogoutResponse(@Json(name = "jti") val jti: String)
