package com.mirovel.mobile.sdk.android.library.internal;

/**
 * Factory that wraps the provided config in a new ClientTokenInterceptor on every get().
 */
public final class ClientProvider2 implements Factory {
    private static boolean assertionsDisabled;
    private final SingletonProvider provider;
    private final AppModule dependency;

    @Override
    public final Object get() {
        Object configObj = this.provider.get();
        // Throws ClassCastException if the provider returns anything other than a
        // TokenHolder.
        return new ClientTokenInterceptor((TokenHolder) configObj);
    }

    private ClientProvider2(AppModule appModule, SingletonProvider depProvider) {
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

    public static ClientProvider2 create(AppModule appModule, SingletonProvider depProvider) {
        return new ClientProvider2(appModule, depProvider);
    }

    static {
        assertionsDisabled = !ClientProvider2.class.desiredAssertionStatus();
    }
}
