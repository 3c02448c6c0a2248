package com.mirovel.mobile.sdk.android.library.internal;

/**
 * Each get() call builds the storage by reflection. The second constructor parameter type is
 * resolved by the same class name that DevicePassphraseFactory instantiates.
 */
public final  class PushMessageCryptoFactory implements Factory<Object> {
  @Override
  public final Object get() {
    try {
      StorageConfig storageConfig = (StorageConfig) storageConfigProvider.get();
      // Because devicePassphraseFactory is a DevicePassphraseFactory, each call here also builds a fresh
      // devicePassphrase instance.
      Object devicePassphrase = devicePassphraseFactory.get();
      try {
        return ClassResolver.forName("com.mirovel.mobile.sdk.android.library.internal.PushMessageCrypto").getDeclaredConstructor(new Class<?>[] {StorageConfig.class, ClassResolver.forName("com.mirovel.mobile.sdk.android.library.internal.DevicePassphrase")}).newInstance(new Object[] {storageConfig, devicePassphrase});
      } catch (Throwable e) {
        // Unwraps InvocationTargetException so that the constructor's own exception reaches the
        // caller.
        throw e.getCause();
      }
    } catch (Throwable t) {
      // Lets checked exceptions leave get(), which declares none.
      throw sneakyThrow(t);
    }
  }

  private final SecurityModule securityModule;

  private final SingletonProvider storageConfigProvider;

  private final Factory devicePassphraseFactory;

  private  PushMessageCryptoFactory(final SecurityModule securityModule, final SingletonProvider storageConfigProvider, final Factory devicePassphraseFactory) {
     super();

    assert securityModule != null;
    this.securityModule = securityModule;

    assert storageConfigProvider != null;
    this.storageConfigProvider = storageConfigProvider;

    assert devicePassphraseFactory != null;
    this.devicePassphraseFactory = devicePassphraseFactory;
  }

  public static PushMessageCryptoFactory create(final SecurityModule securityModule, final SingletonProvider storageConfigProvider, final Factory devicePassphraseFactory) {
    return new PushMessageCryptoFactory(securityModule, storageConfigProvider, devicePassphraseFactory);
  }

  /**
  * Throws {@code t} unchanged, even if it is a checked exception.
  * This trick allows us to throw checked exceptions from methods that don't explicitly declare them.
  */
  private static <T extends Throwable>RuntimeException sneakyThrow(final Throwable t) throws T {
    throw (T) t;
  }
}
