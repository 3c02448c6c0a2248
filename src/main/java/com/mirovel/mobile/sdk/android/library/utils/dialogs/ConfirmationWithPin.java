/*
 * Contract for a PIN confirmation prompt. It is given a context and then shown with a title,
 * message, profile and attempt counters. Its handler receives the entered PIN as a char array, or
 * a negative choice.
 */
package com.mirovel.mobile.sdk.android.library.utils.dialogs;

import android.content.Context;

import com.mirovel.mobile.sdk.android.library.model.entity.UserProfile;

public interface ConfirmationWithPin {

    interface ConfirmationWithPinHandler {
        void confirmationPositiveClick(char[] pin);
        void confirmationNegativeClick();
    }

    void setContext(Context context);

    void showConfirmation(String title, String message, UserProfile userProfile, int attemptCount, int maxAllowedAttempts,
            final ConfirmationWithPinHandler handler);
}
