package com.velrotor.reader.base.model

/**
 * The claims of a login JWT; a claim the token lacks stays null.
 */
data class CSjwtDataClass(
    val sub: String? = null,
    val email: String? = null,
    val aud: String? = null,
    val exp: Long? = null,
    val iat: Long? = null,
    val login_timestamp: Long? = null,
    val family_name: String? = null,
    val given_name: String? = null,
    val iss: String? = null,
    val jti: String? = null,
    val passwordType: String? = null,
)
