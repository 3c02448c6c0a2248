/*
 * Supplies TokenStore objects through the Factory interface, pairing a UserKeyStore from one
 * provider with a PasswordCrypto built from the Context of the other.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import android.content.Context;

/**
 * Each get builds a new TokenStore from the keyStore and context providers. Nothing is
 * cached.
 */
public final class TokenStoreFactory implements Factory {


  private final ProviderModule providerModule;
  private final  SingletonProvider keyStoreProvider;
  private final SingletonProvider contextProvider;

  /**
   * These asserts run only when assertions are enabled; otherwise null providers go unnoticed
   * until get is called.
   */
  private TokenStoreFactory(ProviderModule providerModule, SingletonProvider keyStoreProvider, SingletonProvider contextProvider) {

    assert providerModule != null;
    this.providerModule = providerModule;
    assert keyStoreProvider != null;
    this.keyStoreProvider = keyStoreProvider;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  public static TokenStoreFactory create(ProviderModule providerModule, SingletonProvider keyStoreProvider, SingletonProvider contextProvider) {
    return new TokenStoreFactory(providerModule, keyStoreProvider, contextProvider);
  }

  public final Object get() {
    // The casts are checked only here, so a provider of the wrong type raises ClassCastException
    // on each get.
    UserKeyStore keyStore = (UserKeyStore) this.keyStoreProvider.get();
    Context context = (Context) this.contextProvider.get();
    // A new PasswordCrypto is built from the context on every call, as well as the TokenStore.
    return new TokenStore(keyStore, new PasswordCrypto(context));

  }
}
