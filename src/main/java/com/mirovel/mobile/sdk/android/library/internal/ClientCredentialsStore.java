/*
 * Persists a client id, a client secret and a flag saying whether the secret is encrypted, and
 * returns them as ClientCredentials. saveCredentials takes an OpenIdConfiguration, encrypts the
 * secret through ClientSecretCipher when the flag is set, and writes all three values.
 * getCredentials reads them back and decrypts the secret for the caller. Each storage key is
 * rebuilt on every call by decodeString from the shared encodedKeys table, so reads, writes and
 * removals only reach the same entries while their seed triples match. Checked exceptions from the
 * reflective cipher calls escape unchecked through rethrow.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import android.util.Log;

/**
 * Holds one set of client credentials in PreferencesStorage under three keys and caches the most
 * recently loaded or saved value in cachedCredentials.
 */
public class ClientCredentialsStore {

    /**
     * Byte table shared by every key decoding; decodeString reads a slice chosen by its seeds, and
     * element 4 is also passed directly as a seed, so changing one entry can change several keys
     * at once.
     */
    private static final byte[] encodedKeys = new byte[]{54, -99, 19, 6, 0, -8, 3, 3, 6, -4, -37, 42, -2, -3, 10, 7, -48, 48, -12, 0, 2,
            10, 7, -10, -7, 12, 8, -47, 42, -2, -3, 10, 7, -32, 19, -1, 16, -12, 16, -46, 42, -10, 16, 8, -8, 5, -14, 0,
            0, -8, 3, 3, 6, -4, -37, 42, -2, -3, 10, 7, -48, 48, -12, 0, 2, 10, 7, -10, -7, 12, 8, -47, 42, -2, -3, 10,
            7, -32, 19, -1, 16, -12, 16, 0, -8, 3, 3, 6, -4, -37, 42, -2, -3, 10, 7, -48, 48, -12, 0, 2, 10, 7, -10, -7,
            12, 8, -47, 42, -2, -3, 10, 7, -42, 28};
    /**
     * Tag for the error log written when clearCredentials fails.
     */
    private static final String logTag = ClientCredentialsStore.class.getSimpleName();
    private final PreferencesStorage storage;
    /**
     * Null until a load or save succeeds; getCredentials overwrites it on every call, setting it
     * to null when storage holds no complete pair.
     */
    private ClientCredentials cachedCredentials;

    @Tagged
    public ClientCredentialsStore(PreferencesStorage preferencesStorage) {
        storage = preferencesStorage;
    }

    /**
     * A non-null cache answers without reading storage. Otherwise loadCredentials runs, which also fills
     * the cache when a complete pair is found.
     */
    public final boolean hasCredentials() {
        return cachedCredentials != null || loadCredentials() != null;
    }

