package com.mirovel.mobile.sdk.android.library.internal;

/**
 * Builds a new TokenHolder on every get(). The modelModule is only null-checked and stored;
 * it is not used to build the holder.
 */
public final class TokenHolderFactory implements Factory {
    private static boolean assertionsDisabled;
    private final ModelModule modelModule;

    private TokenHolderFactory(ModelModule modelModule) {
        // This null check runs only when assertions are enabled for this class.
        if(!assertionsDisabled && modelModule == null) {
            throw new AssertionError();
        } else {
            this.modelModule = modelModule;
        }
    }

    @Override
    public final Object get() {
        return new TokenHolder();
    }

    public static TokenHolderFactory create(ModelModule modelModule) {
        return new TokenHolderFactory(modelModule);
    }

    static {
        assertionsDisabled = !TokenHolderFactory.class.desiredAssertionStatus();
    }
}
