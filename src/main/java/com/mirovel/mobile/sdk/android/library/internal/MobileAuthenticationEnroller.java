/*
 * Runs device enrollment for the current profile once its access token is authenticated. An init
 * request returns a ClientConfig whose identifier names the enrollment. The app then generates a
 * PGP key pair under the device passphrase and uploads the public key. On success it stores the
 * key pair with the server key and sends an acknowledgement. Each request's success callback
 * starts the next, so the steps run strictly in order, and failures are mapped to handler methods
 * through parseErrorBody and the EnrollmentErrors codes.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import android.content.Context;
import android.util.Base64;

import com.mirovel.mobile.sdk.android.library.handlers.MirovelMobileAuthenticationEnrollmentHandler;
import com.mirovel.mobile.sdk.android.library.internal.broadcastreceiver.GCMHeartbeatFixer;
import com.mirovel.mobile.sdk.android.library.model.entity.UserProfile;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Enrolls the stored profile through three chained enrollment requests. Every outcome ends in
 * exactly one call on the handler.
 */
public final class MobileAuthenticationEnroller {

  final Context applicationContext;
  final RequestSender requestSender;
  private final CurrentProfileHolder currentProfileHolder;
  /**
   * Reassigned on every enroll(), and the callbacks read the field when they fire. A second
   * enroll() made before earlier callbacks finish therefore sends their results to the newer
   * handler.
   */
  MirovelMobileAuthenticationEnrollmentHandler enrollmentHandler;
  final ClientCredentialsStore credentialsStore;
  private final TokenHolder tokenHolder;
  final StorageConfig storageConfig;
  /**
   * Typed as Object and read only by reflection in the init callback, so the object must have a
   * public no-argument get() that returns a String.
   */
  final Object devicePassphrase;
  final ProtectedPreferenceGuard preferenceGuard;

  /**
   * Read by the init callback to build the key identifier. The entry at index 18 sets both the
   * buffer length and the first table position, so changing any entry changes the identifier given
   * to generated keys.
   */
  static final byte[] lookupBytes = new byte[]{108, -50, 40, 69, 3, 22, -26, 24, 10, -16, -2, 26, 9, 3, -5, -2, 15, -7, -1};

  @Tagged
  public MobileAuthenticationEnroller(
    Context context, TokenHolder tokenHolder, CurrentProfileHolder currentProfileHolder, ClientCredentialsStore credentialsStore,
    RequestSender requestSender, Object devicePassphrase, StorageConfig storageConfig,
    ProtectedPreferenceGuard preferenceGuard) {
    // Keeping only the application context stops a passed Activity from being held alive across
    // the asynchronous requests.
    applicationContext = context.getApplicationContext();
    this.tokenHolder = tokenHolder;
    this.credentialsStore = credentialsStore;
    this.requestSender = requestSender;
    this.storageConfig = storageConfig;
    this.devicePassphrase = devicePassphrase;
    this.currentProfileHolder = currentProfileHolder;
    this.preferenceGuard = preferenceGuard;
  }

