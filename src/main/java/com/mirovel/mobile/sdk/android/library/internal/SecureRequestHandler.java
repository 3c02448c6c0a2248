/*
 * Wraps an OkHttp request into an encrypted POST and unwraps the encrypted reply. encryptRequest
 * serializes the request with RequestJsonMapper and encrypts the JSON with a key derived from
 * SecureChannelSession's key material and key id. It posts the result to baseUrl plus a decoded
 * endpoint, with the key id and the payload's header value as headers. decryptResponse reads that
 * header from the reply, decrypts with a freshly derived key and rebuilds a plain Response through
 * RequestJsonMapper. Both methods throw GeneralSecurityException when the session reports no key.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.crypto.spec.SecretKeySpec;

public final class SecureRequestHandler {
    private static int messageSeed;
    private static final byte[] stringData;
    private final KeySpecFactory secretKeyFactory;
    private final SymmetricCrypto cryptoHelper;
    private final RequestJsonMapper requestJsonMapper;
    private final String baseUrl;

    public SecureRequestHandler(String baseUrl) {
        this.baseUrl = baseUrl;
        this.cryptoHelper = new SymmetricCrypto();
        this.secretKeyFactory = new KeySpecFactory();
        this.requestJsonMapper = new RequestJsonMapper();
    }

    public final Request encryptRequest(Request request) throws GeneralSecurityException, IOException {
        String serializedRequest = this.requestJsonMapper.serializeRequest(request);
        // The key is derived again on each call, from the session's current material and id.
        EncryptedPayload encryptedPayload = SymmetricCrypto.encrypt(serializedRequest, getSecretKey());
        String endpoint = decode((byte) -stringData[103], stringData[79], 50);
        String keyIdHeaderName = decode((byte) (stringData[48] + 1), stringData[33], stringData[20]);
        String ivHeaderName = decode(stringData[14], stringData[5], stringData[20]);
        String mediaType = decode(stringData[5], stringData[20], stringData[5]);

        // The original URL, method and headers travel only inside the encrypted body. The outer
        // request is always a POST to one fixed endpoint.
        return new Request.Builder()
                .url(baseUrl + endpoint)
                .addHeader(keyIdHeaderName, SecureChannelSession.getInstance().getKeyId())
                .addHeader(ivHeaderName, encryptedPayload.getHeaderValue())
                .post(RequestBody.create(MediaType.parse(mediaType), encryptedPayload.getContent()))
                .build();
    }

    public final Response decryptResponse(Response response, Request originalRequest) throws IOException, GeneralSecurityException {
        // bytes() reads the whole encrypted body into memory, while the header value comes from
        // the outer response.
        byte[] responseBytes = response.body().bytes();
        // The header name is built with the same decode arguments as ivHeaderName in
        // encryptRequest, and the two must stay identical.
        EncryptedPayload encryptedResponse = EncryptedPayload.create(responseBytes, response.header(decode(stringData[14], stringData[5], stringData[20])));

        String decryptedJson = SymmetricCrypto.decrypt(encryptedResponse, getSecretKey());

        return requestJsonMapper.buildResponse(decryptedJson, originalRequest);
    }

    /**
     * Checked before derivation, so a missing key surfaces as GeneralSecurityException with a
     * decoded message and not as a failure inside deriveKey.
     */
    private static SecretKeySpec getSecretKey() throws GeneralSecurityException {
        if (SecureChannelSession.getInstance().isKeyUnavailable()) {
            throw new GeneralSecurityException(decode((byte) (messageSeed - 1), stringData[22], (byte) (stringData[22] - 3)));
        }
        return KeySpecFactory.deriveKey(SecureChannelSession.getInstance().getKeyMaterial(), SecureChannelSession.getInstance().getKeyId());
    }

    /**
     * Builds length + 12 bytes from 97 - key, subtracting stringData[idx] for each next byte, with
     * idx starting at offset + 4. The result is interned. Example: the header-name call passes
     * stringData[14] = 63, stringData[5] = 0 and stringData[20] = 9, giving 12 bytes read from
     * index 67.
     */
    private static String decode(short offset, short length, int key) {
        int len = length + 12;
        int keyValue = 97 - key;
        int idx = offset + 4;
        int pos = 0;
        byte[] chars = new byte[len];
        while (true) {
            chars[pos] = (byte) keyValue;
            pos++;
            if (pos == len) break;
            keyValue -= stringData[idx];
            idx++;
        }
        return new String(chars, 0).intern();
    }

    static {
        byte[] tempArray = new byte[]{27, 72, -110, -114, -15, 0, 4, 3, 6, 2, -19, 11, -6, 1, 63, -54, -9, 11, -15, -7, 9, -4, 15, 1, -68, 14, 2, -13, 65, -71, 69, 2, -62, 8, -14, 0, 18, -6, 2, 56, -56, -19, 21, -5, 7, -13, 7, 2, 43, -34, -31, 9, -2, -2, -5, 5, 60, -38, -18, -14, 0, 10, -6, 1, 65, -28, -27, 43, -34, -31, 9, -2, -2, -5, 5, 60, -28, -45, -25, 13, -1, -10, 7, 69, -84, 5, 79, -67, -15, 13, 4, -19, 15, 69, -83, 14, 2, -15, 13, -15, 84, -75, 6, -20};
        stringData = tempArray;
        // messageSeed is only ever 75, so getSecretKey decodes its message with offset 74.
        messageSeed = 75;
    }
}
