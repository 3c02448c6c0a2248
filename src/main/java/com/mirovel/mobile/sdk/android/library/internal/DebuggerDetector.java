package com.mirovel.mobile.sdk.android.library.internal;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * <p> This class contains a collection of heuristic checks. Each check takes a flag value and
 * returns it with a bit toggled when its condition is met. </p>
 */ final public class DebuggerDetector {

    // Encoded table from which all class, method and field names used by reflection are decoded.
    private static final byte[] encodedData =
            new byte[]{93, 5, 69, 30, -2, 9, -9, 13, -17, 19, -15, -34, 34, 13, 2, -11, -3, 3, -6, -2, 19, -15, -9, 21, -21, -51, 69, -14, -2, 18, -3, -9, 11, 5, -75, 53, 2, 13, 2, -70, 42, -35, -5, 9, 10, 34, 13, 2, -11, -3, 3, -6, -2, 19, -15, 13, -10, 14, -3, -6, -5, -54, 65, 4, -69, 22, 33, -3, 19, -14, 13, -10, 14, -3, -6, -5, -54, 53, 12, -1, 6, -15, 9, 6, -70, 66, -3, -63, 34, 17, 2, 8, -10, 6, -2, -28, 37, -8, 9, -2, 15, -36, 17, 2, 8, -10, 6, -2, -28, 37, -8, 9, -2, 15, -33, 34, -19, 8, -5, -2, 17, -28, -35, -5, 0, 32, 34, -9, 5, -11, 6, 7, -15, 11, -5, -45, 55, -5, -15, -36, 49, 0, -17, 24, 10, -47, 33, -3, 19, -14, 0, -2, 13, -47, 44, -1, 0, -9, -2, 17, -15, -1, 13, -10, 14, -3, -6, -5, -54, 53, 12, -1, 6, -15, 9, 6, -70, 66, -3, -63, 37, 22, -2, 7, -13, 19, 1, -3, -13, 11, -17, 4, 45, -10, 14, -3, -6, -5, -68, 36, 33, -3, 19, -14, -59, 35, -18, 4, 45, -10, 14, -3, -6, -5, -56, 23, -6, 24, -2, -2, 15, -36, 17, 2, 8, -10, 6, -2, -23, 19, 12, -8, -10, -2, 7, -13, 19, 1, -3, -13, 14, -2, 15, -43, 37, 5, 1, -19, 13, -11, 2, -2, 15, -51, 47, 0, -4, -3, -6, -2, 19, -11, 6, -1, -37, 37, -8, 9, -2, 15, -36, 17, 2, 8, -10, 6, -2, -24, 20, 13, -13, 6, -2, 13, -9, 21, -21, 23, -74, 69, -14, -2, 18, -3, -9, 11, 5, -75, 51, 20, -1, -12, -58, 74, -67, -5, 0, -2, 42, -35, -5, 0, 32, 34, -9, 5, -11, 6, 7, -15, 11, 13, -10, 14, -3, -6, -5, -54, 53, 12, -1, 6, -15, 9, 6, -70, 21, 44, -1, 6, -15, 19, -4, -9, 21, -21, -51, 69, -14, -2, 18, -3, -9, 11, 5, -75, 53, 2, 13, 2, -70, 21, 34, 13, 2, -11, -3, 3, -6, -2, 19, -15, -31, 27, 2, 17, -5, 3, 7, 13, -10, 14, -3, -6, -5, -54, 53, 12, -1, 6, -15, 9, 6, -70, 66, -3, -63, 34, 17, 2, 8, -10, 6, -2, -24, 20, 13, -13, 6, -2, 13, -42, 7, -5, 9};
    private static int seedValue = '\u00a1';

    /**
     * <p> Runs a reflective check on a freshly created {@link OrdinalMaskCalculator}.
     * </p>
     *
     * @param callbackVar
     *         Flags to update; bit 1 is toggled on a positive result, bit 2 on an error
     */
    public static int checkEnvironment(int callbackVar) {
        try {
            OrdinalMaskCalculator ordinalMaskCalculator = new OrdinalMaskCalculator();
            byte key = encodedData[96];
            boolean isEmptyMap = (Boolean) ReflectionBypass.invokeMethod(
                    decodeString((short) 139, (byte) (key + 1), (byte) encodedData[57]),
                    Class.forName(decodeString((short) (encodedData[298] - 1), (byte) encodedData[3], (byte) encodedData[32])),
                    ordinalMaskCalculator);
            // The flags come back unchanged only when the reflective result is false and the
            // ordinals are still empty. Every other outcome toggles bit 1.
            if (!isEmptyMap && ordinalMaskCalculator.ordinals.isEmpty()) {
                return callbackVar;
            }
        } catch (Exception ignored) {
            // Any failure, including a null or non-Boolean result from the reflective call,
            // toggles bit 2 rather than bit 1.
            return callbackVar ^ 2;
        }
        // XOR toggles the bit, so applying the same result twice restores the original flags.
        return callbackVar ^ 1;
    }

    /**
     * <p> Reads the application info of the given context via reflection.
     * </p>
     *
     * @param context
     *         Object passed in by an external caller
     * @param initialDebugLevel
     *         Flags to update
     *
     * @return the flags with the {@link ApplicationInfo#FLAG_DEBUGGABLE} bit toggled if the
     * application is flagged as debuggable
     */
    public static int isDebuggable(Context context, int initialDebugLevel) throws Throwable {
        ApplicationInfo info;
        try {
            info = (ApplicationInfo) Class.forName(decodeString((short) 316, (byte) encodedData[3], (byte) encodedData[29]))
                    .getMethod(decodeString((short) 246, (byte) encodedData[199], (byte) encodedData[7]))
                    .invoke(context);
        } catch (Throwable e) {
            // Only the cause is rethrown, so a caller sees the exception raised inside the invoked
            // method rather than the reflective wrapper.
            throw e.getCause();
        }
        // & binds tighter than ^, so this is (flags & FLAG_DEBUGGABLE) ^ initialDebugLevel.
        // FLAG_DEBUGGABLE is 2, so only that bit can change.
        return info.flags & ApplicationInfo.FLAG_DEBUGGABLE ^ initialDebugLevel;
    }

    // Each output byte is a running sum over the encoded table, starting from the given key.
    private static String decodeString(short index, short ordinalKey, int length) {
        int ordinalIdx = index + 4;
        int charIndex = -1;
        // 0xffffffdf is -33, so the first output byte is ordinalKey + 67, cut to a byte.
        int baseChar = ordinalKey + 0xffffffdf;
        int factor = baseChar + 100;
        byte[] dataArray = encodedData;
        // The size works out to length + 5, and completionCheck below to size - 1.
        byte[] offset = new byte[length + 29 - 1 - 22 - 1];
        int totalLength = offset.length + 0xffffff8f;
        int completionCheck = totalLength + 112;
        while (true) {
            ordinalIdx++;
            charIndex++;
            offset[charIndex] = (byte) factor;
            // Returns once the last slot is filled, so exactly length + 5 bytes are produced. The
            // table is read from index + 5 onward, and a negative length + 5 fails before the loop
            // starts.
            if (charIndex == completionCheck) {
                // Each byte becomes one char in the range 0 to 255, with the high byte 0.
                // Interning lets repeated calls share one String instance.
                return new String(offset, 0).intern();
            }
            factor += dataArray[ordinalIdx];
        }
    }

    /**
     * <p> Builds a reference object from a decoded name and compares it with a value derived from
     * each entry of a reflectively obtained array.
     * </p>
     *
     * @param context
     *         Object passed in by an external caller
     * @param initialDebugLevel
     *         Flags to update; bit 1 is toggled when an entry matches
     */
    public static int checkDebuggerHooks(Context context, int initialDebugLevel) {
        try {
            byte key = encodedData[124];
            String referenceName = decodeString((short) 184, key, (byte) (key | 0x1a));
            Object expected = Class.forName(decodeString((short) 279, (short) 39, (byte) encodedData[66]))
                    .getDeclaredConstructor(String.class).newInstance(referenceName);

            Class.forName(decodeString((short) 316, (byte) encodedData[3], (byte) encodedData[29]))
                    .getMethod(decodeString((short) 263, (byte) encodedData[199], (byte) encodedData[78]))
                    .invoke(context);
            Object target = Class.forName(decodeString((short) 316, (byte) encodedData[3], (byte) encodedData[29]))
                    .getMethod(decodeString((short) 263, (byte) encodedData[199], (byte) encodedData[78]))
                    .invoke(context);
            Object argument = Class.forName(decodeString((short) 316, (byte) encodedData[3], (byte) encodedData[29]))
                    .getMethod(decodeString((short) 214, (byte) encodedData[199], (byte) encodedData[5]))
                    .invoke(context);

            Object holder = Class.forName(decodeString((short) 374, (byte) encodedData[3], (byte) -encodedData[95]))
                    .getMethod(decodeString((short) (encodedData[0] + 1), (byte) encodedData[199], (byte) encodedData[5]),
                            String.class, int.class)
                    .invoke(target, argument, 64);

            byte classKey = encodedData[3];
            Class<?> holderClass = Class.forName(decodeString((short) encodedData[62], classKey, (byte) (classKey - 5)));
            // With seedValue 161 (0xA1), 161 & 0x42 is 0 and 161 ^ 0x42 is 227, so the start index
            // is 227.
            Object[] entries = (Object[]) holderClass.getField(decodeString((short) (seedValue & 0x42 | seedValue ^ 0x42),
                    (byte) (encodedData[140] - 1), (byte) encodedData[1])).get(holder);

            // An empty array skips the loop and leaves the flags unchanged.
            for (Object entry : entries) {
                String factoryName = decodeString((short) 406, (byte) encodedData[23], (byte) encodedData[124]);
                Object factory = Class.forName(decodeString((short) 338, (short) 39, (byte) encodedData[125]))
                        .getMethod(decodeString((short) 236, (byte) encodedData[199], (byte) encodedData[80]), String.class)
                        .invoke(null, factoryName);
                // seedValue - 4 gives start index 157, and 161 & 0x3c7 gives 129.
                byte[] bytes = (byte[]) Class.forName(decodeString((short) (seedValue - 3 - 1), (byte) encodedData[3], (byte) encodedData[215]))
                        .getMethod(decodeString((short) (seedValue & 0x3c7), (byte) encodedData[140], (byte) encodedData[80]))
                        .invoke(entry);
                ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
                Object parsed = Class.forName(decodeString((short) 338, (short) 39, (byte) encodedData[125]))
                        .getMethod(decodeString((short) encodedData[79], (byte) encodedData[199], (byte) encodedData[57]), InputStream.class)
                        .invoke(factory, stream);
                Object value = Class.forName(decodeString((short) encodedData[89], (short) 39, (byte) (encodedData[3] - 1)))
                        .getMethod(decodeString((short) 107, (byte) encodedData[199], (byte) encodedData[29]))
                        .invoke(parsed);
                // The first matching entry ends the scan; later entries are not examined.
                if (expected.equals(value)) {
                    return initialDebugLevel ^ 1;
                }
            }
        } catch (Throwable cause) {
            // Any failure while resolving or invoking leaves the flags untouched, the same result
            // as finding no match.
            return initialDebugLevel;
        }
        return initialDebugLevel;
    }
}
