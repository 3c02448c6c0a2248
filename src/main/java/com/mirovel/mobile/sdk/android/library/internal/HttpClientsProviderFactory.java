package com.mirovel.mobile.sdk.android.library.internal;

import android.content.Context;

import com.mirovel.mobile.sdk.android.library.model.MirovelClientConfigModel;
import com.squareup.okhttp.Interceptor;

/**
 * Factory that asks all six providers again on every get() and builds a new HttpClientsProvider
 * from the results.
 */
public final class HttpClientsProviderFactory implements Factory {
    private static boolean assertionsDisabled;
    private final SingletonProvider resourceProvider;
    private final SingletonProvider contextProvider;
    private final SingletonProvider userStoreProvider;
    private final SingletonProvider configProvider;
    private final RestInterceptorModule dependency;
    private final SingletonProvider cryptoProvider;
    private final SingletonProvider interceptorProvider;

    @Override
    public final Object get() {
        // Each cast throws ClassCastException if a provider is wired to the wrong type.
        MirovelClientConfigModel config = (MirovelClientConfigModel) this.configProvider.get();
        Context context = (Context) this.contextProvider.get();
        Interceptor interceptor = (Interceptor) this.interceptorProvider.get();
        RequestReplacingInterceptor crypto = (RequestReplacingInterceptor) this.cryptoProvider.get();
        ClientTokenInterceptor clientTokenInterceptor = (ClientTokenInterceptor) this.userStoreProvider.get();
        UserTokenInterceptor userTokenInterceptor = (UserTokenInterceptor) this.resourceProvider.get();
        // HttpClientsProvider takes context before config, which differs from the provider order
        // in create. Keep this in mind when rewiring.
        return new HttpClientsProvider(context, config, interceptor, crypto, clientTokenInterceptor, userTokenInterceptor);
    }

    private HttpClientsProviderFactory(RestInterceptorModule appModule, SingletonProvider configProv, SingletonProvider contextProv, SingletonProvider interceptorProv, 
                                    SingletonProvider cryptoProv, SingletonProvider userStoreProv, SingletonProvider resourceProv) {
        // These checks run only with assertions enabled. Without them, a null provider is stored
        // and only fails at get() with NullPointerException.
        if (!assertionsDisabled) {
            if (appModule == null) {
                throw new AssertionError();
            }
        }
        this.dependency = appModule;
        if (!assertionsDisabled) {
            if (configProv == null) {
                throw new AssertionError();
            }
        }
        this.configProvider = configProv;
        if (!assertionsDisabled) {
            if (contextProv == null) {
                throw new AssertionError();
            }
        }
        this.contextProvider = contextProv;
        if (!assertionsDisabled) {
            if (interceptorProv == null) {
                throw new AssertionError();
            }
        }
        this.interceptorProvider = interceptorProv;
        if (!assertionsDisabled) {
            if (cryptoProv == null) {
                throw new AssertionError();
            }
        }
        this.cryptoProvider = cryptoProv;
        if (!assertionsDisabled) {
            if (userStoreProv == null) {
                throw new AssertionError();
            }
        }
        this.userStoreProvider = userStoreProv;
        if (!assertionsDisabled) {
            if (resourceProv == null) {
                throw new AssertionError();
            }
        }
        this.resourceProvider = resourceProv;
    }

    /**
     * The parameter order here is the order callers must pass providers in.
     */
    public static HttpClientsProviderFactory create(RestInterceptorModule appModule, SingletonProvider configProv, SingletonProvider contextProv, 
                                                 SingletonProvider interceptorProv, SingletonProvider cryptoProv, SingletonProvider userStoreProv, 
                                                 SingletonProvider resourceProv) {
        return new HttpClientsProviderFactory(appModule, configProv, contextProv, interceptorProv, cryptoProv, userStoreProv, resourceProv);
    }

    static {
        assertionsDisabled = !HttpClientsProviderFactory.class.desiredAssertionStatus();
    }
}
