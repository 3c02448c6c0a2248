/*
 * Builds a new ClientTokenInterceptor each time get() runs, around whatever the injected
 * SingletonProvider returns at that moment. The RestInterceptorModule is only null-checked and
 * stored. Instances come from create(), which forwards to the private constructor.
 */
package com.mirovel.mobile.sdk.android.library.internal;

/**
 * Factory that wraps the provided config in a new ClientTokenInterceptor on every get().
 */
public final class ClientTokenInterceptorFactory implements Factory {
    /**
     * Set once in the static block from the class's desired assertion status. When assertions are
     * on, the constructor turns a null argument into an AssertionError.
     */
    private static boolean assertionsDisabled;
    private final SingletonProvider tokenHolderProvider;
    /**
     * Stored but never read in this class.
     */
    private final RestInterceptorModule restInterceptorModule;

    @Override
    public final Object get() {
        Object configObj = this.tokenHolderProvider.get();
        // Throws ClassCastException if the tokenHolderProvider returns anything other than a
        // TokenHolder.
        return new ClientTokenInterceptor((TokenHolder) configObj);
    }

    private ClientTokenInterceptorFactory(RestInterceptorModule restInterceptorModule, SingletonProvider tokenHolderProvider) {
        if (!assertionsDisabled) {
            if (restInterceptorModule == null) {
                throw new AssertionError();
            }
        }
        this.restInterceptorModule = restInterceptorModule;
        if (!assertionsDisabled) {
            if (tokenHolderProvider == null) {
                throw new AssertionError();
            }
        }
        this.tokenHolderProvider = tokenHolderProvider;
    }

    public static ClientTokenInterceptorFactory create(RestInterceptorModule restInterceptorModule, SingletonProvider tokenHolderProvider) {
        return new ClientTokenInterceptorFactory(restInterceptorModule, tokenHolderProvider);
    }

    static {
        assertionsDisabled = !ClientTokenInterceptorFactory.class.desiredAssertionStatus();
    }
}
