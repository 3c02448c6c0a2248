package com.mirovel.mobile.sdk.android.library.internal;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The answer to a client validation: the client's configuration and the profiles registered for it.
 */
public final class ClientValidationResponse {
    @SerializedName("client_config") private ClientConfig clientConfig;
    @SerializedName("registered_profiles") private List<String> registeredProfiles;

    public final ClientConfig getClientConfig() {
        return clientConfig;
    }

    public final List<String> getRegisteredProfiles() {
        return registeredProfiles;
    }
}
