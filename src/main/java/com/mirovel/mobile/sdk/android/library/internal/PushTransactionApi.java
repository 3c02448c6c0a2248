/*
 * Declares two Retrofit calls on a push transaction: a GET of its data with client_id as a query
 * parameter, and a form-encoded POST of the answer. Each @Path name must match the placeholder
 * spelled in its own URL template.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface PushTransactionApi {
    @GET("/oauth/v2/authenticate/push/transaction/{transaction_id}/data")
    void getPushTransactionData(@Path("transaction_id") String transactionId, @Query("client_id") String clientId, Callback<Response> callback);

    @POST("/oauth/v2/authenticate/push/transaction/{transactionId}/answer")
    @FormUrlEncoded
    void answerPushTransaction(@Path("transactionId") String transactionId, @Field("answer") String answer, Callback<Response> callback);
}
