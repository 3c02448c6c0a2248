package com.mirovel.mobile.sdk.android.library.internal;

import com.nimbusds.jose.jwk.JWKSet;

/**
 * Builds the RegistrationParams SignedObjectVerifier stores: from a client registration, then
 * with each downloaded key set.
 */
final class JwkHelper {

    /**
     * The client id and issuer of a registration; no key set until one is downloaded.
     */
    static RegistrationParams toRegistrationParams(final OpenIdConfiguration configuration) {
        return new RegistrationParams(configuration.getClientId(), configuration.getIssuer(), null, null, null, null);
    }

    /**
     * The same params with the given key set in place of the stored one.
     */
    static RegistrationParams withJwks(final RegistrationParams params, final JWKSet jwkSet) {
        return new RegistrationParams(params.getClientId(), params.getBaseUrl(), params.getAppIdentifier(),
                params.getRedirectUri(), params.getUserAgent(), jwkSet);
    }
}
