package com.caltetra.FinacleMobileApp;

import java.security.Provider;
import java.security.Security;

/**
 * Host stand-in: the part of the Android platform's security provider that Android installs at
 * start and Robolectric does not. It serves the platform's own trust manager factory
 * (com.android.org.conscrypt.TrustManagerFactoryImpl, from android-all) for PKIX, X509 and X.509.
 */
public final class PlatformSecurityProvider extends Provider {
    private static final String NAME = "AndroidPlatformTrust";

    private PlatformSecurityProvider() {
        super(NAME, "1.0", "The Android platform's trust manager factory");
        put("TrustManagerFactory.PKIX", "com.android.org.conscrypt.TrustManagerFactoryImpl");
        put("Alg.Alias.TrustManagerFactory.X509", "PKIX");
        put("Alg.Alias.TrustManagerFactory.X.509", "PKIX");
    }

    /** Puts the provider first, as the platform's is on a device; again for each new sandbox. */
    public static void install() {
        Security.removeProvider(NAME);
        Security.insertProviderAt(new PlatformSecurityProvider(), 1);
    }
}
