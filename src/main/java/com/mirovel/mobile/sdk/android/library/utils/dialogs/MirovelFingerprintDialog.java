/*
 * Contract for a fingerprint popup that opens for a user profile, closes, and is notified when a
 * fingerprint arrives.
 */
package com.mirovel.mobile.sdk.android.library.utils.dialogs;

import com.mirovel.mobile.sdk.android.library.model.entity.UserProfile;

public interface MirovelFingerprintDialog {
    void showFingerprintPopup(final UserProfile userProfile);

    void closeFingerprintPopup();

    void onFingerprintReceived();
}
