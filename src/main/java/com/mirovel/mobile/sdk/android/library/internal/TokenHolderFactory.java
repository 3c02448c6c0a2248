package com.mirovel.mobile.sdk.android.library.internal;

/**
 * Builds a new TokenHolder on every get(). The dependency is only null-checked and stored;
 * it is not used to build the holder.
 */
public final class TokenHolderFactory implements Factory {
    private static boolean assertionsDisabled;
    private final ModelModule dependency;

    private TokenHolderFactory(ModelModule dependency) {
        // This null check runs only when assertions are enabled for this class.
        if(!assertionsDisabled && dependency == null) {
            throw new AssertionError();
        } else {
            this.dependency = dependency;
        }
    }

    @Override
    public final Object get() {
        return new TokenHolder();
    }

    public static TokenHolderFactory create(ModelModule dependency) {
        return new TokenHolderFactory(dependency);
    }

    static {
        assertionsDisabled = !TokenHolderFactory.class.desiredAssertionStatus();
    }
}
