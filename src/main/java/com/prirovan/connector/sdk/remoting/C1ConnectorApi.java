/*
 * Declares the C1 service's endpoints for Retrofit, each path relative to the base URL set in
 * C1Connector, where every request also gains a timestamp query parameter. Calls that return data
 * answer in a WrappedResponse. The two that return none use EmptyResponse, whose unwrap always
 * reports OK with null data.
 */
package com.prirovan.connector.sdk.remoting;

import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorGetLoginTicketResponse;
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorGetServiceTicketResponse;
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorSessionResponse;
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorTimeResponse;
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorTrackingIdResponse;
import com.prirovan.connector.sdk.datamodel.wrappedresponses.EmptyResponse;
import com.prirovan.connector.sdk.datamodel.wrappedresponses.WrappedResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The C1 sign-in service's calls, relative to the connector's base URL.
 */
public interface C1ConnectorApi {
    /**
     * Not wrapped: C1ConnectorTimeProvider executes it synchronously and reads the time straight
     * from the body.
     */
    @GET("time")
    Call<C1ConnectorTimeResponse> getTime();

    @POST("loginticket")
    Call<WrappedResponse<C1ConnectorGetLoginTicketResponse>> createLoginTicket();

    /**
     * Form-encoded, so the fields go in the POST body, with the boolean permanent sent as "true"
     * or "false".
     */
    @FormUrlEncoded
    @POST("session")
    Call<WrappedResponse<C1ConnectorSessionResponse>> createGlobalSession(
            @Field("loginTicket") String loginTicket, @Field("email") String email,
            @Field("password") String password, @Field("permanent") boolean permanent);

    /**
     * Validation sends the id as a URL query parameter instead of a form field.
     */
    @GET("session/validate")
    Call<WrappedResponse<C1ConnectorSessionResponse>> validateGlobalSession(@Query("sessionId") String sessionId);

    @FormUrlEncoded
    @POST("session/terminate")
    Call<EmptyResponse> terminateGlobalSession(@Field("sessionId") String sessionId);

    @FormUrlEncoded
    @POST("serviceticket")
    Call<WrappedResponse<C1ConnectorGetServiceTicketResponse>> createServiceTicket(
            @Field("sessionId") String sessionId, @Field("serviceId") String serviceId);

    /**
     * The tracking id in this answer is later sent to servicesession.
     */
    @FormUrlEncoded
    @POST("device")
    Call<WrappedResponse<C1ConnectorTrackingIdResponse>> registerDevice(
            @Field("serviceId") String serviceId, @Field("deviceId") String deviceId,
            @Field("deviceName") String deviceName);

    @FormUrlEncoded
    @POST("servicesession")
    Call<WrappedResponse<C1ConnectorSessionResponse>> createServiceSession(
            @Field("serviceTicket") String serviceTicket, @Field("serviceId") String serviceId,
            @Field("trackingId") String trackingId);

    @GET("servicesession/validate")
    Call<EmptyResponse> validateServiceSession(
            @Query("serviceId") String serviceId, @Query("sessionServiceId") String sessionServiceId);
}
