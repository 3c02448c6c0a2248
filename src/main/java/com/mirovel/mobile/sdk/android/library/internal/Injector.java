package com.mirovel.mobile.sdk.android.library.internal;

/**
 * Fills the injected members of an instance of T.
 */
public interface Injector<T> {
    void injectClient(T instance);
}
