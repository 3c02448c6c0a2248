/*
 * Assembles an AuthenticationManager from eleven collaborators, each read from its own
 * SingletonProvider. The static create method is the only way to build the factory. It forwards
 * every provider to the private constructor, which null-checks each one when assertions are
 * enabled and stores it. Nothing is resolved until get() runs. Each get() call reads every
 * provider once and passes the results to a new AuthenticationManager.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import com.mirovel.mobile.sdk.android.library.model.MirovelClientConfigModel;

/**
 * Implements Factory through get(), which is typed as Object, so callers must cast the result to
 * AuthenticationManager themselves.
 */
public final class AuthenticationManagerFactory implements Factory {
  /**
   * True when assertions are disabled for this class. In that case every null check in the
   * constructor is skipped, a null provider is stored as is, and it only fails later with a
   * NullPointerException inside get().
   */
  private static boolean assertionsDisabled = !AuthenticationManagerFactory.class.desiredAssertionStatus();

  private final ControllerModule controllerModule;
  /**
   * Each provider's result is cast in get() to the type its field name suggests. A provider that
   * yields some other type makes get() throw ClassCastException, not this constructor.
   */
  private final SingletonProvider tokenStoreProvider;
  private final SingletonProvider fingerprintAuthenticatorProvider;
  private final SingletonProvider tokenHolderProvider;
  private final SingletonProvider clientAuthenticationManagerProvider;
  private final SingletonProvider configModelProvider;
  private final SingletonProvider pinValidatorProvider;
  private final SingletonProvider clientRegistrarProvider;
  private final SingletonProvider credentialsStoreProvider;
  private final SingletonProvider currentProfileHolderProvider;
  private final SingletonProvider storageConfigProvider;
  private final SingletonProvider userProfileStoreProvider;

  private AuthenticationManagerFactory(final ControllerModule controllerModule, final SingletonProvider tokenStoreProvider, final SingletonProvider fingerprintAuthenticatorProvider,
      final SingletonProvider tokenHolderProvider, final SingletonProvider clientAuthenticationManagerProvider, final SingletonProvider configModelProvider,
      final SingletonProvider pinValidatorProvider, final SingletonProvider clientRegistrarProvider, final SingletonProvider credentialsStoreProvider,
      final SingletonProvider currentProfileHolderProvider, final SingletonProvider storageConfigProvider, final SingletonProvider userProfileStoreProvider) {
    // Each check runs just before its own assignment and in parameter order. The first null
    // parameter therefore stops construction with an AssertionError before any later field is set.
    if (!assertionsDisabled && controllerModule == null) {
      throw new AssertionError();
    }
    this.controllerModule = controllerModule;
    if (!assertionsDisabled && tokenStoreProvider == null) {
      throw new AssertionError();
    }
    this.tokenStoreProvider = tokenStoreProvider;
    if (!assertionsDisabled && fingerprintAuthenticatorProvider == null) {
      throw new AssertionError();
    }
    this.fingerprintAuthenticatorProvider = fingerprintAuthenticatorProvider;
    if (!assertionsDisabled && tokenHolderProvider == null) {
      throw new AssertionError();
    }
    this.tokenHolderProvider = tokenHolderProvider;
    if (!assertionsDisabled && clientAuthenticationManagerProvider == null) {
      throw new AssertionError();
    }
    this.clientAuthenticationManagerProvider = clientAuthenticationManagerProvider;
    if (!assertionsDisabled && configModelProvider == null) {
      throw new AssertionError();
    }
    this.configModelProvider = configModelProvider;
    if (!assertionsDisabled && pinValidatorProvider == null) {
      throw new AssertionError();
    }
    this.pinValidatorProvider = pinValidatorProvider;
    if (!assertionsDisabled && clientRegistrarProvider == null) {
      throw new AssertionError();
    }
    this.clientRegistrarProvider = clientRegistrarProvider;
    if (!assertionsDisabled && credentialsStoreProvider == null) {
      throw new AssertionError();
    }
    this.credentialsStoreProvider = credentialsStoreProvider;
    if (!assertionsDisabled && currentProfileHolderProvider == null) {
      throw new AssertionError();
    }
    this.currentProfileHolderProvider = currentProfileHolderProvider;
    if (!assertionsDisabled && storageConfigProvider == null) {
      throw new AssertionError();
    }
    this.storageConfigProvider = storageConfigProvider;
    if (!assertionsDisabled && userProfileStoreProvider == null) {
      throw new AssertionError();
    }
    this.userProfileStoreProvider = userProfileStoreProvider;
  }

  @Override
  public final Object get() {
    // Providers are read in field order, one get() each. If any provider throws, no
    // AuthenticationManager is built and the earlier results are simply dropped.
    final TokenStore tokenStore = (TokenStore) tokenStoreProvider.get();
    final FingerprintAuthenticator fingerprintAuthenticator = (FingerprintAuthenticator) fingerprintAuthenticatorProvider.get();
    final TokenHolder tokenHolder = (TokenHolder) tokenHolderProvider.get();
    final ClientAuthenticationManager clientAuthenticationManager = (ClientAuthenticationManager) clientAuthenticationManagerProvider.get();
    final MirovelClientConfigModel configModel = (MirovelClientConfigModel) configModelProvider.get();
    final PinValidator pinValidator = (PinValidator) pinValidatorProvider.get();
    final ClientRegistrar clientRegistrar = (ClientRegistrar) clientRegistrarProvider.get();
    final ClientCredentialsStore credentialsStore = (ClientCredentialsStore) credentialsStoreProvider.get();
    final CurrentProfileHolder currentProfileHolder = (CurrentProfileHolder) currentProfileHolderProvider.get();
    final StorageConfig storageConfig = (StorageConfig) storageConfigProvider.get();
    final UserProfileStore userProfileStore = (UserProfileStore) userProfileStoreProvider.get();
    // The constructor takes these values in a different order than they are read above:
    // tokenHolder, configModel and pinValidator come first, and tokenStore is sixth. Any
    // reordering must follow AuthenticationManager's parameter list. Because several arguments
    // could share a type, the compiler may not catch a swap.
    return new AuthenticationManager(tokenHolder, configModel, pinValidator, clientRegistrar, clientAuthenticationManager, tokenStore, fingerprintAuthenticator,
        credentialsStore, currentProfileHolder, storageConfig, userProfileStore);
  }

  /**
   * Takes its parameters in the same order as the private constructor and passes them on
   * unchanged. All twelve share the SingletonProvider type, so a caller that swaps two providers
   * still compiles and only fails at a cast in get().
   */
  public static AuthenticationManagerFactory create(final ControllerModule controllerModule, final SingletonProvider tokenStoreProvider, final SingletonProvider fingerprintAuthenticatorProvider,
      final SingletonProvider tokenHolderProvider, final SingletonProvider clientAuthenticationManagerProvider, final SingletonProvider configModelProvider,
      final SingletonProvider pinValidatorProvider, final SingletonProvider clientRegistrarProvider, final SingletonProvider credentialsStoreProvider,
      final SingletonProvider currentProfileHolderProvider, final SingletonProvider storageConfigProvider, final SingletonProvider userProfileStoreProvider) {
    return new AuthenticationManagerFactory(controllerModule, tokenStoreProvider, fingerprintAuthenticatorProvider, tokenHolderProvider, clientAuthenticationManagerProvider, configModelProvider, pinValidatorProvider, clientRegistrarProvider,
        credentialsStoreProvider, currentProfileHolderProvider, storageConfigProvider, userProfileStoreProvider);
  }

}
