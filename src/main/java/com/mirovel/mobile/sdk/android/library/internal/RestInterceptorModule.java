package com.mirovel.mobile.sdk.android.library.internal;

/**
 * Module for the HTTP interceptors and clients (restInterceptorModule). The providers that take it only check it for null; what it provides is built in their get().
 */
public final class RestInterceptorModule {
}
