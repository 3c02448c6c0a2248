package com.mirovel.mobile.sdk.android.library.internal;

/**
 * Factory that wraps the provided config in a new ClientTokenInterceptor on every get().
 */
public final class ClientTokenInterceptorFactory implements Factory {
    private static boolean assertionsDisabled;
    private final SingletonProvider provider;
    private final RestInterceptorModule dependency;

    @Override
    public final Object get() {
        Object configObj = this.provider.get();
        // Throws ClassCastException if the provider returns anything other than a
        // TokenHolder.
        return new ClientTokenInterceptor((TokenHolder) configObj);
    }

    private ClientTokenInterceptorFactory(RestInterceptorModule appModule, SingletonProvider depProvider) {
        // These null checks run only when assertions are enabled for this class.
        if (!assertionsDisabled) {
            if (appModule == null) {
                throw new AssertionError();
            }
        }
        this.dependency = appModule;
        if (!assertionsDisabled) {
            if (depProvider == null) {
                throw new AssertionError();
            }
        }
        this.provider = depProvider;
    }

    public static ClientTokenInterceptorFactory create(RestInterceptorModule appModule, SingletonProvider depProvider) {
        return new ClientTokenInterceptorFactory(appModule, depProvider);
    }

    static {
        assertionsDisabled = !ClientTokenInterceptorFactory.class.desiredAssertionStatus();
    }
}
