package com.mirovel.mobile.sdk.android.library.utils.dialogs;

import android.content.Context;

/**
 * Chooses the confirmation dialog for an authentication type.
 */
public interface ConfirmationDialogSelector {
    AlertInterface selectConfirmationDialog(String authenticationType);

    void setContext(Context context);
}
