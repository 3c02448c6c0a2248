/*
 * Produces two independent strings. build joins header and claims with a decoded literal and
 * encodes them as URL-safe, unwrapped Base64 behind a decoded prefix. buildSigningInput places a
 * different decoded prefix before signature. Neither method reads the field used by the other.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import android.util.Base64;

public final class ClientAssertionBuilder {
  private String header;
  private String signature;
  private String claims;

  public ClientAssertionBuilder setHeader(final String header) {
    this.header = header;
    return this;
  }

  public ClientAssertionBuilder setClaims(final String claims) {
    this.claims = claims;
    return this;
  }

  public ClientAssertionBuilder setSignature(final String signature) {
    this.signature = signature;
    return this;
  }

  public String build() {
    return decodeLiteral(0, (short)5, 1).intern() +
           Base64.encodeToString((header + decodeLiteral(0, (short)0, 0).intern() + claims).getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
  }

  public String buildSigningInput() {
    // seed & 7 gives a value from 0 to 7, and shift - 5 gives back that same value as the third
    // argument.
    final byte key = (byte)(seed & 7);
    final byte shift = (byte)(key + 5);
    return decodeLiteral(key, shift, (byte)(shift - 5)).intern() + signature;
  }

  private final static byte[] lookupBytes = {97, 56, 16, -61, -54, -41, -13, -17, 44, -58, -19, -40, -10, -36, 59};
  private static int seed = 121;

  /**
   * The first byte is (xor << 3) + 58, and each later byte is the previous one minus the table
   * entry minus 23. Reading starts at length * 5 + 4, and the result has shift + 1 bytes. For
   * example, shift 5 with length 0 gives 6 bytes and reads indexes 4 to 8.
   */
  private static String decodeLiteral(final int length, final short shift, final int xor) {
    int index = length * 5 + 4;
    final int size = shift + 1;
    int value = (xor << 3) + 58;
    byte[] lookupBytes = ClientAssertionBuilder.lookupBytes;

    byte[] decoded = new byte[size];
    final int last = size - 1;
    int n = 0;
    while (true) {
      decoded[n] = (byte)value;
      if (n == last) {
        return new String(decoded, 0);
      }
      final byte delta = lookupBytes[index];
      n++;
      value = value - delta - 23;
      index++;
    }
  }

}
