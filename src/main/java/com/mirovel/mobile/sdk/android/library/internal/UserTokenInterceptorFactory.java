/*
 * Factory binding that turns a TokenHolder from a singleton provider into a UserTokenInterceptor.
 * It is built only through create, and both dependencies are null-checked only when assertions are
 * enabled.
 */
package com.mirovel.mobile.sdk.android.library.internal;

/**
 * Each get call wraps the holder fetched from the provider at that moment in a new UserTokenInterceptor.
 */
public final class UserTokenInterceptorFactory implements Factory {

    private final RestInterceptorModule restInterceptorModule;

    private final SingletonProvider tokenHolderProvider;

    private UserTokenInterceptorFactory(RestInterceptorModule restInterceptorModule, SingletonProvider tokenHolderProvider) {
        if (!assertionsDisabled && restInterceptorModule == null) {
            throw new AssertionError();
        }
        this.restInterceptorModule = restInterceptorModule;
        if (!assertionsDisabled && tokenHolderProvider == null) {
            throw new AssertionError();
        }
        this.tokenHolderProvider = tokenHolderProvider;
    }

    public static UserTokenInterceptorFactory create(RestInterceptorModule restInterceptorModule, SingletonProvider tokenHolderProvider) {
        return new UserTokenInterceptorFactory(restInterceptorModule, tokenHolderProvider);
    }

    @Override
    public final Object get() {
        // The cast throws ClassCastException if the provider supplies anything other than a
        // TokenHolder.
        return new UserTokenInterceptor((TokenHolder) this.tokenHolderProvider.get());
    }

    /**
     * Computed once at class initialisation; with assertions off, the constructor accepts null
     * dependencies silently.
     */
    private static final boolean assertionsDisabled = !UserTokenInterceptorFactory.class.desiredAssertionStatus();
}
