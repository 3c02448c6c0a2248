/*
 * Builds three Retrofit OkClient instances once, in the constructor, and hands them out through
 * getters. The constructor first installs a new process-wide default CookieManager. It then runs
 * createHttpClient on one builder per client. That method adds interceptors chosen by settings
 * read through reflection and by a stored pin flag, then calls configureHttpClient for timeouts,
 * the default cookie handler and certificate pinning. Any throwable raised while building leaves
 * the constructor unchanged.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import android.content.Context;

import com.mirovel.mobile.sdk.android.library.model.MirovelClientConfigModel;
import com.squareup.okhttp.Interceptor;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

import retrofit.client.OkClient;

/**
 * Builds three OkHttp clients that share one base setup. They differ only in the client token
 * interceptor or user token interceptor added to their builders.
 */
@Internal
public final class HttpClientsProvider {
    /**
     * Byte table read only by decodeString; its entry 18 also supplies every argument for the
     * pinning failure message.
     */
    private static final byte[] _stringTable = {
            97, 56, 16, -61, 25, 6, 1, -9, -3, -70, 82, -7, -81, 78, -9, 3, -80, 65, 0, 11, 0, -13, -5, 1, -8, -4, 17, -17
    };
    private final OkClient defaultClient;
    private final OkClient authClient;
    private final OkClient resourceClient;

    @Tagged
    public HttpClientsProvider(final Context context,
                               final MirovelClientConfigModel configModel,
                               final Interceptor customCAInterceptor,
                               final RequestReplacingInterceptor requestInterceptor,
                               final ClientTokenInterceptor clientTokenInterceptor,
                               final UserTokenInterceptor userTokenInterceptor) {

        // Each new provider replaces the JVM-wide default cookie handler. configureHttpClient
        // reads that handler back, so this step must come before any client is built.
        final CookieManager manager = new CookieManager();
        CookieHandler.setDefault(manager);
        if (configModel.shouldStoreCookies()) {
            manager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
        } else {
            // With cookie storage off, cookies are refused and any already held in this manager's
            // store are removed; the null check skips an absent store.
            manager.setCookiePolicy(CookiePolicy.ACCEPT_NONE);
            // clear any existing cookies
            if (manager.getCookieStore() != null) {
                manager.getCookieStore().removeAll();
            }
        }
        // Each client gets a fresh builder, so interceptors added for one never reach another. The
        // token interceptor is attached before createHttpClient adds the shared interceptors.
        defaultClient = createHttpClient(new OkHttpClientBuilder(), context, configModel, customCAInterceptor, requestInterceptor).build();
        authClient = createHttpClient(new OkHttpClientBuilder().addClientTokenInterceptor(clientTokenInterceptor), context, configModel, customCAInterceptor, requestInterceptor).build();
        resourceClient = createHttpClient(new OkHttpClientBuilder().addUserTokenInterceptor(userTokenInterceptor), context, configModel, customCAInterceptor, requestInterceptor).build();
    }

    public final OkClient getDefaultClient() {
        return defaultClient;
    }

    public final OkClient getAuthClient() {
        return authClient;
    }

    public final OkClient getResourceClient() {
        return resourceClient;
    }

