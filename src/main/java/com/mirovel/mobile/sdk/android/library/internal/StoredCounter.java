/*
 * Keeps one integer in a dedicated PreferencesStorage whose name and key both come from
 * decodeString. reset stores 3, and getCount returns the stored value, or 1 if nothing was ever
 * written; no method here decrements it.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import android.content.Context;

public final class StoredCounter {

  private static final byte[] encodedBytes = new byte[]{71, 93, 115, -97, -2, 13, -17, 13, -6, -6, 2, 20, -23, 17, -13, -1, 10, -6, 1, 1, 9, -2, -2, -5, 5, 22, -17, -7, 21, -15, -13, -1, 10, -6, 1};

  private PreferencesStorage preferences;

  public StoredCounter(Context context) {
    byte s0 = (byte) encodedBytes[18];
    byte s1 = s0;
    preferences = new PreferencesStorage(context,
      decodeString(s0, s1, s1).intern());
  }

  public final void reset() {
    byte s0 = (byte) encodedBytes[18];
    // The key seeds are one below the table entry at index 18, while the file name uses the entry
    // itself, so the name and the key are built from different seeds.
    byte s1 = (byte) (s0 - 1);
    byte s2 = (byte) s1;
    preferences
      .putInteger(
        decodeString(s1, s2, s2)
          .intern(), 3);
  }

  public final int getCount() {
    byte s0 = (byte) encodedBytes[18];
    byte s1 = (byte) (s0 - 1);
    byte s2 = (byte) s1;
    // The default of 1 applies only before the first reset, after which the stored 3 is returned.
    return preferences.getInteger(decodeString(s1, s2, s2)
      .intern(), 1);
  }

  // Rebuilds an obfuscated string: each character is the previous one minus the next table entry.
  private static String decodeString(int sizeSeed, int valueSeed, int offsetSeed) {
    byte[] coded = encodedBytes;
    int n = 112 - valueSeed;
    // Buffer length is 16 + sizeSeed, the first byte is 112 - valueSeed, and the table is read
    // from offsetSeed*15 + 4 onward.
    final byte[] buffer = new byte[16 + sizeSeed];
    int last = buffer.length - 1;
    for(int k = offsetSeed * 15 + 4, i = 0; ; k++)
    {
      buffer[ i] = (byte) n;
      if (i++ == last) break;
      n -= coded[k];
    }
    return new String(buffer, 0);
  }
}
