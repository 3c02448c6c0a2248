package com.mirovel.mobile.sdk.android.library.internal;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * The SDK's run-time settings, set up once by MirovelClient. Logging follows the app's debuggable
 * flag; the app brings no custom CA and no replacement request, so those interceptors stay out.
 * The shared secret of client registration (OCRA, J-PAKE) is the device's secure setting.
 */
public final class د {

    private static د instance;

    private final Context context;

    private final boolean debuggable;

    private د(final Context context) {
        this.context = context;
        this.debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void ˊ(final Context context) {
        instance = new د(context.getApplicationContext());
    }

    public static د ˊ() {
        return instance;
    }

    /** Full HTTP logging. */
    public boolean ʻ() {
        return debuggable;
    }

    /** The client registration secret. */
    public String ˋ() {
        return SecureSettingProvider.getSecureSetting(context);
    }

    /** Adds the custom CA interceptor. */
    public boolean ˎ() {
        return false;
    }

    /** Adds RequestInterceptor2. */
    public boolean ˏ() {
        return false;
    }

    /** RequestInterceptor2 replaces the request. */
    public boolean ʼ() {
        return false;
    }
}
