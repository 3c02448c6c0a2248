/*
 * Creates a fresh CustomCaInterceptor on each get(). It loads the class by name through
 * ClassResolver and calls its no-argument constructor reflectively. The module passed to create()
 * is only null-checked and stored.
 */
package com.mirovel.mobile.sdk.android.library.internal;

public final class CustomCaInterceptorFactory implements Factory {
    private static boolean assertionsDisabled;
    private final RestInterceptorModule restInterceptorModule;

    @Override
    public final Object get() {
        // reflective failures are unwrapped to their cause and rethrown unchecked
        try {
            try {
                return ClassResolver.forName("com.mirovel.mobile.sdk.android.library.internal.CustomCaInterceptor")
                        .getDeclaredConstructor(null).newInstance(null);
            } catch (Throwable t) {
                // The reflective wrapper is swapped for its cause. If the cause is null, throw
                // null raises a NullPointerException instead.
                throw t.getCause();
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    private CustomCaInterceptorFactory(RestInterceptorModule restInterceptorModule) {
        if (!assertionsDisabled) {
            if (restInterceptorModule == null) {
                throw new AssertionError();
            }
        }
        this.restInterceptorModule = restInterceptorModule;
    }

    public static CustomCaInterceptorFactory create(RestInterceptorModule restInterceptorModule) {
        return new CustomCaInterceptorFactory(restInterceptorModule);
    }

    static {
        assertionsDisabled = !CustomCaInterceptorFactory.class.desiredAssertionStatus();
    }

    /**
     * Throws any Throwable, checked or not, without declaring it, because the cast to T is
     * unchecked at run time. The RuntimeException return type only lets callers write throw
     * rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
