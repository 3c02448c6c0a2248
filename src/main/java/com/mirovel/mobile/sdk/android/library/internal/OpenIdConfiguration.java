/*
 * Gson target for an OpenID-style JSON document: each field is filled from the key named in its
 * SerializedName. The inherited ClientCredentials part supplies the client id, secret and
 * encryption flag that ClientCredentialsStore.saveCredentials reads. The only constructor is
 * protected, so instances come from deserialization or subclasses, not from arbitrary callers.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import com.google.gson.annotations.SerializedName;

import java.util.Set;

final public class OpenIdConfiguration extends ClientCredentials {

    @SerializedName("authorization_endpoint")
    private String authorizationEndpoint;

    @SerializedName("client_secret_expires_at")
    private long clientSecretExpiresAt;

    @SerializedName("id_token_encrypted_response_alg")
    private String idTokenEncryptedResponseAlg;

    @SerializedName("id_token_encrypted_response_enc")
    private String idTokenEncryptedResponseEnc;

    @SerializedName("id_token_signed_response_alg")
    private String idTokenSignedResponseAlg;

    @SerializedName("issuer")
    private String issuer;

    @SerializedName("jwks_uri")
    private String jwksUri;

    @SerializedName("response_types_supported")
    private Set<String> responseTypesSupported;

    @SerializedName("token_endpoint")
    private String tokenEndpoint;

    public final String getIssuer() {
        return this.issuer;
    }

    public final String getIdTokenSignedResponseAlg() {
        return this.idTokenSignedResponseAlg;
    }

    public final String getIdTokenEncryptedResponseAlg() {
        return this.idTokenEncryptedResponseAlg;
    }

    public final String getIdTokenEncryptedResponseEnc() {
        return this.idTokenEncryptedResponseEnc;
    }

    public final String getJwksUri() {
        return this.jwksUri;
    }

    /**
     * Gives Gson a no-argument constructor; the superclass starts with a null id, a null secret
     * and a false flag.
     */
    protected OpenIdConfiguration() {
        super(null, null, false);
    }
}
