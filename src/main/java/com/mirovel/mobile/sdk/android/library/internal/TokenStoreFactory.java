package com.mirovel.mobile.sdk.android.library.internal;

import android.content.Context;

/**
 * Each get builds a new TokenStore from the authenticator and context providers. Nothing is
 * cached.
 */
public final class TokenStoreFactory implements Factory {


  private final ProviderModule configProvider;
  private final  SingletonProvider authProvider;
  private final SingletonProvider contextProvider;

  private TokenStoreFactory(ProviderModule configProvider, SingletonProvider authProvider, SingletonProvider contextProvider) {

    // assert checks run only with assertions enabled. Otherwise null providers are stored
    // unchecked.
    assert configProvider != null;
    this.configProvider = configProvider;
    assert authProvider != null;
    this.authProvider = authProvider;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  public static TokenStoreFactory create(ProviderModule configProvider, SingletonProvider authProvider, SingletonProvider contextProvider) {
    return new TokenStoreFactory(configProvider, authProvider, contextProvider);
  }

  public final Object get() {
    // Throws ClassCastException if a provider returns an object of another type.
    UserKeyStore authenticator = (UserKeyStore) this.authProvider.get();
    Context context = (Context) this.contextProvider.get();
    return new TokenStore(authenticator, new PasswordCrypto(context));

  }
}
