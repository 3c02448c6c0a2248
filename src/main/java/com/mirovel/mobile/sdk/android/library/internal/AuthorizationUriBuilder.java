/*
 * Builds an authorization request URI by concatenating a base URL, fixed text pieces and the
 * caller's values, then parsing the result with Uri.parse. The chained setters only store fields,
 * so they may be called in any order before buildUri, which reads whatever is set at that moment.
 * Every fixed piece of text comes from decodeLiteral, which rebuilds it from the shared
 * lookupBytes table, so editing that table changes the produced URI. Values are appended exactly
 * as given, so callers must pass text that is already suitable for a URI.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import android.net.Uri;

public final class AuthorizationUriBuilder {
  private String baseUrl;
  private String responseType;
  private String clientId;
  private String redirectUri;
  private String scope;
  private String state;

  /**
   * The value is produced by decodeLiteral from entries of lookupBytes, not supplied by the
   * caller.
   */
  public AuthorizationUriBuilder setDefaultResponseType() {
    this.responseType = decodeLiteral((byte)lookupBytes[7], (byte)lookupBytes[38], (byte)lookupBytes[17]);
    return this;
  }

  public AuthorizationUriBuilder setBaseUrl(final String baseUrl) {
    this.baseUrl = baseUrl;
    return this;
  }

  public AuthorizationUriBuilder setClientId(final String clientId) {
    this.clientId = clientId;
    return this;
  }

  public AuthorizationUriBuilder setRedirectUri(final String redirectUri) {
    this.redirectUri = redirectUri;
    return this;
  }

  public AuthorizationUriBuilder setScope(final String scope) {
    this.scope = scope;
    return this;
  }

  public AuthorizationUriBuilder setState(final String state) {
    this.state = state;
    return this;
  }

  private final static byte[] lookupBytes = {44, -11, 48, -4, -9, 14, 2, 16, -11, 6, 4, 4, -2, 17, 9, -18, -2, 12, 14, -6, 6, 7, -6, -3, 24, -7, 8,
                                             -61, 17, -17, 4, 15, 60, -47, -17, 4, 15, -4, 0, 12, -14, 24, 19, -9, 2, 14, 16, 4, -2, -6, 16, 5, -14, 24,
                                             -19, 6, 12, 2, 22, -16, 18};
  private static int seed = 133;

  /**
   * The first byte is 115 minus length, and each later byte is the previous one minus
   * lookupBytes[index] plus 3. Table reads start at initial + 4, and the result has 16 - step
   * bytes. For example, step 10 gives 6 bytes, and with initial 2 the five reads use indexes 6 to
   * 10. The arguments must keep the size at least 1 and every read index inside the table.
   */
  private static String decodeLiteral(final int length, final int initial, final short step) {
    int value = 115 - length;
    byte[] lookupBytes = AuthorizationUriBuilder.lookupBytes;
    int n = 0;
    int index = initial + 4;
    final int size = 16 - step;

    byte[] decoded = new byte[size];
    while (true) {
      final int next = n + 1;
      decoded[n] = (byte)value;
      if (next != size) {
        value = value - lookupBytes[index] + 3;
        index++;
        n = next;
      } else {
        // String(byte[], int hibyte) with hibyte 0 turns each byte into one char in the range 0 to
        // 255, and the result is interned.
        return new String(decoded, 0).intern();
      }
    }

  }

  public Uri buildUri() {
    // baseUrl must be set, since the StringBuilder(String) constructor throws NullPointerException
    // on null.
    StringBuilder sb = new StringBuilder(baseUrl);
    sb.append(decodeLiteral(68, (byte)(lookupBytes[24] - 1), lookupBytes[38]));
    sb.append(decodeLiteral(52, 57, lookupBytes[31]));
    // Masking with 0x3 keeps the two low bits of seed, giving a length argument from 0 to 3.
    byte shift = (byte)(seed & 0x3);
    byte negated = (byte)-lookupBytes[23];
    sb.append(decodeLiteral(shift, negated, negated));
    sb.append(decodeLiteral(54, 57, lookupBytes[31]));
    // An unset field is appended as the text "null" by StringBuilder.append, so it is not left
    // out.
    sb.append(responseType);
    sb.append(decodeLiteral(77, (byte)-lookupBytes[23], lookupBytes[31]));
    sb.append(decodeLiteral((byte)lookupBytes[7], lookupBytes[31], (byte)lookupBytes[21]));
    sb.append(decodeLiteral(54, 57, lookupBytes[31]));
    sb.append(clientId);
    sb.append(decodeLiteral(77, (byte)-lookupBytes[23], lookupBytes[31]));
    sb.append(decodeLiteral((byte)(seed & 0x3), 42, (byte)lookupBytes[10]));
    sb.append(decodeLiteral(54, 57, lookupBytes[31]));
    sb.append(redirectUri);
    // The scope parameter is added only for a non-null, non-empty value. The other parameters are
    // always present.
    if (scope != null && !scope.isEmpty()) {
      // Each optional or later parameter repeats one pattern: the (77, …) literal, a key literal,
      // the (54, 57, …) literal, then the raw value.
      sb.append(decodeLiteral(77, (byte)-lookupBytes[23], lookupBytes[31]));
      byte paramKey = lookupBytes[38];
      sb.append(decodeLiteral(paramKey, (byte)(paramKey | 0x26), (byte)-lookupBytes[1]));
      sb.append(decodeLiteral(54, 57, lookupBytes[31]));
      sb.append(scope);
    }
    sb.append(decodeLiteral(77, (byte)-lookupBytes[23], lookupBytes[31]));
    byte stateKey = lookupBytes[38];
    sb.append(decodeLiteral(stateKey, (byte)(stateKey | 0x35), (byte)-lookupBytes[1]));
    sb.append(decodeLiteral(54, 57, lookupBytes[31]));
    // state is always appended last, after scope when scope is present.
    sb.append(state);
    return Uri.parse(sb.toString());
  }

}
