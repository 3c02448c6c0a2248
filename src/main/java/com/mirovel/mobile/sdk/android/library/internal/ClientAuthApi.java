/*
 * Declares the asynchronous Retrofit calls of client authentication: fetch a challenge as
 * OcraSettings, validate the client using authorization, app time and app transaction headers, and
 * post a challenge response with the device name and id to receive an OpenIdConfiguration.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;

public interface ClientAuthApi {
    @GET("/oauth/client/challenge")
    void getChallenge(Callback<OcraSettings> callback);

    @POST("/oauth/client/validate")
    @FormUrlEncoded
    void validateClient(@Header("Authorization") String authorization, @Header("X-Mirovel-App-Time") String appTime, @Header("X-Mirovel-App-Transaction") String appTransaction, @Field("dummy") String dummy, Callback<ClientValidationResponse> callback);

    @POST("/oauth/client/response")
    @FormUrlEncoded
    void submitClientResponse(@Field("identifier") String identifier, @Field("response") String response, @Field("device_name") String deviceName, @Field("device_id") String deviceId, Callback<OpenIdConfiguration> callback);
}
