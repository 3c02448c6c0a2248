package com.mirovel.mobile.sdk.android.library.internal;

import java.security.SecureRandom;

/**
 * The SDK's source of random numbers.
 */
public final class ר {

    private static final ר instance = new ר();

    private final SecureRandom random = new SecureRandom();

    public static ר ˊ() {
        return instance;
    }

    public SecureRandom ˋ() {
        return random;
    }

    public byte[] ˋ(final int length) {
        final byte[] bytes = new byte[length];
        random.nextBytes(bytes);
        return bytes;
    }

    /** A number from 0 up to, not including, bound. */
    public int ˊ(final int bound) {
        return random.nextInt(bound);
    }
}
