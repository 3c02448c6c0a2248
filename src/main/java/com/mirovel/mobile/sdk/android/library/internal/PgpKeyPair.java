package com.mirovel.mobile.sdk.android.library.internal;

/**
 * The PGP key pair made for mobile authentication: the encoded secret key and the encoded public
 * key. PushKeyStore keeps it as JSON; the public key is what the server receives.
 */
public final class PgpKeyPair {

    private final byte[] secretKey;
    private final byte[] publicKey;

    public PgpKeyPair(final byte[] secretKey, final byte[] publicKey) {
        this.secretKey = secretKey;
        this.publicKey = publicKey;
    }

    /**
     * Returns the encoded public key.
     */
    public final byte[] getPublicKey() {
        return publicKey;
    }

    /**
     * Returns the encoded secret key, locked with the passphrase it was made with.
     */
    public final byte[] getSecretKey() {
        return secretKey;
    }
}
