/*
 * Produces an OCRA response through the Ocra library for a question, using either a caller-given
 * counter or one derived from the clock. computeOcra picks the counter. computeOcraWithCounter
 * hex-encodes the counter and the ocraSuite argument and passes both along with a definition
 * string decoded from lookupBytes. decode also supplies the charset name used to turn ocraSuite
 * into bytes.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import com.mirovel.ocra.Ocra;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public final class OcraGenerator {

    private static final byte[] lookupBytes = new byte[]{41, -8, -59, 60, 11, 24, 35, -1, 22, -5, 27, 30, 6, 1, -4, 3, 5, 14, 45, -28, 21, 17, 25, 7, 9, 19, -1, 8, -13, 26, 21, 12, 17, -29, 41, -46};

    public static String computeOcra(String ocraSuite, OcraSettings ocraSettings) {

        if(ocraSettings.getCounter() == null) {
            // Without a stored counter, the clock is cut into five-minute steps: 1,500,000 ms /
            // 300,000 gives 5, so every call within one step gets the same counter.
            return computeOcraWithCounter(ocraSuite, ocraSettings.getQuestion(), System.currentTimeMillis() / (5 * 60 * 1000));
        }
        return computeOcraWithCounter(ocraSuite, ocraSettings.getQuestion(), ocraSettings.getCounter());
    }

    private static String computeOcraWithCounter(String ocraSuite, String question, long counter) {
        // ByteBuffer writes big-endian, so counter 5 becomes 0000000000000005, always 16 hex
        // digits.
        final String hexCounter = toHexString(ByteBuffer.allocate(8).putLong(counter).array());
        String decoded;
        byte seed = (byte)(lookupBytes[13] - 1);
        decoded = decode(seed, (byte)seed, (byte)lookupBytes[13]);
        String ocraDefinition = decoded.intern();
        byte charsetSeed;
        seed = (byte)(charsetSeed = (byte)lookupBytes[13]);
        charsetSeed = (byte)(charsetSeed - 1);
        decoded = decode(seed, seed, charsetSeed);
        // Empty strings fill three argument slots; the hex of ocraSuite goes second and hexCounter
        // goes last.
        return Ocra.generateOCRA(ocraDefinition, toHexString(ocraSuite.getBytes(Charset.forName(decoded.intern()))), "", question, "", "", hexCounter);
    }

    private static String decode(byte startFactor, int offsetFactor, byte lengthFactor) {
        byte[] key = lookupBytes;
        byte[] decoded = new byte[lengthFactor * 24 + 5];
        int keyIndex = 8 - offsetFactor * 4;
        int index = 0;
        int lastIndex = decoded.length - 1;
        int current = startFactor * 6 + 79;

        while(true) {
            decoded[index] = (byte)current;
            if(index == lastIndex) {
                return new String(decoded, 0);
            }
            ++index;
            current = current - key[keyIndex] + 10;
            ++keyIndex;
        }
    }

    /**
     * Emits two uppercase hex digits per byte, zero-padded: -1 masks to 255 and gives FF, while 10
     * gives a and becomes 0A.
     */
    private static String toHexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length);
        byte[] source = bytes;
        int length = bytes.length;
        int index = 0;

        while(true) {
            if(index >= length) {
                return builder.toString();
            }
            byte b = source[index];
            String hex = Integer.toHexString(b & 255);
            if(hex.length() < 2) {
                builder.append(0);
            }
            builder.append(hex.toUpperCase());
            ++index;
        }
    }
}
