package com.mirovel.mobile.sdk.android.library.internal;

/**
 * Module for the Retrofit services (restClientModule). The providers that take it only check it for null; what it provides is built in their get().
 */
public final class RestClientModule {
}
