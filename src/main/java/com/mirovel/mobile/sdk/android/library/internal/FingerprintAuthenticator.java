package com.mirovel.mobile.sdk.android.library.internal;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

import com.mirovel.mobile.sdk.android.library.model.entity.UserProfile;

import java.security.GeneralSecurityException;

/**
 * Keeps each profile's fingerprint refresh token encrypted with a key that only a fingerprint
 * unlocks. The encrypted bytes are held in the fingerprint key store, so a stored entry means the
 * profile is enrolled for fingerprint.
 */
@TargetApi(Build.VERSION_CODES.M)
public final class FingerprintAuthenticator {

    private final UserKeyStore keyStore;
    private final FingerprintEncryptor encryptor;

    public FingerprintAuthenticator(final Context context, final UserKeyStore keyStore) {
        this.keyStore = keyStore;
        this.encryptor = new FingerprintEncryptor((FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE));
    }

    /**
     * True when the device has fingerprint hardware and at least one fingerprint is enrolled.
     */
    public static boolean isFingerprintAvailable(final Context context) {
        final FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        return fingerprintManager != null && fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints();
    }

    public final boolean isEnrolled(final UserProfile profile) {
        return keyStore.hasKey(profile);
    }

    public final void removeKey(final UserProfile profile) {
        keyStore.deleteKey(profile);
    }

    /**
     * Cancels a fingerprint read that is waiting for the sensor.
     */
    public final void stopListening() {
        encryptor.cancel();
    }

    public final void storeToken(final UserProfile profile, final String token, final StorageCallback callback) {
        encryptor.encrypt(profile, token, new EncryptionCallback() {
            @Override
            public void encryptionSuccess(final byte[] value) {
                keyStore.putKey(profile, value);
                callback.storageSuccess();
            }

            @Override
            public void encryptionError() {
                callback.storageError();
            }
        });
    }

    /**
     * Waits for a fingerprint, then decrypts the stored entry. The result arrives on the callback.
     */
    public final void readToken(final UserProfile profile, final ResponseCallback callback) {
        encryptor.decrypt(profile, keyStore.getKey(profile), new DecryptionCallback() {
            @Override
            public void decryptionSuccess(final String token) {
                callback.readSuccess(token);
            }

            @Override
            public void decryptionError(final GeneralSecurityException e) {
                callback.readException(e);
            }
        });
    }
}
