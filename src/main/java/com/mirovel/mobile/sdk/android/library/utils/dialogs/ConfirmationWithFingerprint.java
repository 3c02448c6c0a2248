/*
 * Contract for a fingerprint confirmation. A context is set, and showConfirmation displays a
 * message for a profile and reports positive, negative or fallback choices to its handler.
 * Separate calls request, signal and hide the fingerprint step.
 */
package com.mirovel.mobile.sdk.android.library.utils.dialogs;

import android.content.Context;

import com.mirovel.mobile.sdk.android.library.model.entity.UserProfile;

public interface ConfirmationWithFingerprint {

    interface ConfirmationWithFingerprintHandler {
        void confirmationPositiveClick();
        void confirmationNegativeClick();
        void confirmationFallbackClick();
    }

    void setContext(Context context);

    void showConfirmation(String message, UserProfile userProfile, final ConfirmationWithFingerprintHandler handler);

    void askForFingerprint();

    void onFingerprintReceived();

    void hideConfirmation();
}
