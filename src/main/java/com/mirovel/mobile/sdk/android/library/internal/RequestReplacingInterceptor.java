/*
 * An OkHttp interceptor that lets a runtime setting swap the outgoing request for one supplied by
 * an injected object. Each call resolves the settings singleton by class name and asks whether
 * requests should be replaced. If so, it proceeds with the request returned by requestSource
 * instead of the chain's own.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public final class RequestReplacingInterceptor implements Interceptor {

    /**
     * Receiver of the reflective getRequest call; it must be set before any call in which
     * replacement is switched on.
     */
    @Injected
    Object requestSource;

    @Override
    public final Response intercept(final Chain chain) throws IOException {
        try {
            // The classes involved are resolved by name at runtime
            final Object client;
            // Reflective invocation wraps failures in InvocationTargetException, so throwing
            // getCause surfaces the exception the invoked method threw.
            try {
                client = ClassResolver.forName("com.mirovel.mobile.sdk.android.library.internal.RuntimeSettings")
                        .getMethod("getInstance", (Class<?>[]) null).invoke(null, (Object[]) null);
            } catch (final Throwable e) {
                throw e.getCause();
            }
            final boolean replaceRequest;
            try {
                replaceRequest = (Boolean) ClassResolver.forName("com.mirovel.mobile.sdk.android.library.internal.RuntimeSettings")
                        .getMethod("replacesRequest", (Class<?>[]) null).invoke(client, (Object[]) null);
            } catch (final Throwable e) {
                throw e.getCause();
            }
            if (replaceRequest) {
                final Request token;
                try {
                    token = (Request) ClassResolver.forName("com.mirovel.mobile.sdk.android.library.internal.ReplacementRequest")
                            .getMethod("getRequest", (Class<?>[]) null).invoke(this.requestSource, (Object[]) null);
                } catch (final Throwable e) {
                    throw e.getCause();
                }
                return chain.proceed(token);
            }

            return chain.proceed(chain.request());
        } catch (final Throwable thrown) {
            // Any throwable, checked or not, leaves through rethrow unchanged rather than wrapped.
            throw RequestReplacingInterceptor.<RuntimeException>rethrow(thrown);
        }
    }

    /**
     * T is erased, so the cast is never checked at runtime, which lets a checked Throwable escape
     * a method that does not declare it. The RuntimeException return type only lets callers write
     * throw; the method never returns normally.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