  /**
   * Returns at once, and results arrive later through the callbacks. The push registration id is
   * sent only with the init request.
   */
  public final void enroll(String pushRegistrationId, MirovelMobileAuthenticationEnrollmentHandler handler) {
    this.enrollmentHandler = handler;
    final UserProfile profile = currentProfileHolder.getProfile();

    // A missing profile and an unauthenticated profile both end in enrollmentNotAuthenticated
    // without any network call.
    if (profile != null && tokenHolder.isProfileAuthenticated(profile)) {

      // Credentials are read again inside each callback instead of reusing this value, so every
      // request sends what the store holds at that moment.
      ClientCredentials token = credentialsStore.getCredentials();
      String access = tokenHolder.getAccessToken();

      requestSender.initEnrollment(token, access, pushRegistrationId , new Callback<Object>() {
        public void success(Object result, Response response) {
          final ClientConfig encryptionHandshake = (ClientConfig) result;
          final ClientCredentials credentials = credentialsStore.getCredentials();

          // Decode the string from the lookup table
          byte s0 = (byte) lookupBytes[18];
          // The identifier buffer is 16 + 3*s1 bytes, where s1 is one more than the table entry at
          // index 18. The first byte is 82 + 2*s1.
          byte s1 = (byte) (s0 + 1);
          final byte[] buffer = new byte[16 + s1 * 3];
          int last = buffer.length - 1;
          // For each next byte, s0 is incremented first, then the entry at 4 + s0 is subtracted
          // and 4 is added, so consecutive table entries are consumed one per byte.
          for(int k = 0, i = 82 + (s1 << 1); ; k++)
          {
            buffer[ k] = (byte) i;
            if (k == last) break;
            int b = lookupBytes[4 + ++s0];
            i -= b;
            i += 4;
          }
          final String identifier = new String(buffer, 0).intern();

          String id;
          // DevicePassphrase is looked up by name and its get() invoked reflectively. Any failure
          // rethrows the cause unchecked out of this callback, and no handler method is called for
          // it.
          try {
            id = (String) ClassResolver.forName("com.mirovel.mobile.sdk.android.library.internal.DevicePassphrase")
              .getMethod("get", new Class[0]).invoke(devicePassphrase, new Object[0]);
          } catch (Throwable e) {
            throw rethrow(e.getCause());
          }

          // Key generation runs synchronously inside the callback, taking the built identifier and
          // the passphrase characters.
          final PgpKeyPair keyPair = PgpKeyGenerator.generateKeys(identifier, id.toCharArray());
          // No line breaks, '-' and '_' in place of '+' and '/', and padding kept.
          String publicKey = Base64.encodeToString(keyPair.getPublicKey(), Base64.NO_WRAP | Base64.URL_SAFE);

          // This second-step callback persists the keys and starts the acknowledgement only after
          // the upload succeeds.
          Callback<ClientConfig> enrollmentCallback = new Callback<ClientConfig>() {
            public void success(ClientConfig serverKey, Response response) {
              // The flag and both keys are stored before acknowledging, so they remain stored even
              // if acknowledgement fails.
              preferenceGuard.setFlag();
              PushKeyStore storage = storageConfig.getPushKeyStore(profile);
              storage.saveKeyPair(keyPair);
              storage.saveServerPublicKey(serverKey);
              ClientCredentials token = credentialsStore.getCredentials();

              // The identifier from the init response, not the one built locally for the keys,
              // names the enrollment to the server.
              requestSender.acknowledgeEnrollment(token, encryptionHandshake.getIdentifier(), new Callback<Response>() {
                public void success(Response result, Response response) {
                  // The heartbeat receiver is enabled only after all three steps succeed.
                  GCMHeartbeatFixer.enable(applicationContext, new NetworkState(applicationContext));
                  enrollmentHandler.enrollmentSuccess();
                }

                public void failure(RetrofitError enrollmentError) {
                  ErrorResponse errorResponse = parseErrorBody(enrollmentError);

                  // A null result covers no response, a status above 409, or an unreadable body,
                  // and all of these end in the generic error.
                  if (errorResponse == null) {
                    enrollmentHandler.enrollmentError();
                    return;
                  }

                  String code = errorResponse.getErrorCode();

                  // The constant is on the left of equals, so a null error code falls through to
                  // the final generic call instead of throwing.
                  if (EnrollmentErrors.NOT_AVAILABLE.getCode().equals(code)) {
                    enrollmentHandler.enrollmentNotAvailable();
                    return;
                  }

                  if (EnrollmentErrors.INVALID_REQUEST.getCode().equals(code)) {
                    enrollmentHandler.enrollmentInvalidRequest();
                    return;
                  }

                  if (EnrollmentErrors.INVALID_CLIENT_CREDENTIALS.getCode().equals(code)) {
                    enrollmentHandler.enrollmentInvalidClientCredentials();
                    return;
                  }

                  if (EnrollmentErrors.DEVICE_ALREADY_ENROLLED.getCode().equals(code)) {
                    enrollmentHandler.enrollmentDeviceAlreadyEnrolled();
                    return;
                  }

                  if (EnrollmentErrors.USER_ALREADY_ENROLLED.getCode().equals(code)) {
                    enrollmentHandler.enrollmentUserAlreadyEnrolled();
                    return;
                  }

                  if (EnrollmentErrors.NOT_AUTHENTICATED.getCode().equals(code)) {
                    enrollmentHandler.enrollmentNotAuthenticated();
                    return;
                  }

                  enrollmentHandler.enrollmentError();
                }
              });
            }


            public void failure(RetrofitError enrollmentError) {
              ErrorResponse errorResponse = parseErrorBody(enrollmentError);

              // Same code mapping as the acknowledgement failure; all three failure callbacks must
              // be changed together when a code is added.
              if (errorResponse == null) {
                enrollmentHandler.enrollmentError();
                return;
              }

              String code = errorResponse.getErrorCode();

              if (EnrollmentErrors.NOT_AVAILABLE.getCode().equals(code)) {
                enrollmentHandler.enrollmentNotAvailable();
                return;
              }

              if (EnrollmentErrors.INVALID_REQUEST.getCode().equals(code)) {
                enrollmentHandler.enrollmentInvalidRequest();
                return;
              }

              if (EnrollmentErrors.INVALID_CLIENT_CREDENTIALS.getCode().equals(code)) {
                enrollmentHandler.enrollmentInvalidClientCredentials();
                return;
              }

              if (EnrollmentErrors.DEVICE_ALREADY_ENROLLED.getCode().equals(code)) {
                enrollmentHandler.enrollmentDeviceAlreadyEnrolled();
                return;
              }

              if (EnrollmentErrors.USER_ALREADY_ENROLLED.getCode().equals(code)) {
                enrollmentHandler.enrollmentUserAlreadyEnrolled();
                return;
              }

              if (EnrollmentErrors.NOT_AUTHENTICATED.getCode().equals(code)) {
                enrollmentHandler.enrollmentNotAuthenticated();
                return;
              }

              enrollmentHandler.enrollmentError();
            }
          };

          // Sends the init identifier and the URL-safe public key with the credentials read at the
          // start of this callback.
          requestSender.uploadPublicKey(credentials, encryptionHandshake.getIdentifier(), publicKey, enrollmentCallback);
        }

        public void failure(RetrofitError enrollmentError) {
          ErrorResponse errorResponse = parseErrorBody(enrollmentError);

          // Same mapping again, here for a failed init, before any key has been generated or
          // stored.
          if (errorResponse == null) {
            enrollmentHandler.enrollmentError();
            return;
          }

          String code = errorResponse.getErrorCode();

          if (EnrollmentErrors.NOT_AVAILABLE.getCode().equals(code)) {
            enrollmentHandler.enrollmentNotAvailable();
            return;
          }

          if (EnrollmentErrors.INVALID_REQUEST.getCode().equals(code)) {
            enrollmentHandler.enrollmentInvalidRequest();
            return;
          }

          if (EnrollmentErrors.INVALID_CLIENT_CREDENTIALS.getCode().equals(code)) {
            enrollmentHandler.enrollmentInvalidClientCredentials();
            return;
          }

          if (EnrollmentErrors.DEVICE_ALREADY_ENROLLED.getCode().equals(code)) {
            enrollmentHandler.enrollmentDeviceAlreadyEnrolled();
            return;
          }

          if (EnrollmentErrors.USER_ALREADY_ENROLLED.getCode().equals(code)) {
            enrollmentHandler.enrollmentUserAlreadyEnrolled();
            return;
          }

          if (EnrollmentErrors.NOT_AUTHENTICATED.getCode().equals(code)) {
            enrollmentHandler.enrollmentNotAuthenticated();
            return;
          }

          enrollmentHandler.enrollmentError();
        }
      });
    } else {
      handler.enrollmentNotAuthenticated();
    }
  }

  /**
   * Returns an ErrorResponse only for statuses up to 409. For example, 400 or 409 is parsed, while
   * 500, 429 or a network failure with no response yields null.
   */
  static ErrorResponse parseErrorBody(RetrofitError error) {
    ErrorResponse response = null;
    if (error.getResponse() == null || error.getResponse()
      .getStatus() > 409) {
      return null;
    } else {
      try {
        // A body that cannot be converted throws a RuntimeException, which is swallowed so the
        // caller sees null.
        response = (ErrorResponse) error.getBodyAs(ErrorResponse.class);
      } catch (RuntimeException e) {
      }

      return response;
    }

  }

  // Throws a checked throwable without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The cast to T is erased, so the throwable passes through unchanged; the RuntimeException
    // return type lets callers write throw rethrow(...).
    throw (T) thrown;
  }
}
