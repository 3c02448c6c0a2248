/*
 * Runs client registration and validation against a Retrofit REST API. registerClient clears
 * stored credentials and asks for a challenge. The challenge is answered with
 * OcraGenerator.computeOcra over the registration secret, and the returned registration is stored.
 * validateClient sends a client assertion, a millisecond timestamp and a digest of timestamp plus
 * secret. A 401 reply carries a new challenge; after it is answered and stored, validateClient
 * runs again, and validationAttempts ends such loops. The inner callbacks share the outer api,
 * stores and counter, and map HTTP status and server error codes onto RegistrationCallback or
 * ValidationCallback methods.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import android.content.Context;
import android.util.Log;

import com.mirovel.mobile.sdk.android.library.model.MirovelClientConfigModel;

import java.util.Date;

import org.spongycastle.util.Arrays;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;

public class ClientRegistrar {
  static final String TAG = ClientRegistrar.class.getSimpleName();

  private final ClientAuthApi api;
  private final ClientCredentialsStore credentialsStore;
  private final SignedObjectVerifier signedObjectVerifier;
  private final MirovelClientConfigModel configModel;
  private final String deviceIdentifier;
  /**
   * validationAttempts counts validateClient calls since the last successful validation or the
   * last detected loop, and both of those reset it to 0.
   */
  private int validationAttempts = 0;

  @Tagged
  public ClientRegistrar(final Context context, final MirovelClientConfigModel configModel, final SignedObjectVerifier signedObjectVerifier,
      final HttpClientsProvider httpClientsProvider, final ClientCredentialsStore credentialsStore) {
    // Everything, including checked exceptions from reflection, escapes the constructor unchanged
    // through sneakyThrow.
    try {
      this.signedObjectVerifier = signedObjectVerifier;
      this.configModel = configModel;
      final OkClient defaultClient = httpClientsProvider.getDefaultClient();
      final RequestHeaderInterceptor requestInterceptor = new RequestHeaderInterceptor(configModel);
      final RestAdapter.Builder restAdapterBuilder = new RestAdapter.Builder().setClient(defaultClient);
      // the configuration instance and its log switch are looked up by reflection
      Object sdkConfiguration;
      try {
        sdkConfiguration = ClassResolver.forName("com.mirovel.mobile.sdk.android.library.internal.RuntimeSettings").getMethod("getInstance", null)
            .invoke(null, null);
      } catch (final Throwable e) {
        // Only the cause is rethrown, so callers see the exception raised inside the invoked
        // method instead of its reflection wrapper.
        throw e.getCause();
      }
      boolean fullLogging;
      try {
        fullLogging = (Boolean) ClassResolver.forName("com.mirovel.mobile.sdk.android.library.internal.RuntimeSettings")
            .getMethod("isFullLogging", null).invoke(sdkConfiguration, null);
      } catch (final Throwable e) {
        throw e.getCause();
      }
      // Full HTTP logging is used only when the runtime setting reports it, and otherwise logging
      // is off. All endpoints are resolved against configModel.getBaseUrl().
      api = restAdapterBuilder.setLogLevel(fullLogging ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
          .setRequestInterceptor(requestInterceptor)
          .setEndpoint(configModel.getBaseUrl())
          .build()
          .create(ClientAuthApi.class);
      this.credentialsStore = credentialsStore;
      // The identifier is read once here and reused in every ClientSubmission built later.
      deviceIdentifier = SecureSettingProvider.getSecureSetting(context);
    } catch (final Throwable e) {
      throw sneakyThrow(e);
    }
  }

  private final static byte[] lookupBytes = {5, -17, -34, -92, -34, 1, 0, 81, -67, 0, -14, 16, 3, -16, 16, 2, 69, -72, -4, 79, -85, 22, -10, 4, 6, 4,
                                             -18, 12, -5, 2, 79, -78, 10, 71, -66, -8, 4, 5, -8, -5, 85, -66, -14, 14, 2, 0, -8, -5, 12, 9, -10, -6, 84,
                                             -67, -16, 17, 70, -83, 6, 80, -66, -11, 2, -5, 12, -4, -6, 17, -13, 84, -69, 6, -7, -2, -8, 4, 14, -16, 9,
                                             1, -11};

  /**
   * length is 74 - lengthKey * 69, reading starts at indexKey * 73 + 4, and the first byte is
   * valueKey * 24 + 76. Each later byte is the previous one minus the table entry plus 1. The
   * callers pass one table byte for all three keys. For example, a key of 0 gives 74 bytes read
   * from index 4, and a key of 1 gives 5 bytes read from index 77.
   */
  private static String decodeLiteral(final int indexKey, final int valueKey, final int lengthKey) {
    final int length = 74 - lengthKey * 69;
    int index = indexKey * 73 + 4;
    final byte[] decoded = new byte[length];
    int position = 0;
    int value = valueKey * 24 + 76;
    while (true) {
      final int next = position + 1;
      decoded[position] = (byte)value;
      if (next == length) {
        return new String(decoded, 0);
      }
      value = value - lookupBytes[index] + 1;
      index++;
      position = next;
    }
  }

  // rethrows any throwable without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
    throw (T)thrown;
  }

  public final void registerClient(final RegistrationCallback clientRegistrationHandler) {
    // Credentials are cleared before the challenge request, so a registration that fails leaves
    // nothing stored.
    credentialsStore.clearCredentials();
    api.getChallenge(new OcraChallengeCallback(clientRegistrationHandler));
  }

  public final void validateClient(final ValidationCallback validateClientHandler) {
    try {
      // The counter is tested before it is incremented, so calls that find it at 0, 1, 2 and 3
      // proceed. The fifth call without a success in between finds 4, reports the loop and resets
      // the counter.
      if (validationAttempts > 3) {
        Log.e(TAG, decodeLiteral(lookupBytes[6], lookupBytes[6], lookupBytes[6]).intern());
        validationAttempts = 0;
        validateClientHandler.validationLoopDetected();
      } else {
        validationAttempts++;
        final ClientCredentials clientCredentials = credentialsStore.getCredentials();
        // The stored client id becomes the assertion header and the client secret becomes its
        // claims.
        final String assertion = new ClientAssertionBuilder().setHeader(clientCredentials.getClientId()).setClaims(clientCredentials.getClientSecret())
            .build();
        // The timestamp is milliseconds since the epoch. It is sent as is and is also the first
        // part of the digested bytes.
        final String timestamp = String.valueOf(new Date().getTime());
        final byte[] timestampBytes = timestamp.getBytes();
        Object sdkConfiguration;
        try {
          sdkConfiguration = ClassResolver.forName("com.mirovel.mobile.sdk.android.library.internal.RuntimeSettings").getMethod("getInstance", null)
              .invoke(null, null);
        } catch (final Throwable e) {
          throw e.getCause();
        }
        String userSecret;
        try {
          userSecret = (String) ClassResolver.forName("com.mirovel.mobile.sdk.android.library.internal.RuntimeSettings")
              .getMethod("getRegistrationSecret", null).invoke(sdkConfiguration, null);
        } catch (final Throwable e) {
          throw e.getCause();
        }
        // The byte order is timestamp then secret. The combined array is passed to
        // CryptoUtils.clearBytes only after the digest has been taken from it.
        final byte[] clientPassCode = Arrays.concatenate(timestampBytes, userSecret.getBytes());
        String clientSubmissionHmac = CryptoUtils.digest(clientPassCode);
        CryptoUtils.clearBytes(clientPassCode);
        api.validateClient(assertion, timestamp, clientSubmissionHmac, decodeLiteral(lookupBytes[5], lookupBytes[5], lookupBytes[5]).intern(),
            new ClientValidationCallback(validateClientHandler));
      }
    } catch (final Throwable e) {
      throw sneakyThrow(e);
    }
  }

  /**
   * Shared by both paths: the first registration and recovery from a 401 during validation. The
   * challenge's suite, the computed value, the configured device name and the stored identifier
   * are packaged together.
   */
  private ClientSubmission createClientSubmission(final OcraSettings ocraChallenge) {
    try {
      Object sdkConfiguration;
      try {
        sdkConfiguration = ClassResolver.forName("com.mirovel.mobile.sdk.android.library.internal.RuntimeSettings").getMethod("getInstance", null)
            .invoke(null, null);
      } catch (final Throwable e) {
        throw e.getCause();
      }
      String userSecret;
      try {
        userSecret = (String) ClassResolver.forName("com.mirovel.mobile.sdk.android.library.internal.RuntimeSettings")
            .getMethod("getRegistrationSecret", null).invoke(sdkConfiguration, null);
      } catch (final Throwable e) {
        throw e.getCause();
      }
      final String ocra = OcraGenerator.computeOcra(userSecret, ocraChallenge);
      return new ClientSubmission(ocraChallenge.getSuite(), ocra, configModel.getDeviceName(), deviceIdentifier);
    } catch (final Throwable e) {
      throw sneakyThrow(e);
    }
  }

  /**
   * Handles the reply to the challenge answer sent by registerClient, which is the last step of
   * registration.
   */
  final class RegistrationResultCallback implements Callback<OpenIdConfiguration> {
    private final RegistrationCallback dynamicClientRegistrationHandler;

    public RegistrationResultCallback(final RegistrationCallback dynamicClientRegistrationHandler) {
      this.dynamicClientRegistrationHandler = dynamicClientRegistrationHandler;
    }

    @Override
    public final void success(final OpenIdConfiguration dcrResponse, final Response response) {
      // Credentials and the registration are both stored before the handler is told of success, so
      // the handler already sees them.
      credentialsStore.saveCredentials(dcrResponse);
      signedObjectVerifier.storeRegistration(dcrResponse);
      dynamicClientRegistrationHandler.registrationSuccess();
    }

    @Override
    public final void failure(final RetrofitError error) {
      // Only a 400 reply is examined further; a missing response or any other status gives
      // registrationError.
      if (error.getResponse() != null && error.getResponse().getStatus() == 400) {
        handleBadRequestError(parseErrorBody(error));
      } else {
        dynamicClientRegistrationHandler.registrationError();
      }
    }

    private final static byte[] encodedBytes = {98, 93, -122, -127, -4, -7, 22, -10, 4, 6, 6, -18, 14, -13, 4, 2, 2, -4, 15, -4, -7, 22, -10, 4, 6, 6, -1,
                                               -14, 1, 18, -16, 5, 12, -18, 15, -8, -2, 6, 15, -15, -2, 20, -22, 18, -12, 0, 11, -5, 2};
    private static int seed = 59;

    /**
     * size is 31 - length * 15, and the first byte is offset * 3 + 105. index starts at 18 - xor *
     * 15 and is incremented before each read, so the first entry used is the one after the start.
     * Each later byte is the previous one minus the entry plus 1.
     */
    private static String decodeLiteral(final int length, final byte offset, final short xor) {
      int index = 18 - xor * 15;
      int value = offset * 3 + 105;
      final int size = 31 - length * 15;
      byte[] encodedBytes = RegistrationResultCallback.encodedBytes;

      byte[] decoded = new byte[size];
      final int last = size - 1;
      int position = 0;
      if (encodedBytes == null) {
        value = index - last + 1;
      }
      while (true) {
        decoded[position] = (byte)value;
        final int next = position + 1;
        if (position == last) {
          return new String(decoded, 0);
        }
        index++;
        final byte delta = encodedBytes[index];
        position = next;
        value = value - delta + 1;
      }
    }

    private void handleBadRequestError(ErrorResponse serverRequestError) {
      // A null value means the error body could not be parsed. Both recognised error codes lead to
      // registrationErrorInvalidApplication, and any other code leads to registrationError.
      if (serverRequestError == null) {
        dynamicClientRegistrationHandler.registrationErrorBadRequest();
      } else {
        String errorCode = serverRequestError.getError();
        if (decodeLiteral((byte)encodedBytes[28], (byte)encodedBytes[45], (byte)encodedBytes[28]).intern().equals(errorCode)) {
          dynamicClientRegistrationHandler.registrationErrorInvalidApplication();
        } else if (decodeLiteral((byte)encodedBytes[45], (byte)encodedBytes[45], (byte)encodedBytes[45]).intern().equals(errorCode)) {
          dynamicClientRegistrationHandler.registrationErrorInvalidApplication();
        } else {
          dynamicClientRegistrationHandler.registrationError();
        }
      }
    }
  }

  /**
   * Handles the validateClient reply and turns failures into specific handler calls, or into a new
   * challenge answer on 401.
   */
  final class ClientValidationCallback implements Callback<ClientValidationResponse> {
    private final ValidationCallback validateClientHandler;

    public ClientValidationCallback(final ValidationCallback validateClientHandler) {
      this.validateClientHandler = validateClientHandler;
    }

    @Override
    public final void success(final ClientValidationResponse clientValidationResponse, final Response response) {
      // A success resets the counter, so loop detection covers only calls made after the last
      // success.
      validationAttempts = 0;
      validateClientHandler.validationSuccess(clientValidationResponse.getClientConfig(), clientValidationResponse.getRegisteredProfiles());
    }

    @Override
    public final void failure(final RetrofitError error) {
      // No response means the request never got an HTTP reply, and that is reported as a plain
      // validation error.
      if (error.getResponse() == null) {
        validateClientHandler.validationError();
      } else {
        handleErrorByStatusCode(error);
      }
    }

    private void handleErrorByStatusCode(final RetrofitError error) {
      int status = error.getResponse().getStatus();
      if (status == 401) {    // re-register
        // On 401 the error body itself is read as the new challenge.
        handleUnauthorizedError(getOcraChallengeFromError(error));
      } else if (status == 400 || status == 403) {
        handleErrorByStatusCodeAndErrorCode(status, parseErrorBody(error));
      } else {  // other error scenarios
        validateClientHandler.validationError();
      }
    }

    private final static byte[] encodedBytes = {66, 29, 25, 32, -4, -7, 22, -10, 4, 6, 6, -3, -8, 4, 5, -8, -5, -4, -7, 22, -10, 4, 6, 6, -1, -14, 1, 18,
                                               -16, 5, 12, -18, 15, -8, -2, 6, 15, -15, -2, 20, -22, 18, -12, 0, 11, -5, 2, 8, -4, -1, 6, 1, 2, -2, -1, 16,
                                               2, 6, -15, -3, 21, -22, 18, -12, 0, 11, -5, 2};

    private static int seed = 111;

    private OcraSettings getOcraChallengeFromError(final RetrofitError error) {
      OcraSettings errorBody = null;
      try {
        // A body that cannot be converted is logged, and null is returned in its place.
        errorBody = (OcraSettings)error.getBodyAs(OcraSettings.class);
      } catch (final RuntimeException e) {
        Log.e(TAG, e.getMessage(), e);
      }
      return errorBody;
    }

    private static String decodeLiteral(final int length, final byte offset, final int xor) {
      // size is length + 14, the first byte is offset * 12 + 105, and reading starts at 47 - xor.
      // Each later byte is the previous one minus the entry plus 1.
      final int size = length + 14;
      int value = offset * 12 + 105;
      final int start = 47 - xor;
      int index = start;
      byte[] encodedBytes = ClientValidationCallback.encodedBytes;

      byte[] decoded = new byte[size];
      int position = 0;
      if (encodedBytes == null) {
        index++;
        value = value - start + 1;
      }
      while (true) {
        final int next = position + 1;
        decoded[position] = (byte)value;
        if (next == size) {
          return new String(decoded, 0);
        }
        final byte delta = encodedBytes[index];
        position = next;
        index++;
        value = value - delta + 1;
      }
    }

    private void handleUnauthorizedError(final OcraSettings ocraChallenge) {
      // A challenge that could not be parsed ends validation with an error. Otherwise the
      // challenge is answered, and DcrValidationCallback runs validateClient again on success, so
      // this cycle is bounded by validationAttempts.
      if (ocraChallenge == null) {
        validateClientHandler.validationError();
      } else {
        final ClientSubmission challengeResponse = createClientSubmission(ocraChallenge);
        api.submitClientResponse(challengeResponse.getSuite(), challengeResponse.getOcra(), challengeResponse.getDeviceName(),
            challengeResponse.getDeviceIdentifier(), new DcrValidationCallback(validateClientHandler));
      }
    }

    private void handleErrorByStatusCodeAndErrorCode(int statusCode, ErrorResponse serverRequestError) {
      if (serverRequestError == null) {
        validateClientHandler.validationError();
      } else {
        String errorCode = serverRequestError.getError();
        if (statusCode == 400 && decodeLiteral((byte)encodedBytes[43], (byte)encodedBytes[43], (byte)(encodedBytes[43] | 0x2b)).intern()
            .equals(errorCode)) {
          // Only this branch, a matching error code under status 400, clears the stored
          // credentials. The third branch applies only to status 403.
          credentialsStore.clearCredentials();
          validateClientHandler.validationErrorInvalidClient();
        } else if (statusCode == 400 && decodeLiteral((byte)(encodedBytes[27] - 1), (byte)encodedBytes[43], (byte)(encodedBytes[43] | 0x1e)).intern()
            .equals(errorCode)) {
          validateClientHandler.validationErrorInvalidApplication();
        } else if (statusCode == 403 &&
            decodeLiteral((byte)encodedBytes[47], (byte)encodedBytes[26], (byte)encodedBytes[43]).intern().equals(errorCode)) {
          validateClientHandler.validationErrorUnsupportedOS();
        } else {
          validateClientHandler.validationError();
        }
      }
    }
  }

  /**
   * Completes re-registration started by a 401 during validation, then retries validation with the
   * same handler.
   */
  final class DcrValidationCallback implements Callback<OpenIdConfiguration> {
    private final ValidationCallback validateClientHandler;

    public DcrValidationCallback(final ValidationCallback validateClientHandler) {
      this.validateClientHandler = validateClientHandler;
    }

    @Override
    public final void success(final OpenIdConfiguration dcrResponse, final Response response) {
      credentialsStore.saveCredentials(dcrResponse);
      signedObjectVerifier.storeRegistration(dcrResponse);
      // Re-entering validateClient increments validationAttempts again. That is what lets a
      // repeated 401 reach the loop limit instead of recursing without end.
      validateClient(validateClientHandler);
    }

    @Override
    public final void failure(final RetrofitError error) {
      if (error.getResponse() != null && error.getResponse().getStatus() == 400) {
        // The 400 reply is handled by this class's own handleBadRequestError, which reports
        // through ValidationCallback.
        handleBadRequestError(parseErrorBody(error));
      } else {
        validateClientHandler.validationError();
      }
    }

    private final static byte[] encodedBytes = {71, 93, 115, -97, -4, -7, 22, -10, 4, 6, 6, -18, 14, -13, 4, 2, 2, -4, 15, -4, -7, 22, -10, 4, 6, 6, -1,
                                               -14, 1, 18, -16, 5, 12, -18, 15, -8, -2, 6, 15, -15, -2, 20, -22, 18, -12, 0, 11, -5, 2};

    private static int seed = 145;

    /**
     * length is 31 - xor * 15, reading starts at step * 15 + 4, and the first byte is offset * 4 +
     * 105. Each later byte is the previous one minus the entry plus 1.
     */
    private static String decodeLiteral(final short offset, final short xor, final byte step) {
      int value = offset * 4 + 105;
      final int length = 31 - xor * 15;
      int index = step * 15 + 4;
      byte[] encodedBytes = DcrValidationCallback.encodedBytes;

      byte[] decoded = new byte[length];
      int position = 0;
      if (encodedBytes == null) {
        index++;
        value = length - value + 1;
      }
      while (true) {
        final int next = position + 1;
        decoded[position] = (byte)value;
        if (next == length) {
          return new String(decoded, 0);
        }
        final byte delta = encodedBytes[index];
        index++;
        value = value - delta + 1;
        position = next;
      }
    }

    private void handleBadRequestError(ErrorResponse dcrRequestError) {
      // Unlike the registration path, an unparsable body here leads to validationError, not a
      // bad-request callback. Both recognised codes map to validationErrorInvalidApplication.
      if (dcrRequestError == null) {
        validateClientHandler.validationError();
      } else {
        String errorCode = dcrRequestError.getError();
        if (decodeLiteral((byte)encodedBytes[45], (byte)encodedBytes[28], (byte)encodedBytes[45]).intern().equals(errorCode)) {
          validateClientHandler.validationErrorInvalidApplication();
        } else if (decodeLiteral((byte)encodedBytes[45], (byte)encodedBytes[45], (byte)encodedBytes[28]).intern().equals(errorCode)) {
          validateClientHandler.validationErrorInvalidApplication();
        } else {
          validateClientHandler.validationError();
        }
      }
    }
  }

  /**
   * Receives the challenge requested by registerClient and answers it, passing the outcome to
   * RegistrationResultCallback.
   */
  final class OcraChallengeCallback implements Callback<OcraSettings> {
    private final RegistrationCallback clientRegistrationHandler;

    public OcraChallengeCallback(final RegistrationCallback clientRegistrationHandler) {
      this.clientRegistrationHandler = clientRegistrationHandler;
    }

    @Override
    public final void success(final OcraSettings ocraChallenge, final Response response) {
      final ClientSubmission challengeResponse = createClientSubmission(ocraChallenge);
      api.submitClientResponse(challengeResponse.getSuite(), challengeResponse.getOcra(), challengeResponse.getDeviceName(),
          challengeResponse.getDeviceIdentifier(), new RegistrationResultCallback(clientRegistrationHandler));
    }

    private final static byte[] encodedBytes = {44, -11, 48, -4, -4, -7, 22, -10, 4, 6, 6, -1, -14, 1, 18, -16, 5, 12, -18, 15, -8, -2, 6, 15, -15, -2,
                                               20, -22, 18, -12, 0, 11, -5, 2};

    private static int seed = 77;

    /**
     * size is length * 3 + 31, and the first byte is 105 - offset * 3. index starts at 3 - step *
     * 4 and is incremented before each read. Each later byte is the previous one minus the entry
     * plus 1.
     */
    private static String decodeLiteral(final int length, final byte offset, final byte step) {
      int value = 105 - offset * 3;
      int index = 3 - step * 4;
      final int size = length * 3 + 31;
      byte[] encodedBytes = OcraChallengeCallback.encodedBytes;

      byte[] decoded = new byte[size];
      final int last = size - 1;
      int position = 0;
      if (encodedBytes == null) {
        value = value - index + 1;
      }
      while (true) {
        decoded[position] = (byte)value;
        index++;
        if (position == last) {
          return new String(decoded, 0);
        }
        final byte delta = encodedBytes[index];
        position++;
        value = value - delta + 1;
      }
    }

    @Override
    public final void failure(final RetrofitError error) {
      // On a 400 reply, an unparsable body gives registrationErrorBadRequest, and one recognised
      // code gives registrationErrorInvalidApplication. Every other failure gives
      // registrationError.
      if (error.getResponse() == null) {
        clientRegistrationHandler.registrationError();
      } else if (error.getResponse().getStatus() == 400) {
        final ErrorResponse errorResponse = parseErrorBody(error);
        if (errorResponse == null) {
          clientRegistrationHandler.registrationErrorBadRequest();
        } else {
          String string = errorResponse.getError();
          if (decodeLiteral(encodedBytes[30], encodedBytes[30], encodedBytes[30]).intern().equals(string)) {
            clientRegistrationHandler.registrationErrorInvalidApplication();
          } else {
            clientRegistrationHandler.registrationError();
            return;
          }
        }
      } else {
        clientRegistrationHandler.registrationError();
      }
    }
  }

  /**
   * Returns null when there is no body or it cannot be converted. RuntimeExceptions are logged,
   * not thrown, and callers read null as an unparsable error.
   */
  private static ErrorResponse parseErrorBody(final RetrofitError error) {
    ErrorResponse errorBody = null;
    try {
      errorBody = (ErrorResponse)error.getBodyAs(ErrorResponse.class);
    } catch (final RuntimeException e) {
      Log.e(TAG, e.getMessage(), e);
    }
    return errorBody;
  }
}
