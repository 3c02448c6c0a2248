/*
 * Keeps one boolean flag in a dedicated PreferencesStorage, opened on the Context under a name
 * built by decodeString. hasPinFlag reads the flag and setPinFlag turns it on; no method here
 * turns it off. Both methods derive the key from the same table entries.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import android.content.Context;

public final class FlagStore {

  private static final byte[] encodedBytes = new byte[]{61, -9, -52, 70, -1, -9, 2, 2, 5, -5, -25, 17, 24, -13, 3, -14, 3, -31, 41, -11, 15, 7, -9, 4, -11, 6, -1, -41, 41, -13, 1, 10, -7, -1, -1, -9, 2, 2, 5, -5, -25, 17, 24, -13, 3, -14, 3, -31, 41, -11, 15, 7, -9, 4, -11, 6, -1};

  private PreferencesStorage preferences;

  public FlagStore(Context context) {
    // The file name and the key are rebuilt on every call from table entries 4 and 30, so changing
    // either entry moves the stored flag out of reach.
    byte s0 = (byte) encodedBytes[30];
    byte s1 = (byte) (s0 - 1);
    preferences = new PreferencesStorage(context,
      decodeString((short) 29, s1, s1).intern());
  }

  public final boolean hasPinFlag() {
    byte s0 = (byte) encodedBytes[4];
    byte s1 = (byte) encodedBytes[30];
    byte s2 = (byte) (s1 - 1);
    return preferences.getBoolean(decodeString(s0, s1, s2)
      .intern());
  }

  public final void setPinFlag() {
    byte s0 = (byte) encodedBytes[4];
    byte s1 = (byte) encodedBytes[30];
    byte s2 = (byte) (s1 - 1);
    // Writes only when the flag reads false, so repeated calls leave the stored value untouched.
    if (!preferences.getBoolean(decodeString(s0, s1, s2)
      .intern
        ())) {
      byte s3 = (byte) encodedBytes[4];
      byte s4 = (byte) encodedBytes[30];
      byte s5 = (byte) (s4 - 1);
      preferences.putBoolean(decodeString(s3, s4, s5).intern(),
        true);
    }
  }

  // Rebuilds an obfuscated string: each character is the previous one plus the next table entry.
  private static String decodeString(short offset, byte sizeSeed, short valueSeed) {
    byte[] coded = encodedBytes;
    int  n = 111 - (valueSeed << 1);
    // Buffer length is 24 + sizeSeed*7; for example, a sizeSeed of 0 gives 24 bytes. The first
    // byte is 111 - 2*valueSeed, and table reading starts at offset + 5.
    final byte[] buffer = new byte[24 + sizeSeed * 7];
    int last = buffer.length - 1;
    for(int k = offset + 5, i = 0; ; k++)
    {
      buffer[ i] = (byte) n;
      if (i++ == last) break;
      n += coded[k];
    }
    // This String constructor uses 0 as every char's high byte, so each byte becomes the char of
    // its unsigned value, 0 to 255.
    return new String(buffer, 0);
  }
}
