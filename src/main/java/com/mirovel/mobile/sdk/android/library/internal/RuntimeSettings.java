package com.mirovel.mobile.sdk.android.library.internal;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * The SDK's run-time settings, set up once by MirovelClient. Logging follows the app's debuggable
 * flag; the app brings no custom CA and no replacement request, so those interceptors stay out.
 * The shared secret of client registration (OCRA, J-PAKE) is the device's secure setting.
 */
public final class RuntimeSettings {

    private static RuntimeSettings instance;

    private final Context context;

    private final boolean debuggable;

    private RuntimeSettings(final Context context) {
        this.context = context;
        this.debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void setup(final Context context) {
        instance = new RuntimeSettings(context.getApplicationContext());
    }

    public static RuntimeSettings getInstance() {
        return instance;
    }

    /** Full HTTP logging. */
    public boolean isFullLogging() {
        return debuggable;
    }

    /** The client registration secret. */
    public String getRegistrationSecret() {
        return SecureSettingProvider.getSecureSetting(context);
    }

    /** Adds the custom CA interceptor. */
    public boolean addsCustomCaInterceptor() {
        return false;
    }

    /** Adds RequestReplacingInterceptor. */
    public boolean addsRequestInterceptor() {
        return false;
    }

    /** RequestReplacingInterceptor replaces the request. */
    public boolean replacesRequest() {
        return false;
    }
}
