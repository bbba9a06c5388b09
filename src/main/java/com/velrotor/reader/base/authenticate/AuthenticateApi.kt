/*
 * Declares two suspending form POSTs that Retrofit turns into calls. Each one posts its credential
 * fields and decodes the reply with the client's converter.
 */
package com.velrotor.reader.base.authenticate

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * The reader backend's log-in calls. The url carries the script and its extra parameters.
 */
interface AuthenticateApi {
    @FormUrlEncoded
    @POST
    suspend fun validateUser(
        @Url url: String,
        @Field("customer") customer: String,
        @Field("email") email: String?,
        @Field("password") password: String?,
        @Field("subscription_number") subscriptionNumber: String?,
        @Field("voucher") voucher: String?,
        @Field("device_id") deviceId: String?,
    ): ValidateUserResponse

    @FormUrlEncoded
    @POST
    suspend fun authenticate(
        @Url url: String,
        @Field("customer") customer: String?,
        @Field("catalog") catalog: Int?,
        @Field("email") email: String?,
        @Field("password") password: String?,
        @Field("subscription_number") subscriptionNumber: String?,
        @Field("voucher") voucher: String?,
        @Field("device_id") deviceId: String?,
    ): AuthenticateResponseKt
}
