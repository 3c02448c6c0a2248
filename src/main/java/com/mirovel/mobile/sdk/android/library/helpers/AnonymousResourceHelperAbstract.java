/*
 * Runs resource calls that use the client's secondary access token rather than a user token.
 * performResourceAction calls straight through when TokenHolder has that token; otherwise it
 * authenticates the client first and replays the call from the success callback. After a 401, the
 * client is authenticated again and the call replayed at most once per handler, using the
 * handler's retry flag. A 400 is reported as an invalid grant type. Re-authentication goes through
 * MirovelClient.getInstance(), not the mirovelClient field held by the base class.
 */
package com.mirovel.mobile.sdk.android.library.helpers;

import com.mirovel.mobile.sdk.android.library.MirovelClient;
import com.mirovel.mobile.sdk.android.library.handlers.MirovelClientAuthenticationHandler;
import com.mirovel.mobile.sdk.android.library.handlers.MirovelResourceHandler;
import com.mirovel.mobile.sdk.android.library.internal.AuthenticationErrorHandler;
import com.mirovel.mobile.sdk.android.library.internal.ClientAssertionBuilder;
import com.mirovel.mobile.sdk.android.library.internal.TokenHolder;

import retrofit.RequestInterceptor;
import retrofit.RetrofitError;
import retrofit.converter.Converter;

/**
 * @see ResourceHelperAbstract
 */
@Deprecated
public abstract class AnonymousResourceHelperAbstract<T> extends GeneralResourceHelperAbstract<MirovelResourceHandler<T>> {
    public AnonymousResourceHelperAbstract(MirovelClient mirovelClient) {
        super(mirovelClient);
    }

    public AnonymousResourceHelperAbstract(MirovelClient mirovelClient, boolean responseAsString) {
        super(mirovelClient, responseAsString);
    }

    public AnonymousResourceHelperAbstract(MirovelClient mirovelClient, boolean responseAsString, RequestInterceptor requestInterceptor) {
        super(mirovelClient, responseAsString, requestInterceptor);
    }

    public AnonymousResourceHelperAbstract(MirovelClient mirovelClient, Converter converter) {
        super(mirovelClient, converter);
    }

    public AnonymousResourceHelperAbstract(MirovelClient mirovelClient, Converter converter, RequestInterceptor requestInterceptor) {
        super(mirovelClient, converter, requestInterceptor);
    }

    /**
     * Reads the secondary access token at call time, so a token obtained by a preceding
     * authenticateClient is used; the value is then passed through
     * ClientAssertionBuilder.buildSigningInput.
     */
    protected String getAnonymousAuthenticationHeader() {
        return new ClientAssertionBuilder()
                .setSignature(TokenHolder.getInstance().getSecondaryAccessToken()).buildSigningInput();
    }

    @Override
    void handleUnauthorized(final RetrofitError error, final MirovelResourceHandler<T> resourceHandler, final String[] scopes, final String[] parameters) {
        // A handler already marked as retried ends with getUnauthorizedClient instead of
        // authenticating a second time.
        if (resourceHandler.isRetry()) {
            resourceHandler.getUnauthorizedClient();
        } else {
            // The flag is set before authenticateClient, so a 401 on the replayed call stops in
            // handleError instead of starting another round.
            resourceHandler.setRetry(true);
            MirovelClient.getInstance().authenticateClient(scopes, getTokenHandler(resourceHandler, scopes, parameters));
        }
    }

    @Override
    void handleBadRequest(MirovelResourceHandler<T> resourceHandler) {
        // On this token path a 400 is reported as an invalid grant type, not as a generic bad
        // request.
        resourceHandler.getInvalidGrantType();
    }

    protected MirovelClientAuthenticationHandler getTokenHandler(final MirovelResourceHandler<T> resourceHandler, final String[] scopes, final String[] parameters) {
        // Only success and not-authenticated are overridden; other request errors keep the
        // AuthenticationErrorHandler behaviour, which is bound to the same resourceHandler.
        return new AuthenticationErrorHandler<MirovelResourceHandler<T>>(resourceHandler) {
            @Override
            public void requestSuccess() {
                // Replays the original call with the same scopes and parameters once the client
                // token has been obtained.
                performResourceActionImpl(resourceHandler, scopes, parameters);
            }

            @Override
            public void requestErrorNotAuthenticated() {
                // Follows the same single-retry rule; passing this means a second attempt reports
                // back to this same handler.
                if (resourceHandler.isRetry()) {
                    resourceHandler.getUnauthorizedClient();
                } else {
                    resourceHandler.setRetry(true);
                    MirovelClient.getInstance().authenticateClient(scopes, this);
                }
            }
        };
    }

    @Override
    public void performResourceAction(final MirovelResourceHandler<T> resourceHandler, final String[] scopes, final String... parameters) {
        // The retry flag is not set on this path. For example, with no token: authenticateClient
        // runs, success replays the call, a 401 then still gets one re-authentication, and a
        // second 401 becomes resourceCallError.
        if (TokenHolder.getInstance().hasSecondaryAccessToken()) {
            performResourceActionImpl(resourceHandler, scopes, parameters);
        } else {
            MirovelClient.getInstance().authenticateClient(scopes, getTokenHandler(resourceHandler, scopes, parameters));
        }
    }

}
