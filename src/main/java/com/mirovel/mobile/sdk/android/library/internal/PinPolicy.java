package com.mirovel.mobile.sdk.android.library.internal;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The client's PIN rules from its configuration: whether a sequence is allowed, how often one
 * digit may occur, and the PINs that are refused.
 */
public final class PinPolicy {
    @SerializedName("sequence_allowed") private boolean sequenceAllowed;
    @SerializedName("max_similar_digits") private int maxSimilarDigits;
    @SerializedName("blacklist") private List<String> blacklist;

    public final boolean isSequenceAllowed() {
        return sequenceAllowed;
    }

    public final int getMaxSimilarDigits() {
        return maxSimilarDigits;
    }

    public final List<String> getBlacklist() {
        return blacklist;
    }
}
