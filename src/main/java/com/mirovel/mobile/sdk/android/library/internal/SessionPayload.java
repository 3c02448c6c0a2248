/*
 * Gson envelope that pairs a session id with a Participant-based payload, serialised as
 * "session_id" and "payload".
 */
package com.mirovel.mobile.sdk.android.library.internal;

import com.google.gson.annotations.SerializedName;

public final class SessionPayload<T extends Participant> {

    @SerializedName("payload")
    private T payload;

    @SerializedName("session_id")
    private String sessionId;

    public SessionPayload(final String sessionId, final T payload) {
        this.payload = payload;
        this.sessionId = sessionId;
    }

    /**
     * Used by Gson; both fields stay null until deserialisation fills them.
     */
    public SessionPayload() {
    }
}
