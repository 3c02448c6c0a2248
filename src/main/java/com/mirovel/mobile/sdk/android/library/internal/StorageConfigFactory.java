package com.mirovel.mobile.sdk.android.library.internal;

import android.content.Context;

import com.mirovel.mobile.sdk.android.library.model.MirovelClientConfigModel;

@SuppressWarnings({ "PMD.ClassWithOnlyPrivateConstructorsShouldBeFinal" })
public final class StorageConfigFactory implements Factory {

  private final ProviderModule module;
  private final SingletonProvider contextProvider;
  private final SingletonProvider configModelProvider;

  // Returns a new StorageConfig on every call. Any sharing comes only from the two
  // singleton providers it reads.
  @Override
  public Object get()
  {
    final Context context = (Context) contextProvider.get();
    final MirovelClientConfigModel model = (MirovelClientConfigModel) configModelProvider.get();
    return new StorageConfig(context,
            model);
  }

  private StorageConfigFactory(final ProviderModule moduleInit,final SingletonProvider contextProviderInit,final SingletonProvider configModelProviderInit)
  {
    super();
    // These asserts run only with assertions enabled; otherwise null arguments are stored
    // unchecked.
    assert moduleInit != null;
    this.module = moduleInit;
    assert contextProviderInit != null;
    this.contextProvider = contextProviderInit;
    assert configModelProviderInit != null;
    this.configModelProvider = configModelProviderInit;

  }

  // The only way to construct an instance, since the constructor is private.
  public static StorageConfigFactory create(final ProviderModule module,final SingletonProvider contextProvider,final SingletonProvider configModelProvider)
  {
    return new StorageConfigFactory(module,contextProvider,configModelProvider);
  }
}
