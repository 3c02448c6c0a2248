package com.mirovel.mobile.sdk.android.library.internal;

/**
 * Every get() returns a new PinValidator. The holder passed in is stored but not read by get().
 */
public final class PinValidatorFactory implements Factory {
    private static boolean assertionsDisabled = !PinValidatorFactory.class.desiredAssertionStatus();

    private final ModelModule dependencyHolder;

    @Override
    public final Object get() {
        return new PinValidator();
    }

    private PinValidatorFactory(ModelModule dependencyHolder) {
        // The null check runs only with assertions enabled for this class. Otherwise a null is
        // stored.
        if (!assertionsDisabled && dependencyHolder == null) {
            throw new AssertionError();
        } else {
            this.dependencyHolder = dependencyHolder;
        }
    }

    public static PinValidatorFactory create(ModelModule dependencyHolder) {
        return new PinValidatorFactory(dependencyHolder);
    }
}
