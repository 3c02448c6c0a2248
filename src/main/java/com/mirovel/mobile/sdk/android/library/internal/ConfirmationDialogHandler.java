/*
 * Shows a two-button confirmation dialog chosen by authentication type and passes the user's
 * choice to a ConfirmationHandler. showConfirmationDialog takes its default button labels from the
 * lookupBytes table through decode. When authenticationType matches another decoded value, it uses
 * a second pair of labels instead. It then asks the injected ConfirmationDialogSelector which
 * dialog to show. setDialogSelector must run before any show call, as
 * DialogRegistry.createConfirmationDialog does, or the final call dereferences null.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import com.mirovel.mobile.sdk.android.library.model.entity.UserProfile;
import com.mirovel.mobile.sdk.android.library.utils.dialogs.AlertInterface;
import com.mirovel.mobile.sdk.android.library.utils.dialogs.ConfirmationDialogSelector;

public final class ConfirmationDialogHandler implements DialogConfirmation {
    private static final byte[] lookupBytes = new byte[]{90, 84, -95, -51, -23, -2, 9, 0, -12, -9, 8, 3, -1, -22, 12, -37, -3, -5, -14, -7, -38, 5, -5, -8, -36, -12, -14, -23, -4, -13, 80, -76, -13, 80, -81, -4, -8, 81, -80, 5};

    private ConfirmationDialogSelector dialogSelector;

    public final void setDialogSelector(ConfirmationDialogSelector selector) {
        this.dialogSelector = selector;
    }

    /**
     * authenticationType must be non-null, because equals is called on it before the dialog is
     * picked.
     */
    public final void showConfirmationDialog(String message, UserProfile userProfile, String authenticationType, final DialogConfirmation.ConfirmationHandler confirmationCallback) {
        final DialogConfirmation.ConfirmationHandler confirmationDialogHandler = confirmationCallback;
        byte start = (byte)lookupBytes[7];
        byte param = (byte)lookupBytes[10];
        String positiveButtonText = decode(start, param, (byte)(param + 3));
        param = (byte)lookupBytes[11];
        byte lengthParam = (byte)(lookupBytes[6] + 1);
        String negativeButtonText = decode(param, lengthParam, (byte)(lengthParam << 1));

        // decodeSeed is a non-final static, so any change to it changes the value this comparison
        // matches.
        if(authenticationType.equals(decode((byte)(decodeSeed & 120), (byte)(-lookupBytes[5]), (byte)lookupBytes[7]))) {
            positiveButtonText = decode((byte)(lookupBytes[14] - 1), (byte)lookupBytes[6], (byte)16);
            negativeButtonText = decode((byte)19, (byte)lookupBytes[7], (byte)(-lookupBytes[4]));
        }

        // The positive button reports confirmed and the negative button reports canceled to the
        // caller's handler.
        AlertInterface.AlertHandler alertHandler = new AlertInterface.AlertHandler() {
            @Override
            public final void alertPositiveClick() {
                confirmationDialogHandler.confirmed();
            }

            @Override
            public final void alertNegativeClick() {
                confirmationDialogHandler.canceled();
            }
        };
        this.dialogSelector.selectConfirmationDialog(authenticationType).showAlert(null, message, userProfile, positiveButtonText, negativeButtonText, alertHandler);
    }

    private static int decodeSeed = 167;
    /**
     * Writes start + 65 as the first byte. Each next byte is the previous one minus 3 and minus
     * the key values, read upward from offset + 4, for 14 - lengthReduction bytes in all, so
     * lengthReduction must stay below 14. Bytes become chars with a zero high byte, and the result
     * is interned.
     */
    private static String decode(int start, short lengthReduction, byte offset) {
        byte[] key = lookupBytes;
        byte[] decoded = new byte[14 - lengthReduction];
        int index = 0;
        int keyIndex = offset + 4;
        int lastIndex = decoded.length - 1;
        int current = start + 65;

        while(true) {
            decoded[index] = (byte)current;
            if(index == lastIndex) {
                return (new String(decoded, 0)).intern();
            }
            ++index;
            current = current - key[keyIndex] - 3;
            ++keyIndex;
        }
    }
}
