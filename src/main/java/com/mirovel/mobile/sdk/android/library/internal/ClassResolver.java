package com.mirovel.mobile.sdk.android.library.internal;

/**
 * Loads the SDK's own classes by name for its reflective calls: exactly the name it is given,
 * through the class loader that loaded the SDK.
 */
public final class ClassResolver {

    private ClassResolver() {
    }

    public static Class<?> forName(final String name) throws ClassNotFoundException {
        return Class.forName(name, true, ClassResolver.class.getClassLoader());
    }
}
