/*
 * Holds client registration settings as immutable strings that are read only through getters. The
 * JWK set is turned into JSON text once at construction, so later changes to the JWKSet object do
 * not show here.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import com.nimbusds.jose.jwk.JWKSet;

public class RegistrationParams {
    private final String clientId;
    private final String redirectUri;
    private final String baseUrl;
    private final String appIdentifier;
    private final String userAgent;
    private final String jwkSetJson;

    /**
     * Argument order is clientId, baseUrl, appIdentifier, redirectUri. Positional callers must
     * follow that order, not the field order, because swapped strings still compile.
     */
    RegistrationParams(String clientId, String baseUrl, String appIdentifier, String redirectUri, String userAgent, JWKSet jwkSet) {
        this.clientId = clientId;
        this.baseUrl = baseUrl;
        this.appIdentifier = appIdentifier;
        this.redirectUri = redirectUri;
        this.userAgent = userAgent;
        // A null set leaves getJwkSetJson returning null rather than any empty JSON.
        if(jwkSet != null) {
            this.jwkSetJson = jwkSet.toString();
        } else {
            this.jwkSetJson = null;
        }

    }

    public final String getClientId()  {
        return this.clientId;
    }

    public final String getRedirectUri() {
        return this.redirectUri;
    }

    public final String getBaseUrl() {
        return this.baseUrl;
    }

    public final String getAppIdentifier() {
        return this.appIdentifier;
    }

    public final String getUserAgent() {
        return this.userAgent;
    }

    public final String getJwkSetJson() {
        return this.jwkSetJson;
    }
}
