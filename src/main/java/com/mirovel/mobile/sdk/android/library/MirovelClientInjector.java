/*
 * Supplies a MirovelClient with its implementation object. injectClient asks the
 * MirovelClientImplFactory held since construction for a value, casts it to MirovelClientImpl and
 * stores it in the client's clientImpl field. Instances come only from create. The factory is
 * checked for null only by an assertion, so that check runs only when assertions are enabled for
 * this class. decodeString builds the message text used when injectClient receives null.
 */
package com.mirovel.mobile.sdk.android.library;

import com.mirovel.mobile.sdk.android.library.internal.MirovelClientImplFactory;
import com.mirovel.mobile.sdk.android.library.internal.Injector;
import com.mirovel.mobile.sdk.android.library.internal.MirovelClientImpl;

public final class MirovelClientInjector implements Injector<MirovelClient> {
    /**
     * Byte table read by decodeString; entries of it are also passed to decodeString as its seed
     * arguments.
     */
    private static final byte[] decodeTable = {
            (byte) 41, (byte) 248, (byte) 197, (byte) 60, (byte) 225, (byte) 242, (byte) 255, (byte) 254,
            (byte) 250, (byte) 83, (byte) 182, (byte) 250, (byte) 3, (byte) 4, (byte) 1, (byte) 238,
            (byte) 83, (byte) 178, (byte) 7, (byte) 247, (byte) 10, (byte) 252, (byte) 242, (byte) 254,
            (byte) 82, (byte) 182, (byte) 250, (byte) 249, (byte) 4, (byte) 78, (byte) 190, (byte) 64,
            (byte) 177, (byte) 248, (byte) 8, (byte) 255, (byte) 75, (byte) 173, (byte) 12, (byte) 254,
            (byte) 0, (byte) 242, (byte) 12, (byte) 246, (byte) 10, (byte) 253
    };

    // Decodes an obfuscated string from decodeTable
    private static String decodeString(short offset, byte lengthSeed, short valueSeed) {
        // index is incremented at the top of each pass, before the update below reads it, so the
        // first table byte consumed is at offset + 5.
        int index = offset + 4;
        byte[] table = decodeTable;
        int value = valueSeed * 3 + 67;
        // Lengths step by three from 43; for example, a lengthSeed of 2 gives 49 bytes.
        int length = lengthSeed * 3 + 43;
        byte[] result = new byte[length];
        int last = length - 1;
        int position = 0;
        while(true){
            index++;
            result[position] = (byte)value;
            // Returns right after the last byte is written, so length - 1 table entries are read;
            // String(byte[], int) with a high byte of 0 maps each byte to a char from 0 to 255.
            if(position == last)
                return new String(result, 0);

            int next = position + 1;
            // Each following byte is the previous value minus the table byte minus one; only the
            // low eight bits are kept by the cast on the next write.
            value = -1 - table[index] + value;
            position = next;
        }
    }

    private static boolean assertionsDisabled;

    static {
        // desiredAssertionStatus is read once, when the class is initialized, so the constructor's
        // null check follows the assertion setting in force at that moment.
        assertionsDisabled = !MirovelClientInjector.class.desiredAssertionStatus();
    }

    private final MirovelClientImplFactory provider;

    @Override
    public final void injectClient(MirovelClient client) {
        // A null client raises NullPointerException with an interned message from decodeString;
        // otherwise the field gets whatever provider.get() returns at the time of this call.
        if(client == null)
            throw new NullPointerException(decodeString((short) decodeTable[6], (byte) decodeTable[40], (byte) decodeTable[40]).intern());
        else
            client.clientImpl = (MirovelClientImpl)provider.get();
    }

    private MirovelClientInjector(MirovelClientImplFactory provider) {
        // With assertions disabled a null provider is accepted here and only fails later, when
        // injectClient calls get on it.
        if(!assertionsDisabled && provider == null)
            throw new AssertionError();
        else
            this.provider = provider;
    }

    public static MirovelClientInjector create(MirovelClientImplFactory provider) {
        // The only way to obtain an instance, because the constructor is private.
        return new MirovelClientInjector(provider);
    }
}
