package com.caltetra.FinacleMobileApp;

import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Host stand-in: the device's default trust with the loopback stand-ins' test certificate
 * (src/test/resources/auth_server.p12) installed as a CA, as on a device where the user has installed
 * it. Plain HttpsURLConnection (the gesture SDK's UrlFactory) trusts it; the authentication SDK's
 * pinned client is not touched.
 */
public final class InstalledCaCertificate {

    private InstalledCaCertificate() {
    }

    public static void install() throws Exception {
        KeyStore server = KeyStore.getInstance("PKCS12");
        try (InputStream in = InstalledCaCertificate.class.getResourceAsStream("/auth_server.p12")) {
            server.load(in, "changeit".toCharArray());
        }
        KeyStore installed = KeyStore.getInstance(KeyStore.getDefaultType());
        installed.load(null, null);
        installed.setCertificateEntry("authserver", server.getCertificate("authserver"));
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(installed);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trust.getTrustManagers(), null);
        SSLContext.setDefault(context);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    }
}
