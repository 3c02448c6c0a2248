/*
 * Holds a client id, a client secret and a flag saying whether that secret is encrypted. It has no
 * setters, and Gson maps each field to the JSON key named in its annotation.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import com.google.gson.annotations.SerializedName;

public class ClientCredentials {

    @SerializedName("client_secret")
    private String clientSecret;

    @SerializedName("client_id")
    private String clientId;

    @SerializedName("client_secret_encryption")
    private boolean clientSecretEncryption;

    /**
     * Stores the values as given, with no null or empty checks, so the getters can return null.
     */
    public ClientCredentials(final String clientId, final String clientSecret, final boolean clientSecretEncrypted) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.clientSecretEncryption = clientSecretEncrypted;
    }

    public final String getClientId() {
        return clientId;
    }

    public final String getClientSecret() {
        return clientSecret;
    }

    public final boolean isClientSecretEncrypted() {
        return clientSecretEncryption;
    }
}
