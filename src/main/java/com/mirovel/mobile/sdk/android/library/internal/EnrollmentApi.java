/*
 * Declares the three form-encoded Retrofit posts of device enrollment, each sent with an
 * Authorization header. Init sends the access token, push token and platform. Publickey sends the
 * app public key under an identifier. Acknowledge confirms that identifier. The first two answer
 * with ClientConfig and the last with the raw Response.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Header;
import retrofit.http.POST;

public interface EnrollmentApi {
    @POST("/oauth/enrollment/init")
    @FormUrlEncoded
    void initEnrollment(@Header("Authorization") String authorization, @Field("access_token") String accessToken, @Field("push_token") String pushToken, @Field("platform") String platform, Callback<ClientConfig> callback);

    @POST("/oauth/enrollment/publickey")
    @FormUrlEncoded
    void uploadPublicKey(@Header("Authorization") String authorization, @Field("identifier") String identifier, @Field("app_public_key") String appPublicKey, Callback<ClientConfig> callback);

    @POST("/oauth/enrollment/acknowledge")
    @FormUrlEncoded
    void acknowledgeEnrollment(@Header("Authorization") String authorization, @Field("identifier") String identifier, Callback<Response> callback);
}
