package com.mirovel.mobile.sdk.android.library.internal;

import java.io.IOException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Fetches the data of a pushed transaction and sends the answer to it, both through the push
 * transaction API. The fetch is made with the stored client id.
 */
public final class PushTransactionService {

    private final PushTransactionApi api;
    private final ClientCredentialsStore credentialsStore;

    public PushTransactionService(final PushTransactionApi api, final ClientCredentialsStore credentialsStore) {
        this.api = api;
        this.credentialsStore = credentialsStore;
    }

    /**
     * The handler gets the response body as text, or requestError when the request fails or the
     * body cannot be read.
     */
    public final void fetchTransactionData(final String transactionId, final RequestHandler handler) {
        api.getPushTransactionData(transactionId, credentialsStore.getCredentials().getClientId(), new Callback<Response>() {
            @Override
            public void success(final Response result, final Response response) {
                try {
                    handler.requestSuccess(TextResource.readStream(result.getBody().in()));
                } catch (final IOException e) {
                    handler.requestError();
                }
            }

            @Override
            public void failure(final RetrofitError error) {
                handler.requestError();
            }
        });
    }

    public final void answerTransaction(final String transactionId, final String answer, final RequestCallback callback) {
        api.answerPushTransaction(transactionId, answer, new Callback<Response>() {
            @Override
            public void success(final Response result, final Response response) {
                callback.requestSuccess();
            }

            @Override
            public void failure(final RetrofitError error) {
                callback.requestError();
            }
        });
    }
}
