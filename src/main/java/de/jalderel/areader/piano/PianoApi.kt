package de.jalderel.areader.piano

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * The Piano calls the app makes: checking a stored access token and logging out.
 */
interface PianoApi {
    @FormUrlEncoded
    @POST("access/token/validate")
    fun validateAccessToken(
        @Field("access_token") accessToken: String,
        @Field("aid") appId: String,
    ): Call<ValidateAccessTokenResponse>

    /**
     * The field names, not the parameter order, set the names sent.
     */
    @FormUrlEncoded
    @POST("access/logout")
    fun logout(
        @Field("aid") appId: String,
        @Field("access_token") accessToken: String,
        @Field("api_token") apiToken: String,
    ): Call<LogoutResponse>
}
