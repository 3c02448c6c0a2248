package com.mirovel.mobile.sdk.android.library.internal;

/**
 * Each get call wraps the holder fetched from the provider at that moment in a new UserTokenInterceptor.
 */
public final class UserTokenInterceptorFactory implements Factory {

    private final RestInterceptorModule module;

    private final SingletonProvider dataProvider;

    private UserTokenInterceptorFactory(RestInterceptorModule appModule, SingletonProvider singletonProvider) {
        // These null checks run only when assertions are enabled for this class.
        if (!assertionsDisabled && appModule == null) {
            throw new AssertionError();
        }
        this.module = appModule;
        if (!assertionsDisabled && singletonProvider == null) {
            throw new AssertionError();
        }
        this.dataProvider = singletonProvider;
    }

    public static UserTokenInterceptorFactory create(RestInterceptorModule appModule, SingletonProvider dataProvider) {
        return new UserTokenInterceptorFactory(appModule, dataProvider);
    }

    @Override
    public final Object get() {
        return new UserTokenInterceptor((TokenHolder) this.dataProvider.get());
    }

    private static final boolean assertionsDisabled = !UserTokenInterceptorFactory.class.desiredAssertionStatus();
}
