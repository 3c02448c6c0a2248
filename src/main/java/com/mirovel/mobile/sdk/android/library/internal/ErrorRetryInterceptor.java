/*
 * OkHttp interceptor that moves traffic to a RetryInterceptor depending on a flag in FlagStore.
 * While hasPinFlag() is false, it sends the request and reads the body as text. If the reply is a
 * 400 whose JSON error field equals a four-byte code built from STRING_DATA, it sets the flag and
 * runs the chain again through RetryInterceptor. Otherwise it returns the reply with a rebuilt
 * body. Once the flag reads true, requests go straight to RetryInterceptor without the direct
 * attempt.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import com.google.gson.Gson;
import com.mirovel.mobile.sdk.android.library.model.MirovelClientConfigModel;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

public final class ErrorRetryInterceptor implements Interceptor {
    private final MirovelClientConfigModel config;
    private final FlagStore tokenStore;
    private final Gson gson = new Gson();
    private static final byte[] STRING_DATA = new byte[]{90, -53, 86, -91, 3, -3, -3};

    public ErrorRetryInterceptor(MirovelClientConfigModel config, FlagStore tokenStore) {
        this.config = config;
        this.tokenStore = tokenStore;
    }

    @Override
    public final Response intercept(Chain chain) throws IOException {
        if (this.tokenStore.hasPinFlag()) {
            return new RetryInterceptor(this.config).intercept(chain);
        }
        Response response = chain.proceed(chain.request());
        MediaType mediaType = response.body().contentType();
        // string() drains the body stream. That is why the response is rebuilt below with a new
        // ResponseBody holding the same text and media type.
        String responseBody = response.body().string();
        if (hasMatchingErrorCode(response.code(), responseBody)) {
            this.tokenStore.setPinFlag();
            // The same chain is reused, so the request is sent a second time, now through
            // RetryInterceptor.
            return new RetryInterceptor(this.config).intercept(chain);
        }
        return response.newBuilder().body(ResponseBody.create(mediaType, responseBody)).build();
    }

    /**
     * Only status 400 is examined. An empty body makes Gson return null, and the later getError()
     * call then throws. That exception, like malformed JSON, is caught and yields false.
     */
    private boolean hasMatchingErrorCode(int statusCode, String responseBody) {
        try {
            if (statusCode == 400) {
                ErrorResponse errorResponse = this.gson.fromJson(responseBody, ErrorResponse.class);

                byte[] strData = STRING_DATA;
                // Four bytes are built. The first is 54, and each later one subtracts
                // STRING_DATA[index] + 3, reading indexes 4 to 6. The result is compared with the
                // parsed error field.
                int index = 4;
                int value = 54;
                byte[] errorCode = new byte[4];
                int pos = 0;
                while (true) {
                    errorCode[pos] = (byte) value;
                    if (pos == 3) {
                        return new String(errorCode, 0).intern().equals(errorResponse.getError());
                    }
                    pos++;
                    value = value - strData[index] - 3;
                    index++;
                }
            }
        } catch (Exception e) { }
        return false;
    }
}
