/*
 * Assembles an HttpClientsProvider from six values pulled from injected SingletonProviders: the
 * client config model, the Android Context and four interceptors. Each get() queries every
 * provider and casts each result to its expected type before building a new HttpClientsProvider. A
 * provider wired to the wrong slot therefore fails with ClassCastException at get() time, not at
 * create(). The RestInterceptorModule is null-checked and stored but not used by get().
 */
package com.mirovel.mobile.sdk.android.library.internal;

import android.content.Context;

import com.mirovel.mobile.sdk.android.library.model.MirovelClientConfigModel;
import com.squareup.okhttp.Interceptor;

public final class HttpClientsProviderFactory implements Factory {
    /**
     * Set once in the static block. When assertions are enabled, the constructor rejects each null
     * argument with AssertionError. When they are disabled, a null provider is stored and fails
     * later with NullPointerException inside get().
     */
    private static boolean assertionsDisabled;
    /**
     * All six providers share the type SingletonProvider, so the compiler cannot catch swapped
     * wiring. The casts in get() are the only check.
     */
    private final SingletonProvider userTokenInterceptorProvider;
    private final SingletonProvider contextProvider;
    private final SingletonProvider clientTokenInterceptorProvider;
    private final SingletonProvider configModelProvider;
    private final RestInterceptorModule restInterceptorModule;
    private final SingletonProvider requestReplacingInterceptorProvider;
    private final SingletonProvider customCaInterceptorProvider;

    @Override
    public final Object get() {
        // Providers are queried in this fixed order on every call, and none of the results is
        // cached by this factory.
        MirovelClientConfigModel configModel = (MirovelClientConfigModel) this.configModelProvider.get();
        Context context = (Context) this.contextProvider.get();
        // This provider is cast only to the Interceptor interface. The other three interceptors
        // are cast to their concrete classes, so any Interceptor fits this slot.
        Interceptor customCaInterceptor = (Interceptor) this.customCaInterceptorProvider.get();
        RequestReplacingInterceptor requestReplacingInterceptor = (RequestReplacingInterceptor) this.requestReplacingInterceptorProvider.get();
        ClientTokenInterceptor clientTokenInterceptor = (ClientTokenInterceptor) this.clientTokenInterceptorProvider.get();
        UserTokenInterceptor userTokenInterceptor = (UserTokenInterceptor) this.userTokenInterceptorProvider.get();
        // HttpClientsProvider takes context before configModel, which differs from the provider order
        // in create. Keep this in mind when rewiring.
        return new HttpClientsProvider(context, configModel, customCaInterceptor, requestReplacingInterceptor, clientTokenInterceptor, userTokenInterceptor);
    }

    /**
     * Arguments are checked and assigned in parameter order, so the first null argument stops
     * construction when assertions are on.
     */
    private HttpClientsProviderFactory(RestInterceptorModule restInterceptorModule, SingletonProvider configModelProvider, SingletonProvider contextProvider, SingletonProvider customCaInterceptorProvider, 
                                    SingletonProvider requestReplacingInterceptorProvider, SingletonProvider clientTokenInterceptorProvider, SingletonProvider userTokenInterceptorProvider) {
        if (!assertionsDisabled) {
            if (restInterceptorModule == null) {
                throw new AssertionError();
            }
        }
        this.restInterceptorModule = restInterceptorModule;
        if (!assertionsDisabled) {
            if (configModelProvider == null) {
                throw new AssertionError();
            }
        }
        this.configModelProvider = configModelProvider;
        if (!assertionsDisabled) {
            if (contextProvider == null) {
                throw new AssertionError();
            }
        }
        this.contextProvider = contextProvider;
        if (!assertionsDisabled) {
            if (customCaInterceptorProvider == null) {
                throw new AssertionError();
            }
        }
        this.customCaInterceptorProvider = customCaInterceptorProvider;
        if (!assertionsDisabled) {
            if (requestReplacingInterceptorProvider == null) {
                throw new AssertionError();
            }
        }
        this.requestReplacingInterceptorProvider = requestReplacingInterceptorProvider;
        if (!assertionsDisabled) {
            if (clientTokenInterceptorProvider == null) {
                throw new AssertionError();
            }
        }
        this.clientTokenInterceptorProvider = clientTokenInterceptorProvider;
        if (!assertionsDisabled) {
            if (userTokenInterceptorProvider == null) {
                throw new AssertionError();
            }
        }
        this.userTokenInterceptorProvider = userTokenInterceptorProvider;
    }

    /**
     * The order is module, config model, context, custom CA, request replacing, client token, user
     * token. Passing same-typed providers in another order compiles fine but breaks in get().
     */
    public static HttpClientsProviderFactory create(RestInterceptorModule restInterceptorModule, SingletonProvider configModelProvider, SingletonProvider contextProvider, 
                                                 SingletonProvider customCaInterceptorProvider, SingletonProvider requestReplacingInterceptorProvider, SingletonProvider clientTokenInterceptorProvider, 
                                                 SingletonProvider userTokenInterceptorProvider) {
        return new HttpClientsProviderFactory(restInterceptorModule, configModelProvider, contextProvider, customCaInterceptorProvider, requestReplacingInterceptorProvider, clientTokenInterceptorProvider, userTokenInterceptorProvider);
    }

    static {
        // Reads the class's desired assertion status once, when the class is initialized.
        assertionsDisabled = !HttpClientsProviderFactory.class.desiredAssertionStatus();
    }
}
