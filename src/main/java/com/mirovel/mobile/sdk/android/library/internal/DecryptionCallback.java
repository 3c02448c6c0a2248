/*
 * Reports how a decryption ended: the plaintext string, or the GeneralSecurityException that
 * stopped it.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import java.security.GeneralSecurityException;

public interface DecryptionCallback {
  void decryptionSuccess(String string);

  void decryptionError(GeneralSecurityException e);
}
