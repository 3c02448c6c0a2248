/*
 * Fluent builder around one OkHttpClient, which is created in the constructor and changed in place
 * by every setter; each setter returns this for chaining. pinCertificate hashes a raw resource and
 * compares the result with the expected hash. Only on a match does it load that resource as a key
 * store and replace the client's SSL socket factory and hostname verifier. build() wraps the
 * client, as configured so far, in a Retrofit OkClient.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import android.content.res.Resources;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;

import java.io.IOException;
import java.io.InputStream;
import java.net.CookieHandler;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

import retrofit.client.OkClient;

public final class OkHttpClientBuilder {

    private static final byte[] encodedStrings;

    /**
     * Empty password used for both the KeyStore load and the KeyManagerFactory init. Key entries
     * that need a real password make init fail with UnrecoverableKeyException.
     */
    private static final char[] NO_PASSWORD = new char[0];

    static {
        final byte[] array = new byte[54];
        array[0] = 84;
        array[1] = -44;
        array[2] = -45;
        array[3] = -64;
        array[4] = -21;
        array[5] = 2;
        array[6] = 68;
        array[7] = -68;
        array[8] = -3;
        array[9] = -14;
        array[10] = -3;
        array[11] = 10;
        array[12] = 2;
        array[13] = -4;
        array[14] = 5;
        array[15] = 1;
        array[16] = -20;
        array[17] = 14;
        array[18] = 68;
        array[19] = -81;
        array[20] = 6;
        array[21] = -6;
        array[22] = -1;
        array[23] = 4;
        array[24] = -6;
        array[25] = 6;
        array[26] = 70;
        array[27] = -76;
        array[28] = 5;
        array[29] = -21;
        array[30] = 88;
        array[31] = -84;
        array[32] = -2;
        array[33] = 4;
        array[34] = -4;
        array[35] = 12;
        array[36] = 68;
        array[37] = -88;
        array[38] = 21;
        array[39] = -19;
        array[40] = 82;
        array[41] = -85;
        array[42] = 18;
        array[43] = -13;
        array[44] = -4;
        array[45] = 10;
        array[46] = -14;
        array[47] = 12;
        array[48] = 0;
        array[49] = 53;
        array[50] = -10;
        array[51] = -9;
        array[52] = 7;
        array[53] = -8;
        encodedStrings = array;
    }

    private OkHttpClient httpClient;

    public OkHttpClientBuilder() {
        httpClient = new OkHttpClient();
    }

    public OkHttpClientBuilder setConnectTimeout(int connectTimeout) {
        // Values are milliseconds, so 15000 means 15 seconds.
        httpClient.setConnectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
        return this;
    }

    public OkHttpClientBuilder setReadTimeout(int readTimeout) {
        httpClient.setReadTimeout(readTimeout, TimeUnit.MILLISECONDS);
        return this;
    }

    public OkHttpClientBuilder setCookieHandler(CookieHandler cookieHandler) {
        httpClient.setCookieHandler(cookieHandler);
        return this;
    }

    public OkHttpClientBuilder pinCertificate(Resources resources, int rawId, String certificateHash) throws CertificateException, NoSuchAlgorithmException, KeyStoreException,
            IOException, UnrecoverableKeyException, KeyManagementException {
        InputStream trustStore = resources.openRawResource(rawId);
        // The hash is taken over the raw resource bytes. reset() then rewinds the stream so
        // loadTrustStore reads from the start, not from wherever digestStream stopped.
        String bksHash = CryptoUtils.digestStream(trustStore);
        trustStore.reset();

        // A null or empty hash is rejected before any comparison. The match ignores letter case,
        // so an expected hash written in upper case still passes.
        if (bksHash != null && !bksHash.equals("") && bksHash.equalsIgnoreCase(certificateHash)) {
            return loadTrustStore(trustStore);
        } else {
            // SecurityException is unchecked, so it is not in the throws clause. Callers must
            // catch it separately from the checked exceptions.
            throw new SecurityException(decodeString(24, (byte) encodedStrings[48], (byte) encodedStrings[15]).intern());
        }
    }

    public OkHttpClientBuilder addClientTokenInterceptor(ClientTokenInterceptor clientTokenInterceptor) {
        return addInterceptor(clientTokenInterceptor);
    }

    public OkHttpClientBuilder addUserTokenInterceptor(UserTokenInterceptor userTokenInterceptor) {
        return addInterceptor(userTokenInterceptor);
    }

    public OkHttpClientBuilder addInterceptor(Interceptor interceptor) {
        // Interceptors are appended, so they run in the order they were added; adding the same one
        // twice makes it run twice.
        httpClient.interceptors().add(interceptor);

        return this;
    }

    public OkClient build() {
        return new OkClient(httpClient);
    }

    private OkHttpClientBuilder loadTrustStore(InputStream trustStore) throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException,
            UnrecoverableKeyException, KeyManagementException {
        // The store type comes from decodeString. If the platform lacks that type, getInstance
        // throws KeyStoreException.
        KeyStore keyStore = KeyStore.getInstance(decodeString(encodedStrings[15], (byte) encodedStrings[15], (byte) encodedStrings[48]).intern());
        keyStore.load(trustStore, NO_PASSWORD);

        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        // Server trust is decided by PinningTrustManager over this store, not by the
        // platform default trust.
        TrustManager[] trustManagers = {new PinningTrustManager(keyStore)};
        // The same store also supplies the key material for client authentication, under the empty
        // password.
        keyManagerFactory.init(keyStore, NO_PASSWORD);
        SSLContext sslContext = SSLContext.getInstance(decodeString(encodedStrings[48], (byte) encodedStrings[48], (byte) encodedStrings[48]).intern());
        sslContext.init(keyManagerFactory.getKeyManagers(), trustManagers, null);

        // Set together with the socket factory, so once pinning succeeds, host names are also
        // checked strictly.
        httpClient.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
        httpClient.setSslSocketFactory(sslContext.getSocketFactory());

        return this;
    }

    // Decodes an obfuscated string from the encoded table.
    private static String decodeString(int offset, short start, short length) {
        // index starts at 51 - offset*2 but is raised before each read, so the first step comes
        // from entry 52 - offset*2. The output has length*44 + 3 chars, for example 3 for length 0
        // and 47 for length 1. The first char is 84 - start*18, and each next one is the previous
        // minus the step minus 1.
        int index = 51 - offset * 2;
        final byte[] source = encodedStrings;
        int current = 84 - start * 18;
        int position = -1;
        final int size = length * 44 + 3;
        final byte[] result = new byte[size];
        final int last = size - 1;
        while (true) {
            position++;
            index++;
            result[position] = (byte) current;
            if (position == last) {
                return new String(result, 0);
            }
            current = current - source[index] - 1;
        }
    }
}
