/*
 * Adds a signed client assertion header to an OkHttp request. The header line is a prefix decoded
 * from lookupBytes followed by the signing input that ClientAssertionBuilder builds from the given
 * signature.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import com.squareup.okhttp.Headers;
import com.squareup.okhttp.Request;

public final class RequestHeaderSigner {

    private static final byte[] lookupBytes = new byte[]{121, -45, 23, 9, -52, 1, 12, -7, -3, 9, -17, 25, -19, 11, -6, 1, 52};

    public static Request withSignedHeader(Request request, String signature) {
        Headers headers = request.headers();
        String decoded;
        byte seed = (byte)(lookupBytes[5] - 1);
        decoded = decode(seed, (byte)seed, (byte)(-lookupBytes[5]));
        String clientAssertion = decoded.intern() + new ClientAssertionBuilder().setSignature(signature).buildSigningInput();
        Headers.Builder headersBuilder = headers.newBuilder();
        // Headers.Builder.add(String) takes a whole header line, so the joined string must hold
        // both name and value. It appends, keeping any existing header of that name.
        headersBuilder.add(clientAssertion);
        headers = headersBuilder.build();
        Request.Builder requestBuilder = request.newBuilder();
        requestBuilder.headers(headers);
        // OkHttp requests are immutable, so the caller must use this returned copy.
        return requestBuilder.build();
    }

    /**
     * keyIndex is bumped before each write, so subtraction starts at key[offset + 5]. The length
     * is lengthFactor * 4 + 14, and the first byte is startFactor * 3 + 65.
     */
    private static String decode(byte startFactor, int lengthFactor, int offset) {
        byte[] key = lookupBytes;
        byte[] decoded = new byte[lengthFactor * 4 + 14];
        int index = -1;
        int lastIndex = decoded.length - 1;
        int keyIndex = offset + 4;
        int current = startFactor * 3 + 65;

        do {
            ++index;
            ++keyIndex;
            decoded[index] = (byte)current;
            if(index == lastIndex) {
                break;
            }
            current -= key[keyIndex];
        } while(true);

        return new String(decoded, 0);
    }
}
