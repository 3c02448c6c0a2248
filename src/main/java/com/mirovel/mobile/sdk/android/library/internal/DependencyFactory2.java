package com.mirovel.mobile.sdk.android.library.internal;

/**
 * Every get() returns a new CurrentProfileHolder. The holder passed in is stored but not read by
 * get().
 */
public final class DependencyFactory2 implements Factory {
    private static boolean assertionsDisabled = !DependencyFactory2.class.desiredAssertionStatus();

    private final DependencyHolder dependencyHolder;

    @Override
    public final Object get() {
        return new CurrentProfileHolder();
    }

    private DependencyFactory2(DependencyHolder dependencyHolder) {
        // The null check runs only with assertions enabled for this class. Otherwise a null is
        // stored.
        if (!assertionsDisabled && dependencyHolder == null) {
            throw new AssertionError();
        } else {
            this.dependencyHolder = dependencyHolder;
        }
    }

    public static DependencyFactory2 create(DependencyHolder dependencyHolder) {
        return new DependencyFactory2(dependencyHolder);
    }
}
