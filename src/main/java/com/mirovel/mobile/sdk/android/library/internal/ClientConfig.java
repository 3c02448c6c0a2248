/*
 * Holds client configuration that Gson fills from JSON, matching each field to the key named in
 * its SerializedName annotation. Only the pin policy, the allowed functions, the public key and
 * the identifier have getters.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class ClientConfig
{
    @SerializedName("public_key") private String publicKey;
    @SerializedName("identifier") private String identifier;
    @SerializedName("random") private String random;
    @SerializedName("max_allowed_pin_attempts") private int maxAllowedPinAttempts;
    @SerializedName("allowed_functions") private List<String> allowedFunctions;
    @SerializedName("pin_policy") private PinPolicy pinPolicy;

    /**
     * Returns null when the JSON has no pin_policy. PinPolicyValidator then applies only its empty
     * and length checks.
     */
    public final PinPolicy getPinPolicy()
    {
        return pinPolicy;
    }

    public final List<String> getAllowedFunctions()
    {
        return allowedFunctions;
    }

    public final String getPublicKey()
    {
        return publicKey;
    }

    public final String getIdentifier()
    {
        return identifier;
    }

}
