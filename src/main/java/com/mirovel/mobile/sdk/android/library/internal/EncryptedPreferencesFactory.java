/*
 * Holds one process-wide SecureStringCipher and opens EncryptedSharedPreferences wrappers around
 * private SharedPreferences files that use it. initEncryptor must run before openPreferences,
 * because openPreferences throws IllegalStateException while no cipher is set. Each open also
 * migrates stored data when the wrapper reports that migration is needed.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import android.content.Context;
import android.content.SharedPreferences;

public final class EncryptedPreferencesFactory {

  private static final byte[] obfuscatedBytes = new byte[] { 75, -73, 37, 21, -33, 4, -6, 14, 6, 0, -12, 83, -86, 23, -17, 84, -77, 0, -4, 85, -72, -4, 6, -10, 12, 9, -10, 4, -16, 22, 2, 69, -86, 15, -10, 13, 73, -72, -4, 6, -10, 77, 0, 10, -76, 9, -14, 13, -6, 12 };
  /**
   * Static and null until initEncryptor runs; each later call replaces it, so openPreferences uses
   * whichever cipher was set last.
   */
  private static SecureStringCipher encryptor;

  public static void initEncryptor(final Object passphrase) {
    encryptor = new SecureStringCipher(passphrase);

  }

  /** The shared cipher, also used by the client secret helper. */
  static SecureStringCipher getEncryptor() {
    // Returns null if initEncryptor has not been called yet.
    return encryptor;
  }

  public static EncryptedSharedPreferences openPreferences(final Context context, final String preferencesName) {
    if (encryptor == null) {
      throw new IllegalStateException((decodeString(obfuscatedBytes[9], (byte)(obfuscatedBytes[9] - 1), obfuscatedBytes[9])).intern());
    }
    final SharedPreferences rawPreferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
    final EncryptedSharedPreferences encryptedPreferences = new EncryptedSharedPreferences(rawPreferences, encryptor);
    // Migration runs before the wrapper is returned, so callers never get a wrapper that still
    // needed migrate.
    if (encryptedPreferences.isMigrationNeeded()) {
      encryptedPreferences.migrate();
    }
    return encryptedPreferences;
  }

  // Rebuilds a string from the running differences stored in obfuscatedBytes
  private static String decodeString(final byte seed, final int offset, final int lengthSeed)
  {
    int current = 80 - seed * 2;
    final byte[] source = obfuscatedBytes;
    // The result has 47 - 2 * lengthSeed bytes, so lengthSeed 3 gives 41 bytes. The first byte is
    // 80 - 2 * seed, and index is advanced before each read, so the first difference comes from
    // source[offset + 5].
    final int length = 47 - lengthSeed * 2;
    int index = offset + 4;
    final byte[] result = new byte[length];
    final int last = length - 1;
    int position = 0;
    while (true) {
      result[position] = (byte) current;
      if (position == last) {
        // A high byte of 0 maps each byte to the char with the same unsigned value.
        return (new String(result, 0));
      }
      position++;
      index++;
      current = current - source[index] + 1;
    }
  }
}