    /**
     * Always rereads storage instead of trusting the cache, and returns null when the id or the
     * secret is missing or empty. Any failure, including a checked one from the decrypt call,
     * leaves through rethrow unwrapped.
     */
    public final ClientCredentials getCredentials() {
        try {
            ClientCredentials credentials = null;
            cachedCredentials = loadCredentials();
            if(cachedCredentials != null) {
                // For an encrypted secret, the caller gets the helper's output while cachedCredentials
                // keeps the stored form.
                if(cachedCredentials.isClientSecretEncrypted()){
                    String clientId = cachedCredentials.getClientId();
                    String storedSecret = cachedCredentials.getClientSecret();
                    String clientSecret;
                    try {
                        // Method.invoke wraps an exception thrown by decrypt in
                        // InvocationTargetException, and the catch below unwraps it with getCause
                        // so the caller sees the cipher's own exception.
                        clientSecret = ((String)ClassResolver.forName("com.mirovel.mobile.sdk.android.library.internal.ClientSecretCipher").getMethod("decrypt", String.class).invoke(null, new Object[]{storedSecret}));
                    } catch (Throwable e) {
                        throw e.getCause();
                    }
                    boolean clientSecretEncrypted = cachedCredentials.isClientSecretEncrypted();
                    // The flag is copied unchanged, so the returned object still reports an
                    // encrypted secret while holding the decrypted value; callers cannot use
                    // isClientSecretEncrypted on it to tell which form they have.
                    credentials = new ClientCredentials(clientId, clientSecret, clientSecretEncrypted);
                } else {
                    credentials = cachedCredentials;
                }

            }
            return credentials;
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * A result needs both strings non-null and non-empty. Otherwise this returns null and leaves
     * the cache as it was, so an earlier cached value survives a failed load here, unlike in
     * getCredentials.
     */
    public final ClientCredentials loadCredentials() {
        // This seed triple names the client id key and is repeated exactly in saveCredentials and
        // clearCredentials.
        String clientId = storage.getString(decodeString((byte)13, (byte) encodedKeys[4], (byte) encodedKeys[4]).intern());
        String clientSecret = storage.getString(decodeString((byte)9, (short)35, (byte) encodedKeys[4]).intern());
        // The flag is read even when the strings are missing, but it only matters once both are
        // present.
        boolean clientSecretEncrypted =  storage.getBoolean(decodeString((byte) encodedKeys[4], (byte) (encodedKeys[4] | 79), (byte) encodedKeys[4]).intern());
        ClientCredentials credentials = null;
        if (clientId != null && !clientId.isEmpty() && clientSecret != null && !clientSecret.isEmpty()) {
            credentials = new ClientCredentials(clientId, clientSecret, clientSecretEncrypted);
            cachedCredentials = credentials;
        }
        return credentials;
    }

    /**
     * The three keys must be built by the same decodeString calls as in loadCredentials and clearCredentials,
     * or the stored values will not be found again.
     */
    public final void saveCredentials(OpenIdConfiguration registration) {
        try {
            String clientSecret;
            if(registration.isClientSecretEncrypted()){
                String storedSecret = registration.getClientSecret();
                try {
                    // Encryption runs before any write, so a cipher failure leaves both storage
                    // and the cache untouched; getCause unwraps the reflective wrapper as in
                    // getCredentials.
                    clientSecret = ((String)ClassResolver.forName("com.mirovel.mobile.sdk.android.library.internal.ClientSecretCipher").getMethod("encrypt", String.class).invoke(null, new Object[]{storedSecret}));
                } catch (Throwable e) {
                    throw e.getCause();
                }
            } else {
                clientSecret = registration.getClientSecret();
            }
            // The three writes are separate calls. If a later one throws, the earlier values stay
            // written and the cache is not updated.
            storage.putString(decodeString((byte)13, (byte) encodedKeys[4], (byte) encodedKeys[4]).intern(), registration.getClientId());
            storage.putString(decodeString((byte)9, (short)35, (byte) encodedKeys[4]).intern(), clientSecret);
            storage.putBoolean(decodeString((byte) encodedKeys[4], (byte) (encodedKeys[4] | 79), (byte) encodedKeys[4]).intern(), registration.isClientSecretEncrypted());
            // The cache holds the stored form of the secret, matching what loadCredentials would read
            // back.
            cachedCredentials = new ClientCredentials(registration.getClientId(), clientSecret, registration.isClientSecretEncrypted());
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Removal failures are only logged. The finally block empties the cache regardless, so
     * hasCredentials then depends on storage alone.
     */
    public final void clearCredentials() {
        try {
            // Removals run in order, and an exception stops the ones still pending. Some keys can
            // therefore survive while the cache is cleared.
            storage.remove(decodeString((byte)13, (byte) encodedKeys[4], (byte) encodedKeys[4]).intern());
            storage.remove(decodeString((byte)9, (short)35, (byte) encodedKeys[4]).intern());
            storage.remove(decodeString((byte) encodedKeys[4], (byte) (encodedKeys[4] | 79), (byte) encodedKeys[4]).intern());
        } catch (Exception e) {
            Log.e(logTag, e.getMessage(), e);
        } finally {
            cachedCredentials = null;
        }
    }

    /**
     * Builds 45 - seed0 bytes. The first byte is 111 - 3*seed2, and each following byte adds the
     * next table entry, starting just after index 82 - seed1, minus one. The String(byte[], int)
     * constructor puts 0 in each char's high byte, so each byte becomes one char in the range 0 to
     * 255. For example, seed0 9 gives a 36-character key.
     */
    private static String decodeString(byte seed0, short seed1, int seed2) {
        byte[] fromJSON = encodedKeys;
        int dx = 111 - seed2 * 3;
        int dy = 82 - seed1;

        byte[] toJSON = new byte[45 - seed0];
        int i = 0;
        while (true) {
            toJSON[i] = (byte)dx;
            if (i == toJSON.length - 1) {
                return new String(toJSON, 0);
            }
            dx += fromJSON[++dy] - 1;
            i++;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
