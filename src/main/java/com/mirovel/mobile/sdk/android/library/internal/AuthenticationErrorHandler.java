/*
 * Translates each authentication outcome reported through MirovelClientAuthenticationHandler into
 * a call on the wrapped resource handler, so that handler sees login problems as resource-call
 * errors. Most callbacks forward straight through. The not-authenticated case reads and sets a
 * retry flag held by the resource handler, and the invalid-grant case throws instead of
 * forwarding.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import com.mirovel.mobile.sdk.android.library.handlers.MirovelClientAuthenticationHandler;
import com.mirovel.mobile.sdk.android.library.handlers.MirovelErrorResourceHandler;

public class AuthenticationErrorHandler<T extends MirovelErrorResourceHandler> implements MirovelClientAuthenticationHandler {

    private static final byte[] STRING_DATA = {106, -77, -100, -99, 33, 5, -84, 80, -1, 4, 0, -10, -7, 10, -7, -69, 73, 5,
            -78, 84, -12, 1, 10, -83, 70, 6, 3, 8};

    private static int decodeSeed = 168;

    /**
     * Every error callback goes through this handler; it is set once in the constructor, so a null
     * here fails on the first error rather than at construction.
     */
    private final T resourceHandler;

    public AuthenticationErrorHandler(final T resourceHandler) {
        this.resourceHandler = resourceHandler;
    }

    /**
     * A successful request needs no reaction from the resource handler.
     */
    @Override
    public void requestSuccess() {

    }

    @Override
    public void requestError() {
        resourceHandler.resourceCallErrorAuthenticationFailed();
    }

    @Override
    public void requestErrorInvalidRequest() {
        resourceHandler.resourceCallBadRequest();
    }

    @Override
    public void requestErrorNotAuthenticated() {
        // The first not-authenticated error finds the flag false and forwards nothing, then sets
        // it; any later one reports an unauthorized client. Nothing in this class clears the flag
        // again.
        if (resourceHandler.isRetry()) {
            resourceHandler.getUnauthorizedClient();
        }
        resourceHandler.setRetry(true);
    }

    @Override
    public void requestErrorInvalidGrant() {
        // This outcome always throws UnsupportedOperationException, with a message built by decode
        // from STRING_DATA.
        final byte seed = (byte) STRING_DATA[10];
        throw new UnsupportedOperationException(decode(seed, seed, seed).intern());
    }

    @Override
    public void requestErrorUnauthorizedClient() {
        resourceHandler.getUnauthorizedClient();
    }

    @Override
    public void requestErrorInvalidScope() {
        resourceHandler.getScopeError();
    }

    @Override
    public void requestErrorInvalidGrantType() {
        resourceHandler.getInvalidGrantType();
    }

    @Override
    public void requestErrorInvalidApplication() {
        // Handled the same way as requestError.
        resourceHandler.resourceCallErrorAuthenticationFailed();
    }

    @Override
    public void requestErrorInvalidProfile() {
        resourceHandler.resourceCallErrorAuthenticationFailed();
    }

    /**
     * Produces lengthSeed*2+25 bytes: the first is 78-valueSeed*2, and each next one adds the
     * following STRING_DATA entry, read from index 4-offsetSeed*3 on. The String(byte[], int)
     * constructor with high byte 0 turns each byte into a char in the 0-255 range.
     */
    private static String decode(final short valueSeed, final short offsetSeed, final byte lengthSeed) {
        final int length = lengthSeed * 2 + 25;
        int position = 4 - offsetSeed * 3;
        int value = 78 - valueSeed * 2;
        final byte[] data = STRING_DATA;
        int index = -1;
        final byte[] out = new byte[length];
        final int last = length - 1;
        if (data == null) {
            position++;
            value = last + value;
        }
        while (true) {
            index++;
            out[index] = (byte) value;
            if (index == last) {
                return new String(out, 0);
            }
            final byte delta = data[position];
            position++;
            value += delta;
        }
    }
}
