package com.mirovel.mobile.sdk.android.library.internal;

import java.security.SecureRandom;

/**
 * The SDK's source of random numbers.
 */
public final class RandomSource {

    private static final RandomSource instance = new RandomSource();

    private final SecureRandom random = new SecureRandom();

    public static RandomSource getInstance() {
        return instance;
    }

    public SecureRandom getSecureRandom() {
        return random;
    }

    public byte[] nextBytes(final int length) {
        final byte[] bytes = new byte[length];
        random.nextBytes(bytes);
        return bytes;
    }

    /** A number from 0 up to, not including, bound. */
    public int nextInt(final int bound) {
        return random.nextInt(bound);
    }
}
