package com.mirovel.mobile.sdk.android.library.internal;

/**
 * Every get() returns a new CurrentProfileHolder. The holder passed in is stored but not read by
 * get().
 */
public final class CurrentProfileHolderFactory implements Factory {
    private static boolean assertionsDisabled = !CurrentProfileHolderFactory.class.desiredAssertionStatus();

    private final ModelModule modelModule;

    @Override
    public final Object get() {
        return new CurrentProfileHolder();
    }

    private CurrentProfileHolderFactory(ModelModule modelModule) {
        // The null check runs only with assertions enabled for this class. Otherwise a null is
        // stored.
        if (!assertionsDisabled && modelModule == null) {
            throw new AssertionError();
        } else {
            this.modelModule = modelModule;
        }
    }

    public static CurrentProfileHolderFactory create(ModelModule modelModule) {
        return new CurrentProfileHolderFactory(modelModule);
    }
}
