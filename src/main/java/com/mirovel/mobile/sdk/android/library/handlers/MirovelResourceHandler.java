package com.mirovel.mobile.sdk.android.library.handlers;

/**
 * Handler of a resource call whose result is a T; the helper's subclass hands the result on.
 */
public abstract class MirovelResourceHandler<T> extends MirovelErrorResourceHandler {
}
