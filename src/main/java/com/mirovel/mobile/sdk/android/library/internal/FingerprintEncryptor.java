/*
 * Encrypts data with a public key from the Android keystore, and decrypts it only after a
 * fingerprint scan unlocks the matching private key. encrypt creates a key pair under a
 * per-profile alias and reports the ciphertext through EncryptionCallback. decrypt sets up the
 * shared cipher with the private key and hands it to FingerprintManager, and FingerprintCallback
 * finishes the work once the scan succeeds. The cipher, the keystore, the cancellation signal and
 * the authenticating flag are shared instance state, so only one decryption runs at a time. Every
 * algorithm name, alias and error text is built at run time by decodeString from the DATA table.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import android.annotation.TargetApi;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import com.mirovel.mobile.sdk.android.library.model.entity.UserProfile;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

@TargetApi(Build.VERSION_CODES.M)
public final class FingerprintEncryptor {

    /**
     * Byte table read only by decodeString. Each string is a run of consecutive entries, and each
     * entry minus 2 is the step from one character code to the next.
     */
    private static final byte[] DATA = new byte[]{48, 59, 16, -117, -4, 1, -19, 3, -16, 29, 10, 5, -5, 1, -66, 86, -3, -77, 75, 7, -3, 13, -82, 72, 5, 7, -5, 0, 15, 0, 4, -7, 7, 8, -82, 70, 3, 0, 17, 9, -7, 6, -9, 8, 1, 0, 1, -12, 6, 13, 2, 19, 5, 2, 7, 7, -5, 29, 10, 5, -5, 1, -66, 86, -3, -77, 73, 0, 17, -82, 73, 0, 11, -7, 15, -15, 21, -13, 1, -66, 50, 39, -17, 12, -1, -4, -22, 28, 22, -87, 72, 11, 5, -80, 35, 47, -8, 16, -1, -4, -3, -23, 28, 22, -36, 35, -3, 5, -11, 3, -16, -16, 24, 0, 1, -17, 34, -12, 6, 13, 9, 20, 13, -10, -19, -9, -5, -18, 7, 5, 3, 13, 47, -8, -21, -4, 1, -19, 33, 19, 5, 2, 7, 7, -5, 47, -8, 16, -1, -4, -3, -23, 28, 22, -36, 35, -3, 5, -11, -9, -5, -18, 7, 5, 3, 29, 10, 5, -5, 1, -66, 86, -3, -77, 73, 0, 17, -82, 67, 15, -76, 75, 7, 7, 3, -17, 15, -9, 4, -67, 81, -7, -68, 35, 47, -8, 16, -1, -4, -3, -23, 28, 22, -36, 35, -3, 5, -11, 29, 10, 5, -5, 1, -66, 86, -3, -77, 75, 7, -3, 13, -82, 72, 5, 7, -5, 0, 15, 0, 4, -7, 7, 8, -82, 71, 11, -9, 17, 9, -7, 6, -9, 8, 1, 5, 7, -5, 0, 15, 0, 4, -7, 7, 8, -32, 21, 3, 14, -11, 16, -9, -18, 29, -2, -4, 11, -9, -5, -18, 10, -2, 3, 27, -11, 3, 12, -5, -67, 86, -3, -77, 73, 0, 11, -7, 15, -15, 21, -13, -67, 45, 28, 22, -39, 19, 10, 11, 29, 10, 5, -5, 1, -66, 86, -3, -77, 73, 0, 17, -82, 67, 15, -76, 75, 7, 7, 3, -17, 15, -9, 4, -67, 81, -7, -68, 37, 40, 9, -6, -1, 15};

    private final FingerprintManager fingerprintManager;
    /**
     * OAEP parameters shared by encrypt and decrypt. The main digest name comes from decodeString,
     * while the mask generation function is fixed to MGF1 with SHA-1, so both sides always pad the
     * same way.
     */
    private final OAEPParameterSpec oaepSpec;
    /**
     * Created fresh for each decrypt attempt and cleared by cancel, so a signal is never reused
     * after it has been cancelled.
     */
    private CancellationSignal cancellationSignal;
    /**
     * Replaced by initCipher on each encrypt and decrypt call. FingerprintCallback reads this
     * field after the scan, so it must stay untouched between decrypt and the callback.
     */
    private Cipher cipher;
    private KeyStore keyStore;
    /**
     * True from a started fingerprint scan until success, an error or cancel. While it is set,
     * decrypt does nothing and calls no callback.
     */
    private boolean authenticating = false;

    public FingerprintEncryptor(FingerprintManager fingerprintManager) {
        this.fingerprintManager = fingerprintManager;
        this.oaepSpec = new OAEPParameterSpec(
                decodeString(DATA[30], 138, DATA[51]),
                decodeString(DATA[5], (short)(DATA[5] | 0x124), (byte)(DATA[112] + 1)),
                MGF1ParameterSpec.SHA1,
                PSource.PSpecified.DEFAULT
        );
    }

    /**
     * Generates a key pair under the profile's alias, encrypts with its public key and passes the
     * ciphertext to encryptionSuccess. Any security failure, including the wrapped ones, ends in
     * encryptionError without details.
     */
    public void encrypt(final UserProfile userProfile, final String input, final EncryptionCallback callback) {
        try {
            initCipher();
            initKeyStore();
            try {
                // The private key may only decrypt and needs user authentication. That is why
                // decrypt must go through a fingerprint scan, while encrypt, which uses only the
                // public key, does not.
                final KeyGenParameterSpec.Builder builder =
                        new KeyGenParameterSpec.Builder(getKeyAlias(userProfile), KeyProperties.PURPOSE_DECRYPT)
                                .setDigests(decodeString(DATA[30], 138, DATA[51]), decodeString(DATA[30], (short)(DATA[30] | 0x1b), DATA[51]))
                                .setBlockModes(decodeString(DATA[27], (short)(DATA[27] | 0xfc), DATA[138]))
                                .setEncryptionPaddings(decodeString(DATA[33], (short)(DATA[33] | 0xf2), (byte)(-DATA[101])))
                                .setUserAuthenticationRequired(true);
                // Algorithm and provider names are decoded here. generateKeyPair stores the pair
                // in that provider's keystore under the alias, where getPublicKey and decrypt
                // later look it up.
                final KeyPairGenerator generator = KeyPairGenerator.getInstance(
                        decodeString(DATA[27], (short)(DATA[27] | 0x122), DATA[121]),
                        decodeString(DATA[83], 152, DATA[325])
                );
                generator.initialize(builder.build());
                generator.generateKeyPair();
            } catch (NoSuchAlgorithmException | NoSuchProviderException | InvalidAlgorithmParameterException e) {
                // Narrower checked exceptions are wrapped so that the outer catch only ever sees
                // GeneralSecurityException.
                throw new GeneralSecurityException(
                        decodeString((byte)(-DATA[101]), (short)(-DATA[101] + 2), DATA[38]), e
                );
            }
            try {
                cipher.init(Cipher.ENCRYPT_MODE, getPublicKey(userProfile), oaepSpec);
            } catch (NoSuchAlgorithmException | CertificateException | InvalidKeyException e) {
                throw new GeneralSecurityException(
                        decodeString((byte)(DATA[116]), 89, (byte)(-DATA[254])), e
                );
            }
            // The hex text is turned into bytes by CryptoUtils.fromHex, and the ciphertext goes to
            // the callback as raw bytes.
            callback.encryptionSuccess(cipher.doFinal(CryptoUtils.fromHex(input)));
        } catch (GeneralSecurityException e) {
            callback.encryptionError();
        }
    }

    /**
     * Starts a fingerprint scan that unlocks the profile's private key. The encoded bytes of key
     * are the ciphertext, which FingerprintCallback decrypts later. Setup failures go to
     * decryptionError at once, and a call made while a scan is running returns without any
     * callback.
     */
    public void decrypt(final UserProfile userProfile, final SecretKey key, final DecryptionCallback callback) {
        try {
            if (!authenticating) {
                cancellationSignal = new CancellationSignal();
                initCipher();
                initKeyStore();
                try {
                    // The private key stays inside the keystore, and the cipher can use it only
                    // after the fingerprint scan below succeeds.
                    cipher.init(Cipher.DECRYPT_MODE, keyStore.getKey(getKeyAlias(userProfile), null), oaepSpec);
                } catch (NoSuchAlgorithmException | InvalidKeyException | KeyStoreException | UnrecoverableKeyException e) {
                    throw new GeneralSecurityException(
                            decodeString((byte)(DATA[116]), (short)0x120, (byte)(-DATA[254])), e
                    );
                }
                final FingerprintCallback fingerprintCallback = new FingerprintCallback(key.getEncoded(), callback);
                // Wrapping the cipher in a CryptoObject makes the scan authorise that exact
                // cipher. The flags are 0, and the null handler delivers callbacks on the main
                // looper.
                fingerprintManager.authenticate(
                        new FingerprintManager.CryptoObject(cipher),
                        cancellationSignal,
                        0,
                        fingerprintCallback,
                        null
                );
                // Set only after authenticate returns, so a failure above leaves decrypt callable
                // again.
                authenticating = true;
            }
        } catch (final GeneralSecurityException e) {
            callback.decryptionError(e);
        }
    }

    /**
     * Stops any running scan and resets the flag so the next decrypt starts a new scan. With no
     * scan running, it only clears the flag.
     */
    public final void cancel() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
        authenticating = false;
    }

    /**
     * Creates a new Cipher for the decoded transformation. Failures become
     * GeneralSecurityException with a decoded message.
     */
    private void initCipher() throws GeneralSecurityException {
        try {
            cipher = Cipher.getInstance(
                    decodeString((byte)(DATA[116]), 188, DATA[121])
            );
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            throw new GeneralSecurityException(
                    decodeString((byte)(-DATA[254]), (short)(DATA[27]), (byte)(-DATA[254])), e
            );
        }
    }

    /**
     * Creates a new KeyStore object on each call. load(null) must run before a provider-backed
     * keystore can be queried.
     */
    private void initKeyStore() throws GeneralSecurityException {
        try {
            keyStore = KeyStore.getInstance(
                    decodeString((byte)(DATA[83]), 152, DATA[325])
            );
            keyStore.load(null);
        } catch (CertificateException | NoSuchAlgorithmException | KeyStoreException | IOException e) {
            throw new GeneralSecurityException(
                    decodeString((byte)(DATA[326] + 1), 132, (byte)(-DATA[254])), e
            );
        }
    }

    /**
     * Reads the public key from the alias's certificate and rebuilds it from its X.509 encoding
     * with KeyFactory. The cipher therefore gets a plain public key object rather than the
     * keystore's own.
     */
    private PublicKey getPublicKey(final UserProfile profile) throws GeneralSecurityException {
        try {
            keyStore.load(null);
            final Certificate certificate = keyStore.getCertificate(getKeyAlias(profile));
            final PublicKey publicKey = certificate.getPublicKey();
            return KeyFactory.getInstance(publicKey.getAlgorithm())
                    .generatePublic(new X509EncodedKeySpec(publicKey.getEncoded()));
        } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException | InvalidKeySpecException e) {
            throw new GeneralSecurityException(
                    decodeString((byte)(DATA[80]), (short)0xf0, (byte)(-DATA[254])), e
            );
        }
    }

    /**
     * A null or default profile uses the decoded base alias. Any other profile appends its id,
     * which gives each profile its own key pair.
     */
    private static String getKeyAlias(final UserProfile profile) {
        return profile == null || profile.isDefault()
                ? decodeString(DATA[121], (short)(DATA[121] | 0x21), DATA[27])
                : decodeString(DATA[121], (short)(DATA[121] | 0x21), DATA[27]).concat(profile.getProfileId());
    }

    /**
     * Finishes a decryption started by decrypt, using the outer cipher and flag. It holds the
     * ciphertext and the caller's callback.
     */
    final class FingerprintCallback extends FingerprintManager.AuthenticationCallback {

        private final DecryptionCallback decryptionHandler;
        private final byte[] encryptedRefreshToken;

        public FingerprintCallback(final byte[] encryptedRefreshToken, final DecryptionCallback decryptionHandler) {
            this.encryptedRefreshToken = encryptedRefreshToken;
            this.decryptionHandler = decryptionHandler;
        }

        @Override
        public final void onAuthenticationSucceeded(final FingerprintManager.AuthenticationResult result) {
            // Cleared before doFinal so that a new decrypt can start even if this decryption
            // fails.
            authenticating = false;
            try {
                decryptionHandler.decryptionSuccess(
                        CryptoUtils.toHex(cipher.doFinal(encryptedRefreshToken))
                );
            } catch (BadPaddingException | IllegalBlockSizeException e) {
                decryptionHandler.decryptionError(new GeneralSecurityException(e));
            }
        }

        @Override
        public final void onAuthenticationError(final int errorCode, final CharSequence errString) {
            // cancel() clears the flag first, so errors after our own cancellation are ignored
            if (authenticating) {
                authenticating = false;
                decryptionHandler.decryptionError(new GeneralSecurityException(errString.toString()));
            }
        }

        @Override
        public final void onAuthenticationHelp(final int helpCode, final CharSequence helpString) {
            // Help hints from the sensor are reported as errors but leave the flag set, so the
            // scan goes on and decrypt stays blocked.
            decryptionHandler.decryptionError(new AuthenticationException(helpString.toString()));
        }

        @Override
        public final void onAuthenticationFailed() {
            // Each fingerprint that does not match is reported. The scan continues and the flag
            // stays set.
            decryptionHandler.decryptionError(new AuthenticationException());
        }
    }

    // Obfuscation method
    private static String decodeString(byte lengthSeed, int offsetSeed, int valueSeed) {
        // Builds 3 + lengthSeed bytes, so a lengthSeed of 2 gives 5 characters and reads 4 table
        // entries.
        byte[] decoded = new byte[3 + lengthSeed];
        // This is the first character code. valueSeed shifts it down from 102.
        int value = 102 - valueSeed;
        // Table entries are read from 297 - offsetSeed onward, one for each character after the
        // first.
        int index = 297 - offsetSeed;
        int position = 0;

        do {
            decoded[position] = (byte) value;
            if (position == decoded.length - 1)
                return new String(decoded, 0).intern();
            // Each next code is the previous one plus the table entry minus 2. value is an int, so
            // only its low 8 bits survive the byte cast.
            value += DATA[index++] - 2;
            ++position;
        } while (true);
    }

}
