/*
 * Supplies StorageConfig objects through the Factory interface by combining an Android Context and
 * the client config model, each taken from its singleton provider when get runs. Instances come
 * only from create, which stores the three arguments after null checks that run only when
 * assertions are enabled.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import android.content.Context;

import com.mirovel.mobile.sdk.android.library.model.MirovelClientConfigModel;

@SuppressWarnings({ "PMD.ClassWithOnlyPrivateConstructorsShouldBeFinal" })
public final class StorageConfigFactory implements Factory {

  private final ProviderModule providerModule;
  private final SingletonProvider contextProvider;
  private final SingletonProvider configModelProvider;

  // Returns a new StorageConfig on every call. Any sharing comes only from the two
  // singleton providers it reads.
  @Override
  public Object get()
  {
    // The casts assume the providers yield a Context and a MirovelClientConfigModel; any other
    // type fails here with ClassCastException.
    final Context context = (Context) contextProvider.get();
    final MirovelClientConfigModel configModel = (MirovelClientConfigModel) configModelProvider.get();
    return new StorageConfig(context,
            configModel);
  }

  private StorageConfigFactory(final ProviderModule providerModuleInit,final SingletonProvider contextProviderInit,final SingletonProvider configModelProviderInit)
  {
    super();
    // These checks run only with assertions enabled. Without them, nulls are stored and surface
    // later when get calls the provider.
    assert providerModuleInit != null;
    this.providerModule = providerModuleInit;
    assert contextProviderInit != null;
    this.contextProvider = contextProviderInit;
    assert configModelProviderInit != null;
    this.configModelProvider = configModelProviderInit;

  }

  public static StorageConfigFactory create(final ProviderModule providerModule,final SingletonProvider contextProvider,final SingletonProvider configModelProvider)
  {
    return new StorageConfigFactory(providerModule,contextProvider,configModelProvider);
  }
}
