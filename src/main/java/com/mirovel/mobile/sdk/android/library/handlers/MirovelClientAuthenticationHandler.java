package com.mirovel.mobile.sdk.android.library.handlers;

/**
 * Outcomes of a client authentication request. AnonymousResourceHelperAbstract supplies an
 * implementation whose requestSuccess replays the resource call and whose
 * requestErrorNotAuthenticated retries only once.
 */
public interface MirovelClientAuthenticationHandler {
    void requestSuccess();

    void requestError();

    void requestErrorInvalidRequest();

    void requestErrorInvalidGrant();

    void requestErrorInvalidApplication();

    void requestErrorUnauthorizedClient();

    void requestErrorInvalidGrantType();

    void requestErrorInvalidProfile();

    void requestErrorInvalidScope();

    void requestErrorNotAuthenticated();
}
