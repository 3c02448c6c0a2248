package com.mirovel.mobile.sdk.android.library.internal;

import android.content.Context;

import com.mirovel.mobile.sdk.android.library.model.MirovelClientConfigModel;

/**
 * Each get() call builds a new MirovelClientImpl. Only the providers it reads from are held here.
 */
public final  class MirovelClientImplFactory implements Factory {
  @Override
  public final Object get() {
    // Argument order must match the MirovelClientImpl constructor. Each result is cast to its slot's
    // type, so a provider wired into the wrong slot fails with ClassCastException when get() runs,
    // not when create() is called.
    return new MirovelClientImpl((Context) preferencesProvider.get(), (MirovelClientConfigModel) configProvider.get(), (AuthenticationManager) userStoreProvider.get(), (PushAuthenticator) httpClientProvider.get(), (MobileAuthenticationEnroller) userRepositoryProvider.get(), (HttpClientsProvider) deviceInfoProvider.get(), (PinValidator) encryptionProvider.get(), (SignedObjectVerifier) configStoreProvider.get());
  }

  private final SingletonProvider preferencesProvider;

  private final SingletonProvider configProvider;

  private final SingletonProvider userStoreProvider;

  private final SingletonProvider httpClientProvider;

  private final SingletonProvider userRepositoryProvider;

  private final SingletonProvider deviceInfoProvider;

  private final SingletonProvider encryptionProvider;

  private final SingletonProvider configStoreProvider;

  /**
   * Asserts run only when assertions are enabled, so a null provider can get past here and fail
   * later with NullPointerException inside get().
   */
  private  MirovelClientImplFactory(final SingletonProvider preferencesProvider, final SingletonProvider configProvider, final SingletonProvider userStoreProvider, final SingletonProvider httpClientProvider, final SingletonProvider userRepositoryProvider, final SingletonProvider deviceInfoProvider, final SingletonProvider encryptionProvider, final SingletonProvider configStoreProvider) {
     super();

    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;

    assert configProvider != null;
    this.configProvider = configProvider;

    assert userStoreProvider != null;
    this.userStoreProvider = userStoreProvider;

    assert httpClientProvider != null;
    this.httpClientProvider = httpClientProvider;

    assert userRepositoryProvider != null;
    this.userRepositoryProvider = userRepositoryProvider;

    assert deviceInfoProvider != null;
    this.deviceInfoProvider = deviceInfoProvider;

    assert encryptionProvider != null;
    this.encryptionProvider = encryptionProvider;

    assert configStoreProvider != null;
    this.configStoreProvider = configStoreProvider;
  }

  /**
   * The constructor is private, so instances come only from this method.
   */
  public static MirovelClientImplFactory create(final SingletonProvider preferencesProvider, final SingletonProvider configProvider, final SingletonProvider userStoreProvider, final SingletonProvider httpClientProvider, final SingletonProvider userRepositoryProvider, final SingletonProvider deviceInfoProvider, final SingletonProvider encryptionProvider, final SingletonProvider configStoreProvider) {
    return new MirovelClientImplFactory(preferencesProvider, configProvider, userStoreProvider, httpClientProvider, userRepositoryProvider, deviceInfoProvider, encryptionProvider, configStoreProvider);
  }
}
