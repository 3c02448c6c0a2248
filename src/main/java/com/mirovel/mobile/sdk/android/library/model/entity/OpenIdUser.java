package com.mirovel.mobile.sdk.android.library.model.entity;

/**
 * The user's info, read from the OpenID token's payload; the fields carry the claims' names.
 */
public final class OpenIdUser {

    private String iss;
    private String sub;
    private String aud;
    private long iat;
    private long exp;

    /** The issuer: the authentication server. */
    public final String getIss() {
        return iss;
    }

    /** The subject: the user's profile id. */
    public final String getSub() {
        return sub;
    }

    /** The audience: the client id. */
    public final String getAud() {
        return aud;
    }

    /** Issued at, in seconds since the epoch. */
    public final long getIat() {
        return iat;
    }

    /** Expires at, in seconds since the epoch. */
    public final long getExp() {
        return exp;
    }
}
