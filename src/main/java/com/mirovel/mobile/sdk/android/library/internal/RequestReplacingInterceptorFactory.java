/*
 * Wraps creation of RequestReplacingInterceptor behind the Factory interface. create is the only
 * way to obtain the factory; it takes a RestInterceptorModule, after which get() needs no further
 * input.
 */
package com.mirovel.mobile.sdk.android.library.internal;

/**
 * Supplies a new RequestReplacingInterceptor on each get() call.
 */
public final class RequestReplacingInterceptorFactory implements Factory {
    /**
     * True when assertions are off. The module null check then never runs, and a null module is
     * accepted silently.
     */
    private static boolean assertionsDisabled = !RequestReplacingInterceptorFactory.class.desiredAssertionStatus();

    private final RestInterceptorModule restInterceptorModule;

    private RequestReplacingInterceptorFactory(final RestInterceptorModule restInterceptorModule) {
        if (!assertionsDisabled && restInterceptorModule == null) {
            throw new AssertionError();
        }
        this.restInterceptorModule = restInterceptorModule;
    }

    @Override
    public final Object get() {
        return new RequestReplacingInterceptor();
    }

    public static RequestReplacingInterceptorFactory create(final RestInterceptorModule restInterceptorModule) {
        return new RequestReplacingInterceptorFactory(restInterceptorModule);
    }
}
