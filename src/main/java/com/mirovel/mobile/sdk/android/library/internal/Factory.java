package com.mirovel.mobile.sdk.android.library.internal;

/**
 * Supplies one dependency of the SDK's object graph; SdkComponent wires the factories together.
 */
public interface Factory<T> {
    T get();
}
