/*
 * Returns the MirovelClientConfigModel held by a ContextModule, fetching it again on every get()
 * call. When that model is null, get() throws a NullPointerException whose message is built by
 * decode from the data table. Instances come only from create(), which wraps the private
 * constructor.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import com.mirovel.mobile.sdk.android.library.model.MirovelClientConfigModel;

public final class ConfigModelProvider implements Factory {
    private final ContextModule configHolder;
    /**
     * Set in the static block. When assertions are enabled, the constructor rejects a null module
     * with AssertionError.
     */
    private static boolean assertionsDisabled;
    private static final byte[] data = new byte[]{38, -42, -70, 26, -31, -14, -1, -2, -6, 83, -83, 12, -16, -2, 2, 3, 77, -79, -8, 8, -1, 75, -71, -13, 2, 1, 76, -66, 64, -79, -2, 0, 64, -20, -15, -40, 8, -1, 10, -2, -11, 6, 68, -33, -17, -35, 2, -8, 12, 4, -2, -15, 82, -78, 7, -16, 11, -8, 10};

    @Override
    public final Object get() {
        MirovelClientConfigModel holder = this.configHolder.getConfigModel();
        if (holder == null) {
            // data[31] is 0 and is passed for all three decode arguments. That asks for 56 bytes
            // and starts reading the table at index 4.
            byte b1 = data[31];
            throw new NullPointerException(decode(b1, b1, b1).intern());
        }
        return holder;
    }

    private ConfigModelProvider(ContextModule module) {
        if (!assertionsDisabled) {
            if (module == null) {
                throw new AssertionError();
            }
        }
        this.configHolder = module;
    }

    public static ConfigModelProvider create(ContextModule module) {
        return new ConfigModelProvider(module);
    }

    static {
        assertionsDisabled = !ConfigModelProvider.class.desiredAssertionStatus();
    }

    /**
     * Fills 56 - 4*length bytes. The first byte is valueSeed*4 + 67, and each later byte subtracts
     * (data[offset] + 1) from the running value. offset is bumped before each read, so reading
     * starts at index 4 - 3*offsetSeed. new String(bytes, 0) maps each byte to a char with a zero
     * high byte.
     */
    private static String decode(short length, byte offsetSeed, short valueSeed) {
        int seed = valueSeed * 4 + 67;
        int offset = 3 - (offsetSeed * 3);
        byte[] bytes = data;
        int currentChar = -1;
        byte[] array = new byte[56 - (length * 4)];
        int targetPos = array.length - 1;

        do {
            currentChar++;
            offset++;
            array[currentChar] = (byte) seed;
            if (currentChar == targetPos) break;
            seed -= bytes[offset] + 1;
        } while (true);

        return new String(array, 0);
    }
}