    private static OkHttpClientBuilder createHttpClient(final OkHttpClientBuilder okHttpBase,
                                                        final Context context,
                                                        final MirovelClientConfigModel configModel,
                                                        final Interceptor customCAInterceptor,
                                                        final RequestReplacingInterceptor requestInterceptor) {
        // Every throwable, checked or not, goes through rethrow, so the method needs no throws
        // clause.
        try {
            // The interceptor switches are read reflectively from the dependency class
            Object settings;
            try {
                // Reflection wraps an exception thrown by the invoked method, so the catch
                // rethrows getCause() to surface the original. The settings instance fetched here
                // is then the receiver for both flag lookups.
                settings = ClassResolver.forName("com.mirovel.mobile.sdk.android.library.internal.RuntimeSettings")
                        .getMethod("getInstance", null).invoke(null, null);
            } catch (Throwable e) {
                throw e.getCause();
            }

            final OkHttpClientBuilder okHttpClientBuilder = okHttpBase;

            boolean addCustomCAInterceptor;
            try {
                addCustomCAInterceptor = (Boolean) ClassResolver.forName("com.mirovel.mobile.sdk.android.library.internal.RuntimeSettings")
                        .getMethod("addsCustomCaInterceptor", null).invoke(settings, null);
            } catch (Throwable e) {
                throw e.getCause();
            }
            // When both flags are on, the custom CA interceptor is added before the request
            // interceptor.
            if (addCustomCAInterceptor) {
                okHttpClientBuilder.addInterceptor(customCAInterceptor);
            }
            boolean addRequestInterceptor;
            try {
                addRequestInterceptor = (Boolean) ClassResolver.forName("com.mirovel.mobile.sdk.android.library.internal.RuntimeSettings")
                        .getMethod("addsRequestInterceptor", null).invoke(settings, null);
            } catch (Throwable e) {
                throw e.getCause();
            }
            if (addRequestInterceptor) {
                okHttpClientBuilder.addInterceptor(requestInterceptor);
            }

            // The stored pin flag selects one retry interceptor. If the flag is set,
            // RetryInterceptor is used; otherwise ErrorRetryInterceptor is used, and it also
            // receives the flag store.
            final FlagStore pinFlagStore = new FlagStore(context);
            if (pinFlagStore.hasPinFlag()) {
                final RetryInterceptor retryInterceptor = new RetryInterceptor(configModel);
                okHttpClientBuilder.addInterceptor(retryInterceptor);
            } else {
                final ErrorRetryInterceptor retryInterceptor = new ErrorRetryInterceptor(configModel, pinFlagStore);
                okHttpClientBuilder.addInterceptor(retryInterceptor);
            }

            // Timeouts, cookies and pinning are applied after all interceptors are in place.
            configureHttpClient(context, okHttpClientBuilder, configModel);
            return okHttpClientBuilder;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static OkHttpClientBuilder configureHttpClient(final Context context,
                                                           final OkHttpClientBuilder okHttpClientBuilder,
                                                           final MirovelClientConfigModel configModel) {
        // Set timeouts
        int clientTimeoutSeconds;
        // A zero or negative configured timeout falls back to 60 * 1000. For example, 0 gives
        // 60000, while 30 is used as is.
        if (configModel.getHttpClientTimeout() <= 0) {
            clientTimeoutSeconds = 60 * 1000;
        } else {
            clientTimeoutSeconds = configModel.getHttpClientTimeout();
        }

        // Connect and read timeouts share one value. CookieHandler.getDefault() returns the
        // manager the constructor installed.
        try {
            okHttpClientBuilder
                    .setConnectTimeout(clientTimeoutSeconds)
                    .setReadTimeout(clientTimeoutSeconds)
                    .setCookieHandler(CookieHandler.getDefault())
                    .pinCertificate(context.getResources(), configModel.getCertificatePinningKeyStore(), configModel.getKeyStoreHash());
            return okHttpClientBuilder;
        } catch (Exception e) {
            // Any exception from the builder calls becomes a SecurityException that keeps the
            // original as its cause.
            final byte seed = _stringTable[18];
            throw new SecurityException(decodeString(seed, seed, seed).intern(), e);
        }
    }

    // Decodes a string from the string table.
    private static String decodeString(short stringId, byte constructorId, byte keySeed) {
        // Builds the result byte by byte. The length is 25 minus four times constructorId, and the
        // first byte is 70 minus twice stringId. Each later byte adds the table entry at the
        // running offset, which starts at four times keySeed plus four, plus 2. new String(buffer,
        // 0) turns each byte into a char with a zero high byte.
        byte[] data = _stringTable;
        int offset = (keySeed * 4) + 4;
        byte[] buffer = new byte[25 - (constructorId * 4)];
        int current = 70 - (stringId * 2);
        int i = 0;
        while (true) {
            buffer[i] = (byte) current;
            if (i == buffer.length - 1) {
                return new String(buffer, 0);
            }
            int i2 = i + 1;
            current = (current + data[offset]) + 2;
            offset++;
            i = i2;
        }
    }

    // Throws any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown as is. The RuntimeException
        // return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
