/*
 * Turns a JWT's middle, Base64url-encoded payload segment into a CSjwtDataClass holding its named
 * claims.
 */
package com.velrotor.reader.base.utils

import android.util.Base64
import com.velrotor.reader.base.model.CSjwtDataClass
import org.json.JSONObject

object DecodeJWT {
    /**
     * Reads the claims of the token's payload part. Anything that is no JWT gives empty claims.
     */
    fun decodeToken(token: String): CSjwtDataClass {
        // The payload is the second dot-separated segment. A token with no dot fails the index,
        // and bad Base64 or bad JSON fails the parse; each failure is caught and returns the
        // default claims.
        val payload = try {
            JSONObject(String(Base64.decode(token.split(".")[1], Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)))
        } catch (e: Exception) {
            return CSjwtDataClass()
        }
        // A claim missing from the payload gives null, not an empty string or 0. For example, a
        // payload of {"exp":5} gives exp 5 and null for all other claims.
        fun text(name: String) = if (payload.has(name)) payload.optString(name) else null
        fun number(name: String) = if (payload.has(name)) payload.optLong(name) else null
        return CSjwtDataClass(
            text("sub"), text("email"), text("aud"), number("exp"), number("iat"), number("login_timestamp"),
            text("family_name"), text("given_name"), text("iss"), text("jti"), text("passwordType"),
        )
    }
}
