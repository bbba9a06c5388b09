/*
 * Carries one access_token string that Moshi reads from JSON.
 */
package de.jalderel.areader.piano

import com.squareup.moshi.Json

data class ValidateAccessTokenResponse(@Json(name = "access_token") val access_token: String)
