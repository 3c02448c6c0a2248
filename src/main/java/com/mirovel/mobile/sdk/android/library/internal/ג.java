package com.mirovel.mobile.sdk.android.library.internal;

/**
 * The environment check MirovelClient runs at set-up: a SecurityException when DebuggerDetector
 * finds the SDK's environment changed.
 */
public final class ג {

    private ג() {
    }

    public static void ˊ() {
        if (DebuggerDetector.checkEnvironment(0) != 0) {
            throw new SecurityException();
        }
    }
}
