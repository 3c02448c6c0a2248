/*
 * Base for Gson-mapped entities carrying the id in the JSON field participant_id; cachedValue is
 * transient, so Gson skips it and it starts at 0.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import com.google.gson.annotations.SerializedName;

public abstract class Participant {
  @SerializedName("participant_id")
  private String participantId;
  transient int cachedValue;

  public final int getCachedValue() {
    return this.cachedValue;
  }

  public Participant(String participantId) {

    this.participantId = participantId;
  }

  public Participant() {
  }

  public final String getParticipantId() {
    return this.participantId;
  }
}
