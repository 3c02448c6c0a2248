package com.mirovel.mobile.sdk.android.library.utils.dialogs;

/**
 * Told which PIN policy rule a PIN breaks.
 */
public interface MirovelPinValidationDialog {
    void pinTooShort();

    void pinShouldNotBeASequence();

    void pinShouldNotUseSimilarDigits(int maxSimilarDigits);

    void pinBlackListed();
}
