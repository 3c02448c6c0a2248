package com.mirovel.mobile.sdk.android.library.internal;

/**
 * The secure channel's session, one per process: its id and client secret sent at registration,
 * and the key id and key material the J-PAKE registration agrees (kept in a SecretHolder).
 * While no key is held, requests first run the registration.
 */
public final class SecureChannelSession {

    private static SecureChannelSession instance;

    private SecretHolder secretHolder;

    private String keyId;

    private SecureChannelSession() {
        secretHolder = new SecretHolder();
        secretHolder.generateRequestId();
    }

    public static void setup() {
        instance = new SecureChannelSession();
    }

    public static SecureChannelSession getInstance() {
        return instance;
    }

    public final String getSessionId() {
        return secretHolder.getRequestId();
    }

    public final String getClientSecret() {
        return secretHolder.getSessionSalt();
    }

    public final void save(final RegistrationState.Session session) {
        keyId = session.getKeyId();
        secretHolder.setSecret(session.getKeyMaterial());
    }

    public final String getKeyId() {
        return keyId;
    }

    public final char[] getKeyMaterial() {
        return secretHolder.getSecret();
    }

    public final boolean isKeyUnavailable() {
        return keyId == null || secretHolder.isSecretEmpty();
    }

    public final boolean isSessionRetryEnabled() {
        return isKeyUnavailable();
    }

    /**
     * Drops the agreed key; the next request registers again in the same session.
     */
    public final void clearSession() {
        secretHolder.wipeSecret();
        keyId = null;
    }

    /**
     * Drops the key and starts a new session id, as after the server ends the session.
     */
    public final void resetSession() {
        clearSession();
        secretHolder.generateRequestId();
    }

    /**
     * Starts over with a new session and a new client secret, as after a logout.
     */
    public final void reset() {
        clearSession();
        secretHolder = new SecretHolder();
        secretHolder.generateRequestId();
    }
}
