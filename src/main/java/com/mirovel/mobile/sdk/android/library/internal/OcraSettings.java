package com.mirovel.mobile.sdk.android.library.internal;

import com.google.gson.annotations.SerializedName;

/**
 * The server's OCRA challenge: the suite, the question and, when the suite counts, the counter
 * (null means a time step is used).
 */
public final class OcraSettings {
    @SerializedName("suite") private String suite;
    @SerializedName("question") private String question;
    @SerializedName("counter") private Long counter;

    public final String getSuite() {
        return suite;
    }

    public final String getQuestion() {
        return question;
    }

    public final Long getCounter() {
        return counter;
    }
}
