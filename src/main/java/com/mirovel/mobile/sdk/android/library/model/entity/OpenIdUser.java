package com.mirovel.mobile.sdk.android.library.model.entity;

/**
 * The user's info, read from the OpenID token's payload.
 */
public final class OpenIdUser {
}
