package com.mirovel.mobile.sdk.android.library.internal;

/**
 * Module for the stores and holders built from the context (providerModule). The providers that take it only check it for null; what it provides is built in their get().
 */
public final class ProviderModule {
}
