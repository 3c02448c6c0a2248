/*
 * A Gson-serialized request body. Its static factories fill a token and the authenticated flag
 * and, depending on the factory, a refresh token and a type hint. The private constructor means
 * instances come only from these factories, each of which reads the token from
 * ClientToken.getValue.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import com.google.gson.annotations.SerializedName;

public final class TokenRequest {

    /**
     * Steps read only by decodeTokenTypeHint, which also takes its offset and length from entry 7.
     */
    private static final byte[] ENCODED = {29, -78, -113, -56, 4, 6, -6, -1, 14, -18, 18, 3, -8, 6, 7};

    @SerializedName("token")
    private String token;

    @SerializedName("token_type_hint")
    private String tokenTypeHint;

    /**
     * Set only by the refresh and hint factories. Gson omits null fields by default, so the other
     * requests leave it out.
     */
    @SerializedName("refresh_token")
    private String refreshToken;

    /**
     * A primitive, so it is always serialized; only forUnauthenticated sets it to false.
     */
    @SerializedName("authenticated")
    private boolean authenticated;

    public static TokenRequest forUnauthenticated(final ClientToken clientTokens) {
        final TokenRequest tokenRequest = new TokenRequest();
        tokenRequest.token = clientTokens.getValue();
        tokenRequest.authenticated = false;
        return tokenRequest;
    }

    public static TokenRequest forAuthenticated(final ClientToken clientToken) {
        final TokenRequest tokenRequest = new TokenRequest();
        tokenRequest.token = clientToken.getValue();
        tokenRequest.authenticated = true;
        return tokenRequest;
    }

    public static TokenRequest forRefreshToken(final ClientToken clientToken, final String refreshToken) {
        final TokenRequest tokenRequest = new TokenRequest();
        tokenRequest.token = clientToken.getValue();
        tokenRequest.refreshToken = refreshToken;
        tokenRequest.authenticated = true;
        return tokenRequest;
    }

    /**
     * Same as forRefreshToken, plus a token_type_hint built by decodeTokenTypeHint; the second
     * argument is stored as the refresh token.
     */
    public static TokenRequest forTokenTypeHint(final ClientToken clientToken, final String refreshToken) {
        final TokenRequest tokenRequest = new TokenRequest();
        tokenRequest.token = clientToken.getValue();
        tokenRequest.refreshToken = refreshToken;
        tokenRequest.tokenTypeHint = decodeTokenTypeHint().intern();
        tokenRequest.authenticated = true;
        return tokenRequest;
    }

    /**
     * Starts at 102 - 2 * shift, where shift is ENCODED[7] + 1, and adds ENCODED[index] - 1 per
     * step, starting at ENCODED[offset + 5]. The length is 12 - 2 * shift characters.
     */
    private static String decodeTokenTypeHint() {
        final byte offset = ENCODED[7];
        final byte shift = (byte) (offset + 1);
        int index = offset + 4;
        int value = 102 - shift * 2;
        final byte[] chars = new byte[12 - shift * 2];
        for (int pos = 0; ; pos++) {
            index++;
            chars[pos] = (byte) value;
            if (pos == chars.length - 1) {
                return new String(chars, 0);
            }
            value = value + ENCODED[index] - 1;
        }
    }

    private TokenRequest() {
    }
}
