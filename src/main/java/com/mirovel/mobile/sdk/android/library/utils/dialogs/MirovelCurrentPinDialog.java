package com.mirovel.mobile.sdk.android.library.utils.dialogs;

import com.mirovel.mobile.sdk.android.library.handlers.MirovelPinProvidedHandler;
import com.mirovel.mobile.sdk.android.library.model.entity.UserProfile;

/**
 * Asks the user for the current PIN and hands it to handler.
 */
public interface MirovelCurrentPinDialog {
    void getCurrentPin(UserProfile userProfile, MirovelPinProvidedHandler handler);
}
