package com.mirovel.mobile.sdk.android.library.internal;

/**
 * Every get() returns a new CurrentProfileHolder. The holder passed in is stored but not read by
 * get().
 */
public final class CurrentProfileHolderFactory implements Factory {
    private static boolean assertionsDisabled = !CurrentProfileHolderFactory.class.desiredAssertionStatus();

    private final ModelModule dependencyHolder;

    @Override
    public final Object get() {
        return new CurrentProfileHolder();
    }

    private CurrentProfileHolderFactory(ModelModule dependencyHolder) {
        // The null check runs only with assertions enabled for this class. Otherwise a null is
        // stored.
        if (!assertionsDisabled && dependencyHolder == null) {
            throw new AssertionError();
        } else {
            this.dependencyHolder = dependencyHolder;
        }
    }

    public static CurrentProfileHolderFactory create(ModelModule dependencyHolder) {
        return new CurrentProfileHolderFactory(dependencyHolder);
    }
}
