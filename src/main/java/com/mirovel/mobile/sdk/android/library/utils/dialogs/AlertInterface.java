/*
 * Contract for showing a titled alert tied to a user profile with two button labels, reporting the
 * choice through AlertHandler.
 */
package com.mirovel.mobile.sdk.android.library.utils.dialogs;

import com.mirovel.mobile.sdk.android.library.model.entity.UserProfile;

public interface AlertInterface {

    interface AlertHandler {
        void alertPositiveClick();
        void alertNegativeClick();
    }

    void showAlert(String title, String message, UserProfile userProfile, String okButtonText, String fallbackButtonText, AlertHandler handler);
}
