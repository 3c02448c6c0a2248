package com.mirovel.mobile.sdk.android.library.internal;

import com.google.gson.annotations.SerializedName;

/**
 * A pushed authentication request, filled in by Gson: the transaction it answers, the text shown
 * to the user and the attempt policy that picks the confirmation kind. The answer to it carries the
 * transaction id as its token.
 */
public final class AuthenticationRequest implements ClientToken {

    @SerializedName("transaction_id")
    private String transactionId;

    @SerializedName("message")
    private String description;

    @SerializedName("attempt_policy")
    private ModelAttemptPolicy attemptPolicy;

    public final String getTransactionId() {
        return transactionId;
    }

    public final String getDescription() {
        return description;
    }

    public final ModelAttemptPolicy getAttemptPolicy() {
        return attemptPolicy;
    }

    @Override
    public final String getValue() {
        return transactionId;
    }
}
