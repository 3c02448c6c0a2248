/*
 * Exposes four integer constants, TOO_SHORT, SEQUENCE, SIMILAR_DIGITS and BLACKLISTED, which a
 * static initializer sets to 1 through 4.
 */
package com.mirovel.mobile.sdk.android.library.internal;

public final class PinErrorType
{
    private static final byte[] encodedBytes = {
        61, -48, -99, 2, -18, 0, 2, 14, 0, -14, 14, 0, -10, 6, -1, 17, -22, -5, 27, -22,
        5, 8, -21, 11, -3, -5, -5, 8, 3, 9, -3, -13, -14, 14, 0, -10, 6, -1, 17, -22, -5, 27, -28, 12, -1, -8, 6,
        -3, -6, 17
    };
    public static final int TOO_SHORT;
    public static final int SEQUENCE;
    public static final int SIMILAR_DIGITS;
    public static final int BLACKLISTED;

    /**
     * The constants are assigned here and not inline, so they are not compile-time constants;
     * other classes read their values at run time instead of copying them in.
     */
    static
    {
        decode(29, encodedBytes[5], encodedBytes[43]).intern();
        TOO_SHORT = 1;
        decode(encodedBytes[5], encodedBytes[5], encodedBytes[5]).intern();
        SEQUENCE = 2;
        decode(23, encodedBytes[5], (byte) -encodedBytes[14]).intern();
        SIMILAR_DIGITS = 3;
        decode(encodedBytes[13], (byte) -encodedBytes[14], encodedBytes[43]).intern();
        BLACKLISTED = 4;
    }

    // Rebuilds an obfuscated string from encodedBytes
    private static String decode(final int offset, final byte valueKey, final int lengthKey)
    {
        // The result has 19 - lengthKey characters, starting at code 83 - valueKey * 13. Each next
        // code adds source[position], reading from 32 - offset upward. For example, 80 followed by
        // the entries 2 and -3 gives 80, 82 and 79.
        final int length = 19 - lengthKey;
        final byte[] source = encodedBytes;
        int position = 31 - offset;
        int value = 83 - valueKey * 13;
        byte[] decodedBytes = new byte[length];
        final int last = length - 1;
        int i = 0;
        while (true)
        {
            position++;
            decodedBytes[i] = (byte) value;
            if (i == last)
            {
                return new String(decodedBytes, 0);
            }
            i++;
            value += source[position];
        }
    }

    /**
     * The class is final and this constructor is protected, so only code in this package can
     * create an instance; every other member is static.
     */
    protected PinErrorType()
    {
    }
}
