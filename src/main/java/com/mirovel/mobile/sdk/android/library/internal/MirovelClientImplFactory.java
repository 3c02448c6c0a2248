/*
 * Holds eight singleton providers and, on each get(), reads every one of them and passes the
 * results straight into the MirovelClientImpl constructor. Nothing is checked or transformed here.
 * Null providers are rejected only by the constructor's asserts, which run only when assertions
 * are enabled. The private constructor is reached through create(), whose parameter order matches
 * both the field order and the order of the arguments in get().
 */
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
    return new MirovelClientImpl((Context) contextProvider.get(), (MirovelClientConfigModel) configModelProvider.get(), (AuthenticationManager) authenticationManagerProvider.get(), (PushAuthenticator) pushAuthenticatorProvider.get(), (MobileAuthenticationEnroller) mobileAuthenticationEnrollerProvider.get(), (HttpClientsProvider) httpClientsProvider.get(), (PinValidator) pinValidatorProvider.get(), (SignedObjectVerifier) signedObjectVerifierProvider.get());
  }

  /**
   * Each provider field is read only in get(). Because all of them share the SingletonProvider
   * type, the meaning of each one rests only on its position.
   */
  private final SingletonProvider contextProvider;

  private final SingletonProvider configModelProvider;

  private final SingletonProvider authenticationManagerProvider;

  private final SingletonProvider pushAuthenticatorProvider;

  private final SingletonProvider mobileAuthenticationEnrollerProvider;

  private final SingletonProvider httpClientsProvider;

  private final SingletonProvider pinValidatorProvider;

  private final SingletonProvider signedObjectVerifierProvider;

  /**
   * These asserts trip only when the VM runs with assertions enabled. Otherwise a null provider is
   * stored and fails with NullPointerException in get().
   */
  private  MirovelClientImplFactory(final SingletonProvider contextProvider, final SingletonProvider configModelProvider, final SingletonProvider authenticationManagerProvider, final SingletonProvider pushAuthenticatorProvider, final SingletonProvider mobileAuthenticationEnrollerProvider, final SingletonProvider httpClientsProvider, final SingletonProvider pinValidatorProvider, final SingletonProvider signedObjectVerifierProvider) {
     super();

    assert contextProvider != null;
    this.contextProvider = contextProvider;

    assert configModelProvider != null;
    this.configModelProvider = configModelProvider;

    assert authenticationManagerProvider != null;
    this.authenticationManagerProvider = authenticationManagerProvider;

    assert pushAuthenticatorProvider != null;
    this.pushAuthenticatorProvider = pushAuthenticatorProvider;

    assert mobileAuthenticationEnrollerProvider != null;
    this.mobileAuthenticationEnrollerProvider = mobileAuthenticationEnrollerProvider;

    assert httpClientsProvider != null;
    this.httpClientsProvider = httpClientsProvider;

    assert pinValidatorProvider != null;
    this.pinValidatorProvider = pinValidatorProvider;

    assert signedObjectVerifierProvider != null;
    this.signedObjectVerifierProvider = signedObjectVerifierProvider;
  }

  /**
   * Static entry point for wiring code, which passes its eight providers through in the same
   * order. Swapping two arguments still compiles, because all share one type, and the mistake is
   * caught only by a cast in get().
   */
  public static MirovelClientImplFactory create(final SingletonProvider contextProvider, final SingletonProvider configModelProvider, final SingletonProvider authenticationManagerProvider, final SingletonProvider pushAuthenticatorProvider, final SingletonProvider mobileAuthenticationEnrollerProvider, final SingletonProvider httpClientsProvider, final SingletonProvider pinValidatorProvider, final SingletonProvider signedObjectVerifierProvider) {
    return new MirovelClientImplFactory(contextProvider, configModelProvider, authenticationManagerProvider, pushAuthenticatorProvider, mobileAuthenticationEnrollerProvider, httpClientsProvider, pinValidatorProvider, signedObjectVerifierProvider);
  }
}
