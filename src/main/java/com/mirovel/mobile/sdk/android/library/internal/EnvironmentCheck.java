package com.mirovel.mobile.sdk.android.library.internal;

/**
 * The environment check MirovelClient runs at set-up: a SecurityException when DebuggerDetector
 * finds the SDK's environment changed.
 */
public final class EnvironmentCheck {

    private EnvironmentCheck() {
    }

    public static void verify() {
        if (DebuggerDetector.checkEnvironment(0) != 0) {
            throw new SecurityException();
        }
    }
}
