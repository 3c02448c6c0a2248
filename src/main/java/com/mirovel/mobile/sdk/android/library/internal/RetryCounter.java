/*
 * Counts attempts in the supplied PreferencesStorage under one key built by decodeString, so the
 * count survives restarts and is shared by every counter on that storage. increment reads the
 * count and writes it back plus one, reset writes 0, and the two queries compare the stored count
 * with maxAttempts.
 */
package com.mirovel.mobile.sdk.android.library.internal;

public final class RetryCounter {

  private static final byte[] encodedBytes = new byte[]{39, -79, 39, -105, -17, 4, 15, -4, 0, 12, -14, 28, -16, 14, -3, 4, 48, -48, 3, 18, -5, 0, -1, 4};

  private PreferencesStorage preferences;
  private final int maxAttempts;

  public RetryCounter(PreferencesStorage preferences, int maxAttempts) {
    this.preferences = preferences;
    this.maxAttempts = maxAttempts;
  }

  public final void reset() {
    byte s0 = (byte) encodedBytes[8];
    byte s1 = s0;
    byte s2 = s1;
    // Every method passes the table entry at index 8 as all three seeds, so they all address the
    // same key.
    preferences.putInteger(decodeString(s0, s1, s2).intern(), 0);
  }

  public final void increment() {
    byte s0 = (byte) encodedBytes[8];
    byte s1 = s0;
    byte s2 = s1;
    int value = preferences.getInteger(decodeString(s0, s1, s2).intern(),
      0);

    byte s3 = (byte) encodedBytes[8];
    byte s4 = s3;
    byte s5 = s4;
    preferences.putInteger(decodeString(s3, s4, s5).intern(),
      value + 1);
  }

  public final boolean isLimitReached() {
    byte s0 = (byte) encodedBytes[8];
    byte s1 = s0;
    byte s2 = s1;
    // A missing key counts as 0, so a fresh store reports the limit reached only when maxAttempts
    // is 0 or less.
    return preferences.getInteger(decodeString(s0, s1, s2).intern(),
      0) >= this.maxAttempts;
  }

  public final int getRemainingAttempts() {
    byte s0 = (byte) encodedBytes[8];
    byte s1 = s0;
    byte s2 = s1;
    int value = preferences.getInteger(decodeString(s0, s1, s2).intern(),
      0);

    // The result is not clamped, so after more increments than maxAttempts it goes negative; for
    // example, 5 - 7 = -2.
    return maxAttempts - value;
  }

  // Rebuilds an obfuscated string from the table entries.
  private static String decodeString(byte sizeSeed, short valueSeed, int offsetSeed) {
    byte[] coded = encodedBytes;
    int n = 97 - (valueSeed << 2);
    // Buffer length is 21 + 2*sizeSeed, and the first byte is 97 - 4*valueSeed. Reading starts at
    // 4 - 3*offsetSeed, and each next byte subtracts the entry and adds 3.
    final byte[] buffer = new byte[21 + (sizeSeed << 1)];
    int last = buffer.length - 1;
    for(int k = 4 - offsetSeed * 3, i = 0; ; k++)
    {
      buffer[ i] = (byte) n;
      if (i++ == last) break;
      byte b = coded[k];
      n -= b;
      n += 3;
    }
    return new String(buffer, 0);
  }
}
