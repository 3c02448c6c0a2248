package com.mirovel.mobile.sdk.android.library.internal;

/**
 * Used where the answer outcome needs no follow-up; both results are ignored.
 */
final class EmptyRequestCallback implements RequestCallback {
    final PushAuthenticator client;

    EmptyRequestCallback(PushAuthenticator client) {
        this.client = client;
    }

    @Override
    public final void requestSuccess() {

    }

    @Override
    public final void requestError() {

    }
}
