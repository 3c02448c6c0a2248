/*
 * Hands out the android Context held by a ContextModule through the Factory interface. get() fails
 * fast with a NullPointerException when the module has no context. That exception's message is
 * rebuilt at run time from the byte table by decodeString.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import android.content.Context;

public final class ContextProvider implements Factory {
    /**
     * Read only by decodeString, which walks it relative to a computed start index, so changing
     * any entry changes the text decoded from it.
     */
    private static final byte[] encodedStrings = {10, 96, -85, 78, -31, -14, -1, -2, -6, 83, -83, 12, -16, -2, 2, 3, 77, -79, -8, 8, -1, 75, -71, -13, 2, 1, 76, -66, 64, -79, -2, 0, 64, -20, -15, -40, 8, -1, 10, -2, -11, 6, 68, -33, -17, -35, 2, -8, 12, 4, -2, -15, 82, -78, 7, -16, 11, -8, 10};

    private static boolean assertionsDisabled = !ContextProvider.class.desiredAssertionStatus();

    private final ContextModule contextModule;

    private ContextProvider(final ContextModule contextModule) {
        if (!assertionsDisabled && contextModule == null) {
            throw new AssertionError();
        }
        this.contextModule = contextModule;
    }

    @Override
    public final Object get() {
        // The context is fetched from the module on every call rather than cached, so a module
        // that later holds a different context is seen immediately.
        final Context context = contextModule.getContext();
        if (context == null) {
            // The same table entry serves as all three seeds. intern() makes repeated failures
            // share one String instance.
            throw new NullPointerException(decodeString((byte) encodedStrings[31], (byte) encodedStrings[31], (byte) encodedStrings[31]).intern());
        }
        return context;
    }

    public static ContextProvider create(final ContextModule contextModule) {
        return new ContextProvider(contextModule);
    }

    /**
     * Rebuilds a message from the byte table. The result length is 56 - lengthSeed * 3, so
     * lengthSeed = 2 gives 50 bytes. Each next byte is the previous one minus the table entry minus
     * one. Reading starts at index offsetSeed * 4 + 4.
     */
    private static String decodeString(short offsetSeed, short valueSeed, int lengthSeed) {
        byte[] encodedStrings = ContextProvider.encodedStrings;
        int length = 56 - lengthSeed * 3;
        int index = offsetSeed * 4 + 4;
        // The length is 56 - lengthSeed * 3, which is never zero because 56 is not a multiple of
        // 3. A lengthSeed of 19 or more gives a negative size, and this allocation throws
        // NegativeArraySizeException.
        byte[] result = new byte[length];
        int position = 0;
        int value = 67 - valueSeed * 3;

        while (true) {

            result[position++] = (byte) value;

            if (position == length) {
                // The hibyte constructor maps each byte straight to a char with a zero high byte,
                // so no charset lookup is involved.
                return new String(result, 0);
            }

            // Only the low eight bits survive the byte cast above. For example, a value of 5 with
            // an entry of 10 becomes 5 - 11 = -6 and is stored as byte -6.
            value -= encodedStrings[index] + 1;
            index++;
        }
    }
}
