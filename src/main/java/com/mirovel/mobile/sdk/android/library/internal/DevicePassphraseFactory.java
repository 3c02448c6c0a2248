/*
 * Builds a new DevicePassphrase on each get() call from a config model and an Android Context
 * taken from two singleton providers. The two-argument constructor is found by class name through
 * ClassResolver and called by reflection, so a changed constructor signature fails only when get()
 * runs. Instances come from the static create(), since the constructor is private.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import android.content.Context;

import com.mirovel.mobile.sdk.android.library.model.MirovelClientConfigModel;

public final  class DevicePassphraseFactory implements Factory<Object> {
  @Override
  public final Object get() {
    try {
      // Both providers are read before the reflective call, and their results are cast, so a
      // provider bound to the wrong type fails here with ClassCastException.
      MirovelClientConfigModel config = (MirovelClientConfigModel) configModelProvider.get();
      Context context = (Context) contextProvider.get();
      try {
        return ClassResolver.forName("com.mirovel.mobile.sdk.android.library.internal.DevicePassphrase").getDeclaredConstructor(new Class<?>[] {MirovelClientConfigModel.class, Context.class}).newInstance(new Object[] {config, context});
      } catch (Throwable e) {
        // When the constructor itself throws, reflection wraps that exception, and its cause is
        // the constructor's own exception. Rethrowing the cause surfaces that exception instead of
        // the wrapper.
        throw e.getCause();
      }
    } catch (Throwable t) {
      // The outer catch also receives the cause rethrown above, so callers see the original
      // exception type.
      throw sneakyThrow(t);
    }
  }

  private final SecurityModule securityModule;

  private final SingletonProvider configModelProvider;

  private final SingletonProvider contextProvider;

  private  DevicePassphraseFactory(final SecurityModule securityModule, final SingletonProvider configModelProvider, final SingletonProvider contextProvider) {
     super();

    assert securityModule != null;
    this.securityModule = securityModule;

    assert configModelProvider != null;
    this.configModelProvider = configModelProvider;

    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  public static DevicePassphraseFactory create(final SecurityModule securityModule, final SingletonProvider configModelProvider, final SingletonProvider contextProvider) {
    return new DevicePassphraseFactory(securityModule, configModelProvider, contextProvider);
  }

  /**
  * Throws {@code t} unchanged, even if it is a checked exception.
  * This trick allows us to throw checked exceptions from methods that don't explicitly declare them.
  */
  private static <T extends Throwable>RuntimeException sneakyThrow(final Throwable t) throws T {
    throw (T) t;
  }
}
