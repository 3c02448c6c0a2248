package com.mirovel.mobile.sdk.android.library.internal;

import com.mirovel.mobile.sdk.android.library.model.MirovelClientConfigModel;

/**
 * Builds a new AuthenticationManager on each get() call, from eleven providers that are read
 * afresh every time.
 */
public final class AuthenticationManagerFactory implements Factory {
  private static boolean assertionsDisabled = !AuthenticationManagerFactory.class.desiredAssertionStatus();

  private final ControllerModule component;
  private final SingletonProvider settingsProvider;
  private final SingletonProvider userProvider;
  private final SingletonProvider eventDispatcherProvider;
  private final SingletonProvider storageProvider;
  private final SingletonProvider modelProvider;
  private final SingletonProvider deviceInfoProvider;
  private final SingletonProvider httpClientProvider;
  private final SingletonProvider secureStoreProvider;
  private final SingletonProvider resourceProvider;
  private final SingletonProvider tokenProvider;
  private final SingletonProvider loaderProvider;

  private AuthenticationManagerFactory(final ControllerModule component, final SingletonProvider settingsProvider, final SingletonProvider userProvider,
      final SingletonProvider eventDispatcherProvider, final SingletonProvider storageProvider, final SingletonProvider modelProvider,
      final SingletonProvider deviceInfoProvider, final SingletonProvider httpClientProvider, final SingletonProvider secureStoreProvider,
      final SingletonProvider resourceProvider, final SingletonProvider tokenProvider, final SingletonProvider loaderProvider) {
    // Each null check below runs only with assertions enabled. Without them a null provider is
    // stored and only fails when get() calls it.
    if (!assertionsDisabled && component == null) {
      throw new AssertionError();
    }
    this.component = component;
    if (!assertionsDisabled && settingsProvider == null) {
      throw new AssertionError();
    }
    this.settingsProvider = settingsProvider;
    if (!assertionsDisabled && userProvider == null) {
      throw new AssertionError();
    }
    this.userProvider = userProvider;
    if (!assertionsDisabled && eventDispatcherProvider == null) {
      throw new AssertionError();
    }
    this.eventDispatcherProvider = eventDispatcherProvider;
    if (!assertionsDisabled && storageProvider == null) {
      throw new AssertionError();
    }
    this.storageProvider = storageProvider;
    if (!assertionsDisabled && modelProvider == null) {
      throw new AssertionError();
    }
    this.modelProvider = modelProvider;
    if (!assertionsDisabled && deviceInfoProvider == null) {
      throw new AssertionError();
    }
    this.deviceInfoProvider = deviceInfoProvider;
    if (!assertionsDisabled && httpClientProvider == null) {
      throw new AssertionError();
    }
    this.httpClientProvider = httpClientProvider;
    if (!assertionsDisabled && secureStoreProvider == null) {
      throw new AssertionError();
    }
    this.secureStoreProvider = secureStoreProvider;
    if (!assertionsDisabled && resourceProvider == null) {
      throw new AssertionError();
    }
    this.resourceProvider = resourceProvider;
    if (!assertionsDisabled && tokenProvider == null) {
      throw new AssertionError();
    }
    this.tokenProvider = tokenProvider;
    if (!assertionsDisabled && loaderProvider == null) {
      throw new AssertionError();
    }
    this.loaderProvider = loaderProvider;
  }

  @Override
  public final Object get() {
    // Each provider is cast to the type it must supply, whatever its field name says. A provider
    // returning another type fails here with ClassCastException.
    final TokenStore authService = (TokenStore) settingsProvider.get();
    final FingerprintAuthenticator fingerprintAuthenticator = (FingerprintAuthenticator) userProvider.get();
    final TokenHolder sessionTokenHolder = (TokenHolder) eventDispatcherProvider.get();
    final ClientAuthenticationManager clientAuthenticationManager = (ClientAuthenticationManager) storageProvider.get();
    final MirovelClientConfigModel configModel = (MirovelClientConfigModel) modelProvider.get();
    final PinValidator pinValidator = (PinValidator) deviceInfoProvider.get();
    final ClientRegistrar clientRegistrar = (ClientRegistrar) httpClientProvider.get();
    final ClientCredentialsStore tokenStore = (ClientCredentialsStore) secureStoreProvider.get();
    final CurrentProfileHolder userProfileHolder = (CurrentProfileHolder) resourceProvider.get();
    final StorageConfig userProfileStorageFactory = (StorageConfig) tokenProvider.get();
    final UserProfileStore userProfileStore = (UserProfileStore) loaderProvider.get();
    // The arguments do not follow the order of the reads above. They must match the
    // AuthenticationManager constructor's parameter order. Swapping two of the same type would
    // compile but wire the wrong objects.
    return new AuthenticationManager(sessionTokenHolder, configModel, pinValidator, clientRegistrar, clientAuthenticationManager, authService, fingerprintAuthenticator,
        tokenStore, userProfileHolder, userProfileStorageFactory, userProfileStore);
  }

  /**
   * Parameters are passed to the constructor in the same order, so the providers' positions must
   * match the order get() expects.
   */
  public static AuthenticationManagerFactory create(final ControllerModule component, final SingletonProvider settingsProvider, final SingletonProvider userProvider,
      final SingletonProvider eventDispatcherProvider, final SingletonProvider storageProvider, final SingletonProvider modelProvider,
      final SingletonProvider deviceInfoProvider, final SingletonProvider httpClientProvider, final SingletonProvider secureStoreProvider,
      final SingletonProvider resourceProvider, final SingletonProvider tokenProvider, final SingletonProvider loaderProvider) {
    return new AuthenticationManagerFactory(component, settingsProvider, userProvider, eventDispatcherProvider, storageProvider, modelProvider, deviceInfoProvider, httpClientProvider,
        secureStoreProvider, resourceProvider, tokenProvider, loaderProvider);
  }

}
