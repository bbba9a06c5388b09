package com.velrotor.reader.base.authenticate

import com.squareup.moshi.Json

/**
 * The backend's answer to an access request for a catalog.
 */
class AuthenticateResponseKt(
    @Json(name = "access_granted") val accessGranted: Boolean = false,
    val error: String? = null,
    val message: String? = null,
)
