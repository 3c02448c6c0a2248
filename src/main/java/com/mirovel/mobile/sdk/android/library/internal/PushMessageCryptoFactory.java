package com.mirovel.mobile.sdk.android.library.internal;

/**
 * Each get() call builds the storage by reflection. The second constructor parameter type is
 * resolved by the same class name that DevicePassphraseFactory instantiates.
 */
public final  class PushMessageCryptoFactory implements Factory<Object> {
  @Override
  public final Object get() {
    try {
      StorageConfig storageFactory = (StorageConfig) userStoreProvider.get();
      // Because configProvider is a DevicePassphraseFactory, each call here also builds a fresh
      // config instance.
      Object config = configProvider.get();
      try {
        return ClassResolver.forName("com.mirovel.mobile.sdk.android.library.internal.PushMessageCrypto").getDeclaredConstructor(new Class<?>[] {StorageConfig.class, ClassResolver.forName("com.mirovel.mobile.sdk.android.library.internal.DevicePassphrase")}).newInstance(new Object[] {storageFactory, config});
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

  private final SecurityModule factoryProvider;

  private final SingletonProvider userStoreProvider;

  private final Factory configProvider;

  private  PushMessageCryptoFactory(final SecurityModule factoryProvider, final SingletonProvider userStoreProvider, final Factory configProvider) {
     super();

    assert factoryProvider != null;
    this.factoryProvider = factoryProvider;

    assert userStoreProvider != null;
    this.userStoreProvider = userStoreProvider;

    assert configProvider != null;
    this.configProvider = configProvider;
  }

  public static PushMessageCryptoFactory create(final SecurityModule factoryProvider, final SingletonProvider userStoreProvider, final Factory configProvider) {
    return new PushMessageCryptoFactory(factoryProvider, userStoreProvider, configProvider);
  }

  /**
  * Throws {@code t} unchanged, even if it is a checked exception.
  * This trick allows us to throw checked exceptions from methods that don't explicitly declare them.
  */
  private static <T extends Throwable>RuntimeException sneakyThrow(final Throwable t) throws T {
    throw (T) t;
  }
}
