package com.mirovel.mobile.sdk.android.library.internal;

import android.util.Base64;

import com.google.gson.Gson;
import com.mirovel.mobile.sdk.android.library.model.entity.UserProfile;

import java.nio.charset.StandardCharsets;

/**
 * The mobile authentication (push) crypto PushAuthenticator and TransactionDataHandler call through
 * reflection: the profile's PGP key pair and the server's public key, as MobileAuthenticationEnroller
 * stored them, with the passphrase the key pair was made with.
 */
public final class PushMessageCrypto {

    private static final int BASE64_FLAGS = Base64.NO_WRAP | Base64.URL_SAFE;

    private final StorageConfig storageConfig;

    private final DevicePassphrase passphrase;

    private final Gson gson = new Gson();

    public PushMessageCrypto(final StorageConfig storageConfig, final DevicePassphrase passphrase) {
        this.storageConfig = storageConfig;
        this.passphrase = passphrase;
    }

    /** Whether the profile is enrolled for mobile authentication. */
    public Boolean isEnrolled(final UserProfile profile) {
        return storageConfig.getPushKeyStore(profile).getKeyPair() != null;
    }

    /** The server's authentication request, decrypted and its signature checked. */
    public AuthenticationRequest decryptRequest(final UserProfile profile, final String encodedRequest) {
        final PushKeyStore store = storageConfig.getPushKeyStore(profile);
        final byte[] clear = PgpDecryptor.decryptPgpMessage(Base64.decode(encodedRequest, BASE64_FLAGS),
                store.getKeyPair().getSecretKey(), passphrase.get().toCharArray(), store.getServerPublicKey());
        return gson.fromJson(new String(clear, StandardCharsets.UTF_8), AuthenticationRequest.class);
    }

    /** The request, signed with the profile's key and encrypted for the server. */
    public String encryptAnswer(final UserProfile profile, final TokenRequest request) {
        final PushKeyStore store = storageConfig.getPushKeyStore(profile);
        final byte[] sealed = PgpMessageEncryptor.encrypt(gson.toJson(request).getBytes(StandardCharsets.UTF_8),
                store.getServerPublicKey(), store.getKeyPair().getSecretKey(), passphrase.get().toCharArray());
        return Base64.encodeToString(sealed, BASE64_FLAGS);
    }
}
