package com.mirovel.mobile.sdk.android.library.internal;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

/**
 * Downloads the server's JSON Web Key Set for a registered client; the body is read as a string.
 */
interface KeyService {

    @GET("/oauth/jwks")
    void fetchJwks(@Query("client_id") String clientId, Callback<String> callback);
}
