/*
 * Process-wide holder for the PIN and fingerprint dialog implementations and the confirmation
 * strategies. initialize must run before getInstance, which returns null until then, and repeat
 * calls keep the first instance. Setters and getters only store and return references, so each
 * getter returns null until its setter has run.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import com.mirovel.mobile.sdk.android.library.utils.dialogs.ConfirmationDialogSelector;
import com.mirovel.mobile.sdk.android.library.utils.dialogs.ConfirmationWithFingerprint;
import com.mirovel.mobile.sdk.android.library.utils.dialogs.ConfirmationWithPin;
import com.mirovel.mobile.sdk.android.library.utils.dialogs.MirovelCreatePinDialog;
import com.mirovel.mobile.sdk.android.library.utils.dialogs.MirovelCurrentPinDialog;
import com.mirovel.mobile.sdk.android.library.utils.dialogs.MirovelFingerprintDialog;

public final class DialogRegistry {

    private MirovelCreatePinDialog createPinDialog;
    private MirovelCurrentPinDialog currentPinDialog;
    private MirovelFingerprintDialog fingerprintDialog;

    private ConfirmationWithPin confirmationWithPin;
    private ConfirmationWithFingerprint confirmationWithFingerprint;
    private ConfirmationDialogSelector confirmationDialogSelector;

    /**
     * Stays null until initialize runs; nothing in this class clears it again.
     */
    private static DialogRegistry instance;

    private DialogRegistry() {
    }

    public void setCreatePinDialog(MirovelCreatePinDialog createPinDialog) {
        this.createPinDialog = createPinDialog;
    }

    public MirovelCreatePinDialog getCreatePinDialog() {
        return createPinDialog;
    }

    public void setCurrentPinDialog(MirovelCurrentPinDialog currentPinDialog) {
        this.currentPinDialog = currentPinDialog;
    }

    public MirovelCurrentPinDialog getCurrentPinDialog() {
        return currentPinDialog;
    }

    public void setFingerprintDialog(MirovelFingerprintDialog fingerprintDialog) {
        this.fingerprintDialog = fingerprintDialog;
    }

    public MirovelFingerprintDialog getFingerprintDialog() {
        return fingerprintDialog;
    }

    /**
     * Returns a new handler on each call, wired to the selector set at that moment. A later
     * setConfirmationDialogSelector does not reach handlers already created, and a null selector
     * makes their show call fail.
     */
    public ConfirmationDialogHandler createConfirmationDialog() {
        ConfirmationDialogHandler confirmationDialog = new ConfirmationDialogHandler();
        confirmationDialog.setDialogSelector(confirmationDialogSelector);
        return confirmationDialog;
    }

    public void setConfirmationWithPin(ConfirmationWithPin confirmationWithPin) {
        this.confirmationWithPin = confirmationWithPin;
    }

    public ConfirmationWithPin getConfirmationWithPin() {
        return confirmationWithPin;
    }

    public void setConfirmationWithFingerprint(ConfirmationWithFingerprint confirmationWithFingerprint) {
        this.confirmationWithFingerprint = confirmationWithFingerprint;
    }

    public ConfirmationWithFingerprint getConfirmationWithFingerprint() {
        return confirmationWithFingerprint;
    }

    /**
     * Call this before createConfirmationDialog, since each handler copies the reference when it
     * is built.
     */
    public void setConfirmationDialogSelector(ConfirmationDialogSelector selector) {
        this.confirmationDialogSelector = selector;
    }

    public static DialogRegistry getInstance() {
        return instance;
    }

    /**
     * Creates the instance only once; a second call leaves the existing one and the dialogs stored
     * in it untouched.
     */
    public static void initialize() {
        if(instance == null) {
            instance = new DialogRegistry();
        }
    }
}
