package com.mirovel.mobile.sdk.android.library.utils.dialogs;

import com.mirovel.mobile.sdk.android.library.handlers.MirovelPinProvidedHandler;
import com.mirovel.mobile.sdk.android.library.model.entity.UserProfile;

/**
 * Asks the user for a new PIN and hands it to handler.
 */
public interface MirovelCreatePinDialog extends MirovelPinValidationDialog {
    void createPin(UserProfile userProfile, MirovelPinProvidedHandler handler);
}
