package com.mirovel.mobile.sdk.android.library.internal;

/**
 * Random identifiers (OAuth state, profile ids, padding) of letters and digits.
 */
public final class RandomIdGenerator {

    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    public String generate(final int length) {
        final StringBuilder text = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            text.append(ALPHABET.charAt(RandomSource.getInstance().nextInt(ALPHABET.length())));
        }
        return text.toString();
    }
}
