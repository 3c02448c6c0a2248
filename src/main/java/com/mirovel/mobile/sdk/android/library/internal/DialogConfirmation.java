/*
 * Callback contract that reports whether the user confirmed or canceled a dialog.
 */
package com.mirovel.mobile.sdk.android.library.internal;

public interface DialogConfirmation {

	interface ConfirmationHandler {

        void confirmed();

        void canceled();
	}
}
