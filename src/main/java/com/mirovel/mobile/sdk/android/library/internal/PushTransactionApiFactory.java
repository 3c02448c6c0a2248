/*
 * Builds the PushTransactionApi service on demand. get reads the client config model and the HTTP
 * clients holder from two singleton providers, then passes the config and the default client to
 * PinPolicyValidator.createRestAdapter. It asks the resulting adapter to create the
 * PushTransactionApi implementation. Instances come only from the static create method, and every
 * get call builds a new adapter and a new service.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import com.mirovel.mobile.sdk.android.library.model.MirovelClientConfigModel;

public final class PushTransactionApiFactory implements Factory {


  @Override
  public Object get()
  {
    final PushTransactionApi service = PinPolicyValidator.createRestAdapter((MirovelClientConfigModel) configModelProvider.get(),((HttpClientsProvider) httpClientsProvider.get()).getDefaultClient()).create(PushTransactionApi.class);
    // A null service is reported as NullPointerException instead of being returned to the caller.
    if (service == null) {
      throw new NullPointerException((decodeString(obfuscatedBytes[31], obfuscatedBytes[31], obfuscatedBytes[31])).intern());
    }
    return service;
  }


  private final RestClientModule restClientModule;
  private final SingletonProvider configModelProvider;
  private final SingletonProvider httpClientsProvider;

  private PushTransactionApiFactory(final RestClientModule restClientModuleInit,final SingletonProvider configModelProviderInit,final SingletonProvider httpClientsProvider)
  {

    super();
    // These asserts run only when assertions are enabled; otherwise null arguments are stored as
    // given and fail later in get.
    assert restClientModuleInit != null;
    this.restClientModule = restClientModuleInit;
    assert configModelProviderInit != null;
    this.configModelProvider = configModelProviderInit;
    assert httpClientsProvider != null;
    this.httpClientsProvider = httpClientsProvider;
  }

  public static PushTransactionApiFactory create(final RestClientModule restClientModule,final SingletonProvider configModelProvider, final SingletonProvider httpClientsProvider)
  {

    return new PushTransactionApiFactory(restClientModule,configModelProvider,httpClientsProvider);
  }

  // Rebuilds a string from the running differences stored in obfuscatedBytes
  private static String decodeString(final int start, final int offset, final int lengthSeed) {
    // The result has 56 - 2 * lengthSeed bytes, so lengthSeed 5 gives 46 bytes, and the first byte
    // is 67 - 3 * start. Each later byte is the previous one plus the next difference minus 1.
    final int length = 56 - lengthSeed * 2;
    int current = 67 - start * 3;
    final byte[] source = obfuscatedBytes;
    final byte[] result = new byte[length];
    final int last = length - 1;
    int position = 0;
    // index is advanced before each read, so with offset 0 the first difference comes from
    // source[4].
    int index = 3 - offset * 3;
    while (true) {
      result[position] = (byte) current;
      index++;
      final int next = position + 1;
      if (position == last) {
        return (new String(result, 0));
      }
      current = source[index] + current - 1;
      position = next;
    }
  }


  private static final byte[] obfuscatedBytes = new byte[] { 59, 8, -11, -19, 31, 14, 1, 2, 6, -83, 83, -12, 16, 2, -2, -3, -77, 79, 8, -8, 1, -75, 71, 13, -2, -1, -76, 66, -64, 79, 2, 0, -64, 20, 15, 40, -8, 1, -10, 2, 11, -6, -68, 33, 17, 35, -2, 8, -12, -4, 2, 15, -82, 78, -7, 16, -11, 8, -10 };
}
