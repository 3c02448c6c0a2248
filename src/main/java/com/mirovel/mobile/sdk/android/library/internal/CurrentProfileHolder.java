/*
 * Holds one mutable UserProfile reference with no synchronization, set and read directly, and
 * compares candidates to it with equals.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import android.support.annotation.Nullable;

import com.mirovel.mobile.sdk.android.library.model.entity.UserProfile;

@Internal
public final class CurrentProfileHolder {

  private UserProfile userProfile;

  public final void setProfile(final UserProfile userProfile) {
    this.userProfile = userProfile;
  }

  @Nullable
  public final UserProfile getProfile() {
    return userProfile;
  }

  /**
   * Returns false while nothing is set, even when the argument is also null.
   */
  public final boolean isCurrent(UserProfile userProfile) {
    return this.userProfile == null ?  false : this.userProfile.equals(userProfile);
  }
}
