package com.mirovel.mobile.sdk.android.library.internal;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Sends the three mobile authentication enrollment requests. Each authenticates the client with
 * its stored id and secret.
 */
public final class RequestSender {

    private static final String PLATFORM = "android";

    private final EnrollmentApi api;

    public RequestSender(final EnrollmentApi api) {
        this.api = api;
    }

    /**
     * First step: registers the push token for the user holding the access token. The callback gets
     * the server's ClientConfig, whose identifier the later steps send back.
     */
    public final void initEnrollment(final ClientCredentials credentials, final String accessToken, final String pushToken,
                                     final Callback<? super ClientConfig> callback) {
        api.initEnrollment(ClientAuthenticationManager.basicAuthorization(credentials), accessToken, pushToken, PLATFORM, new Callback<ClientConfig>() {
            @Override
            public void success(final ClientConfig clientConfig, final Response response) {
                callback.success(clientConfig, response);
            }

            @Override
            public void failure(final RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * Second step: sends the app's public key for the enrollment named by identifier.
     */
    public final void uploadPublicKey(final ClientCredentials credentials, final String identifier, final String publicKey,
                                       final Callback<ClientConfig> callback) {
        api.uploadPublicKey(ClientAuthenticationManager.basicAuthorization(credentials), identifier, publicKey, callback);
    }

    /**
     * Last step: acknowledges the enrollment named by identifier.
     */
    public final void acknowledgeEnrollment(final ClientCredentials credentials, final String identifier, final Callback<Response> callback) {
        api.acknowledgeEnrollment(ClientAuthenticationManager.basicAuthorization(credentials), identifier, callback);
    }
}
