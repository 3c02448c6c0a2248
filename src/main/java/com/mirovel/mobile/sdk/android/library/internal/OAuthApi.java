/*
 * Declares the Retrofit calls to the OAuth token and revoke endpoints. Each call sends a
 * form-encoded POST with an Authorization header and reports back asynchronously through the given
 * Callback: token calls as a TokenResponse, revocations as the raw Response.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Header;
import retrofit.http.POST;

public interface OAuthApi {

    /**
     * Exchanges an authorization code and redirect URI for tokens for one profile.
     */
    @FormUrlEncoded
    @POST("/oauth/token")
    void requestToken(@Header("Authorization") String basicAuth, @Field("grant_type") String grantType, @Field("code") String code, @Field("redirect_uri") String redirectUri, @Field("profile_id") String profileId, Callback<TokenResponse> cb);

    @FormUrlEncoded
    @POST("/oauth/revoke")
    void revokeToken(@Header("Authorization") String authHeader, @Field("token") String refreshToken, @Field("token_type_hint") String tokenTypeHint, @Field("profile_id") String profileId, Callback<Response> cb);

    /**
     * Uses the same endpoint as requestToken but asks for a grant limited to the given scope, and
     * sends no profile.
     */
    @FormUrlEncoded
    @POST("/oauth/token")
    void requestScopedToken(@Header("Authorization") String basicAuth, @Field("grant_type") String grantType, @Field("scope") String scopedGrant, Callback<TokenResponse> cb);

    @FormUrlEncoded
    @POST("/oauth/token")
    void refreshToken(@Header("Authorization") String authHeader, @Field("grant_type") String refreshTokenGrantType, @Field("refresh_token") String refreshToken, @Field("token_type_hint") String tokenTypeHint, @Field("profile_id") String profileId, Callback<TokenResponse> cb);

    /**
     * Uses a different path from revokeToken and sends a token type instead of a token.
     */
    @FormUrlEncoded
    @POST("/oauth/revoke/token")
    void revokeAccessToken(@Header("Authorization") String authHeader, @Field("access_token_type") String accessTokenType, @Field("profile_id") String profileId, Callback<Response> cb);
}
