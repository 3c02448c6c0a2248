/*
 * Returns a new PinValidator on every get(). The ModelModule passed to create() is checked for
 * null when assertions are enabled and then stored, but get() does not use it.
 */
package com.mirovel.mobile.sdk.android.library.internal;

public final class PinValidatorFactory implements Factory {
    private static boolean assertionsDisabled = !PinValidatorFactory.class.desiredAssertionStatus();

    private final ModelModule modelModule;

    @Override
    public final Object get() {
        return new PinValidator();
    }

    private PinValidatorFactory(ModelModule modelModule) {
        if (!assertionsDisabled && modelModule == null) {
            throw new AssertionError();
        } else {
            this.modelModule = modelModule;
        }
    }

    public static PinValidatorFactory create(ModelModule modelModule) {
        return new PinValidatorFactory(modelModule);
    }
}
