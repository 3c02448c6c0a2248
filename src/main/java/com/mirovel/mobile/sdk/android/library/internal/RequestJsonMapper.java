/*
 * Converts an OkHttp Request into a JSON RequestPayload, and a JSON ResponsePayload back into an
 * OkHttp Response. serializeRequest reads the body as UTF-8 and Base64-encodes it. It also
 * collects the headers, trims the URL to path, query and fragment, and adds a random nonce
 * obtained reflectively from RandomSource and RandomIdGenerator. buildResponse parses the payload
 * and picks a content type from its headers or a fallback. It then Base64-decodes the body and
 * builds an HTTP/1.1 response tied to the original request. requestUri and pathBuilder are
 * per-instance scratch fields rewritten on every serializeRequest call.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import com.google.gson.Gson;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;

import okio.Buffer;

import org.spongycastle.util.encoders.Base64;

public final class RequestJsonMapper {
    /**
     * hash is only ever 3, so the hash - 3 used in collectHeaders and buildResponse is 0.
     * buildPathWithQuery passes it straight as a decode seed.
     */
    private static int hash = 3;
    private URI requestUri;
    private final Gson gson = new Gson();
    private static final byte[] byte_array = new byte[]{90, 84, -95, -51, 13, -2, -6, -5, -8, -4, 17, -13, 4, -3, -65, 62, -14, 15, -17, 13, -73, 68, -1, -4, -15, -6, 10, 23, -15, -1, 8, -9, -71, 82, -7, -81, 78, -17, 15, -1, -16, -71, 51, -5, -11, 42, -3, 4, -17, 7, 4, -73, 37, 35, -11, -13};
    private StringBuilder pathBuilder;

    public final String serializeRequest(Request request) throws IOException {
        try {
            String requestBody;
            RequestBody body = request.body();
            // A request without a body, such as a GET, serializes as an empty string, and its
            // Base64 form is also empty.
            if (body == null) {
                requestBody = "";
            } else {
                Buffer content = new Buffer();
                body.writeTo(content);
                requestBody = content.readUtf8();
            }
            // getBytes() uses the platform default charset, which is UTF-8 on Android, so the
            // bytes match the UTF-8 text read above.
            String encodedBody = Base64.toBase64String(requestBody.getBytes());

            // reflective failures are unwrapped to their cause
            Object randomSource;
            // Each reflective step replaces the thrown wrapper with its cause. A null cause
            // becomes a NullPointerException when thrown. The outer catch rethrows everything
            // unchecked.
            try {
                randomSource = ClassResolver.forName("com.mirovel.mobile.sdk.android.library.internal.RandomSource").getMethod("getInstance", new Class[0]).invoke(null, new Object[0]);
            } catch (Throwable t) {
                throw t.getCause();
            }
            int nonceLength;
            try {
                // The nonce length is whatever nextInt(100) returns on the RandomSource instance.
                // That value is passed as the argument to generate.
                nonceLength = (Integer) ClassResolver.forName("com.mirovel.mobile.sdk.android.library.internal.RandomSource").getMethod("nextInt", int.class).invoke(randomSource, 100);
            } catch (Throwable t) {
                throw t.getCause();
            }
            Object nonceGenerator;
            try {
                nonceGenerator = ClassResolver.forName("com.mirovel.mobile.sdk.android.library.internal.RandomIdGenerator").getDeclaredConstructor(null).newInstance(null);
            } catch (Throwable t) {
                throw t.getCause();
            }
            String nonce;
            try {
                nonce = (String) ClassResolver.forName("com.mirovel.mobile.sdk.android.library.internal.RandomIdGenerator").getMethod("generate", int.class).invoke(nonceGenerator, nonceLength);
            } catch (Throwable t) {
                throw t.getCause();
            }
            // Only the path, query and fragment are kept, escaped as in the URL. Scheme, host and
            // port are dropped.
            String urlWithQuery = buildPathWithQuery(request.urlString());

            // The header map includes the body's content type under a decoded name whenever the
            // body declares one.
            RequestPayload payload = new RequestPayload(urlWithQuery, request.method(), collectHeaders(request, body), encodedBody, nonce);
            return this.gson.toJson(payload);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    private String buildPathWithQuery(String urlString) throws IOException {
        try {
            requestUri = new URI(urlString);
            pathBuilder = new StringBuilder(requestUri.getRawPath());
            String query = requestUri.getRawQuery();
            if (query != null && !query.isEmpty()) {
                pathBuilder.append('?').append(query);
            }

            String fragment = requestUri.getRawFragment();
            if (fragment != null && !fragment.isEmpty()) {
                pathBuilder.append('#').append(fragment);
            }

            return pathBuilder.toString();
        } catch (URISyntaxException ex) {
            // A malformed URL becomes an IOException that keeps the URISyntaxException as its
            // cause. The message comes from decode.
            throw new IOException(decode((byte) (byte_array[10] + 1), (byte) hash, (byte) -byte_array[7]).intern(), ex);
        }
    }

    /**
     * Headers.get returns the last value for a name, so a header repeated in the request keeps
     * only its last value in the map.
     */
    private static HashMap collectHeaders(Request request, RequestBody body) {
        Headers headers = request.headers();
        HashMap requestHeaders = new HashMap();

        for (int index = 0; index < headers.size(); index++) {
            requestHeaders.put(headers.name(index), headers.get(headers.name(index)));
        }

        // A body's content type need not appear in request.headers(), so it is added here. The key
        // is decoded with start and seed 0 and lengthOffset 12, the same key buildResponse reads.
        if (body != null && body.contentType() != null) {
            int start = hash - 3;
            byte seed = (byte) start;
            requestHeaders.put(decode((byte) start, seed, (byte) (seed | 12)).intern(), body.contentType().toString());
        }

        return requestHeaders;
    }

    public final Response buildResponse(String encryptedContent, Request originalRequest) {
        ResponsePayload payload = this.gson.fromJson(encryptedContent, ResponsePayload.class);
        Headers responseHeaders = Headers.of(payload.getHeaders());
        int start = hash - 3;
        byte seed = (byte) start;
        // Looks up the same decoded name that collectHeaders writes. OkHttp's Headers.get compares
        // names without regard to case.
        String contentType = responseHeaders.get(decode((byte) start, seed, (byte) (seed | 12)).intern());
        // A missing or empty content type falls back to a second decoded string, so
        // MediaType.parse always gets a value.
        if (contentType == null || contentType.isEmpty()) {
            byte startByte = byte_array[45];
            contentType = decode((byte) (startByte - 1), (byte) (byte_array[7] * -1), (byte) ((-byte_array[7]) - 5)).intern();
        }

        ResponseBody responseBody;
        String body = payload.getBody();
        // A null or empty payload body gives an empty ResponseBody and skips Base64.decode.
        if (body == null || body.isEmpty()) {
            responseBody = ResponseBody.create(MediaType.parse(contentType), "");
        } else {
            byte[] decodedBody = Base64.decode(payload.getBody());
            responseBody = ResponseBody.create(MediaType.parse(contentType), decodedBody);
        }

        // Only the status code, headers and body come from the payload. The message is empty and
        // the protocol is fixed to HTTP/1.1.
        return new Response.Builder().headers(responseHeaders).body(responseBody).code(payload.getStatusCode()).message("").request(originalRequest).protocol(Protocol.HTTP_1_1).build();
    }

    /**
     * Builds 24 - lengthOffset bytes starting from 67 + 6*seed. Each next byte adds
     * byte_array[secret] + 2, with secret starting at 45 - start. Example: the header lookups pass
     * start 0, seed 0 and lengthOffset 12, which gives 12 bytes and reads indexes 45 to 55.
     */
    private static String decode(int start, byte seed, byte lengthOffset) {
        int secret = 45 - start;
        int key = 67 + (seed * 6);
        byte[] temp = new byte[24 - lengthOffset];
        int pos = 0;
        while (true) {
            temp[pos] = (byte) key;
            pos++;
            if (pos == temp.length) {
                break;
            }
            key += byte_array[secret] + 2;
            secret++;
        }
        return new String(temp, 0);
    }

    /**
     * Throws any Throwable without declaring it, since the cast to T is unchecked at run time. The
     * return type only allows throw rethrow(...) at call sites.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
