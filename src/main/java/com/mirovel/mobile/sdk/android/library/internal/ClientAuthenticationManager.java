package com.mirovel.mobile.sdk.android.library.internal;

import android.util.Base64;
import android.util.Log;

import com.mirovel.mobile.sdk.android.library.handlers.MirovelClientAuthenticationHandler;

import com.nimbusds.jose.JOSEObject;

import java.nio.charset.Charset;
import java.text.ParseException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Sends the token requests of the OAuth API on behalf of the client: the client's own token, the
 * code exchange, refresh-token grants and revocations. Every request authenticates the client with
 * its stored id and secret; the client's own token request registers the client first if it has
 * none. Tokens received are kept in the token repository before the handler hears of success.
 */
public final class ClientAuthenticationManager {

    static final String TAG = ClientAuthenticationManager.class.getSimpleName();

    private final OAuthApi api;
    private final SignedObjectVerifier signedObjectVerifier;
    private final ClientRegistrar clientRegistrar;
    private final TokenHolder tokenHolder;
    private final ClientCredentialsStore credentialsStore;

    @Tagged
    public ClientAuthenticationManager(final OAuthApi api, final SignedObjectVerifier signedObjectVerifier, final ClientRegistrar clientRegistrar,
                                       final TokenHolder tokenHolder, final ClientCredentialsStore credentialsStore) {
        this.api = api;
        this.signedObjectVerifier = signedObjectVerifier;
        this.clientRegistrar = clientRegistrar;
        this.tokenHolder = tokenHolder;
        this.credentialsStore = credentialsStore;
    }

    /**
     * Asks for a token of the client itself with the given grant type and scopes. It is kept as the
     * secondary token, apart from any user's tokens.
     */
    public final void authenticateClient(final String grantType, final String[] scopes, final MirovelClientAuthenticationHandler handler) {
        if (credentialsStore.loadCredentials() == null) {
            // A client not yet registered registers first, as the user flows do.
            clientRegistrar.registerClient(new RegistrationCallback() {
                @Override
                public void registrationSuccess() {
                    authenticateClient(grantType, scopes, handler);
                }

                @Override
                public void registrationErrorInvalidApplication() {
                    handler.requestErrorInvalidApplication();
                }

                @Override
                public void registrationError() {
                    handler.requestError();
                }

                @Override
                public void registrationErrorBadRequest() {
                    handler.requestErrorInvalidRequest();
                }
            });
            return;
        }
        api.requestScopedToken(basicAuthorization(credentialsStore.getCredentials()), grantType, TokenResponse.joinWithSpaces(scopes), new Callback<TokenResponse>() {
            @Override
            public void success(final TokenResponse tokenResponse, final Response response) {
                tokenHolder.setSecondaryTokens(tokenResponse);
                handler.requestSuccess();
            }

            @Override
            public void failure(final RetrofitError error) {
                reportError(error, handler);
            }
        });
    }

    /**
     * Exchanges an authorization code. The request holds the grant type, the redirect URI and the
     * code, in that order.
     */
    public final void requestToken(final TextResource request, final ClientCredentials credentials, final String profileId,
                                   final MirovelClientAuthenticationHandler handler) {
        api.requestToken(basicAuthorization(credentials), request.getGrantType(), request.getCode(), request.getRedirectUri(), profileId,
            new TokenCallback(handler));
    }

    /**
     * Sends the refresh token last loaded into the token repository, with the given grant type and
     * token type hint (null for none).
     */
    public final void requestUserToken(final ClientCredentials credentials, final String grantType, final String tokenTypeHint, final String profileId,
                                       final MirovelClientAuthenticationHandler handler) {
        api.refreshToken(basicAuthorization(credentials), grantType, tokenHolder.getRefreshToken(), tokenTypeHint, profileId, new TokenCallback(handler));
    }

    public final void revoke(final ClientCredentials credentials, final String token, final String profileId, final RequestCallback callback) {
        api.revokeToken(basicAuthorization(credentials), token, null, profileId, new RevokeResultCallback(callback));
    }

    /**
     * Revokes every token the server holds for the profile.
     */
    public final void deregister(final ClientCredentials credentials, final String profileId, final RequestCallback callback) {
        api.revokeAccessToken(basicAuthorization(credentials), null, profileId, new RevokeResultCallback(callback));
    }

    static String basicAuthorization(final ClientCredentials credentials) {
        final String pair = credentials.getClientId() + ":" + credentials.getClientSecret();
        return "Basic " + Base64.encodeToString(pair.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }

    /**
     * Maps a failed token request to the handler: no response is a plain error, a 401 means the
     * client is not authenticated, and a 400 is told apart by its OAuth error code.
     */
    static void reportError(final RetrofitError error, final MirovelClientAuthenticationHandler handler) {
        if (error.getResponse() == null) {
            handler.requestError();
            return;
        }
        final int status = error.getResponse().getStatus();
        if (status == 401) {
            handler.requestErrorNotAuthenticated();
            return;
        }
        if (status != 400) {
            handler.requestError();
            return;
        }
        ErrorResponse errorResponse = null;
        try {
            errorResponse = (ErrorResponse) error.getBodyAs(ErrorResponse.class);
        } catch (final RuntimeException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        final String code = errorResponse == null ? null : errorResponse.getError();
        if ("invalid_grant".equals(code)) {
            handler.requestErrorInvalidGrant();
        } else if ("invalid_request".equals(code)) {
            handler.requestErrorInvalidRequest();
        } else if ("invalid_client".equals(code)) {
            handler.requestErrorInvalidApplication();
        } else if ("unauthorized_client".equals(code)) {
            handler.requestErrorUnauthorizedClient();
        } else if ("unsupported_grant_type".equals(code)) {
            handler.requestErrorInvalidGrantType();
        } else if ("invalid_scope".equals(code)) {
            handler.requestErrorInvalidScope();
        } else if ("invalid_profile".equals(code)) {
            handler.requestErrorInvalidProfile();
        } else {
            handler.requestError();
        }
    }

    /**
     * Keeps the user's tokens (and a verified ID token) before telling the handler.
     */
    final class TokenCallback implements Callback<TokenResponse> {
        private final MirovelClientAuthenticationHandler handler;

        TokenCallback(final MirovelClientAuthenticationHandler handler) {
            this.handler = handler;
        }

        @Override
        public void success(final TokenResponse tokenResponse, final Response response) {
            tokenHolder.setTokens(tokenResponse);
            if (tokenResponse.getIdToken() == null) {
                handler.requestSuccess();
                return;
            }
            // An ID token is kept, for the user's info, once its signature checks out with the
            // server's key set.
            signedObjectVerifier.parseSignedObject(tokenResponse.getIdToken(), new VerificationCallback() {
                @Override
                public void onSuccess() {
                    try {
                        signedObjectVerifier.storeObject(JOSEObject.parse(tokenResponse.getIdToken()));
                    } catch (final ParseException e) {
                        handler.requestError();
                        return;
                    }
                    handler.requestSuccess();
                }

                @Override
                public void onFailure() {
                    handler.requestError();
                }
            });
        }

        @Override
        public void failure(final RetrofitError error) {
            reportError(error, handler);
        }
    }

    static final class RevokeResultCallback implements Callback<Response> {
        private final RequestCallback callback;

        RevokeResultCallback(final RequestCallback callback) {
            this.callback = callback;
        }

        @Override
        public void success(final Response result, final Response response) {
            callback.requestSuccess();
        }

        @Override
        public void failure(final RetrofitError error) {
            callback.requestError();
        }
    }
}
