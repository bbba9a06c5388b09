package com.velrotor.reader.base.authenticate

import com.squareup.moshi.Json

/**
 * The backend's answer to a log-in: access, a message for the user and the user's data.
 */
class ValidateUserResponse(
    @Json(name = "access_granted") val accessGranted: Boolean,
    val message: String? = null,
    val title: String? = null,
    @Json(name = "user_data") val userData: Map<String, String>? = null,
)
