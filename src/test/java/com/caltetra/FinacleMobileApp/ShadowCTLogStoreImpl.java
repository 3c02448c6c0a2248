package com.caltetra.FinacleMobileApp;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host stand-in: the platform's certificate-transparency log store builds its built-in fallback
 * logs by parsing their keys in native code (NativeCrypto.EVP_parse_public_key), which Robolectric
 * does not ship. Here the store has no fallback logs, so a connection that requires
 * certificate transparency finds no log to verify against and fails closed.
 */
@Implements(className = "com.android.org.conscrypt.ct.CTLogStoreImpl", isInAndroidSdk = false)
public class ShadowCTLogStoreImpl {
    @Implementation
    protected static Object[] createDefaultFallbackLogs() {
        return (Object[]) java.lang.reflect.Array.newInstance(ctLogInfo(), 0);
    }

    private static Class<?> ctLogInfo() {
        try {
            return Class.forName("com.android.org.conscrypt.ct.CTLogInfo", false, ShadowCTLogStoreImpl.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
