/*
 * Runs user authentication for the SDK. It registers and validates the app client with the server,
 * sends new profiles through a browser authorization, and unlocks stored refresh tokens with a PIN
 * or a fingerprint. Public entry points save the caller's handler, scopes and current profile in
 * fields. They then chain asynchronous callbacks through the static helpers, which take the
 * manager as an argument and read those fields later. A registered profile goes from client
 * validation to a PIN or fingerprint prompt, which decrypts a stored refresh token, exchanges it
 * with the server and stores the new one. A new profile goes through startRegistration and later
 * handleAuthenticationResult. Parameter names, grant types and hints are built at run time by
 * decodeString from a fixed byte table.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.mirovel.mobile.sdk.android.library.MirovelClient;
import com.mirovel.mobile.sdk.android.library.handlers.MirovelAuthenticationHandler;
import com.mirovel.mobile.sdk.android.library.handlers.MirovelAuthenticatorFallbackHandler;
import com.mirovel.mobile.sdk.android.library.handlers.MirovelClientAuthenticationHandler;
import com.mirovel.mobile.sdk.android.library.handlers.MirovelDeregisterUserProfileHandler;
import com.mirovel.mobile.sdk.android.library.handlers.MirovelFingerprintEnrollmentHandler;
import com.mirovel.mobile.sdk.android.library.handlers.MirovelLogoutHandler;
import com.mirovel.mobile.sdk.android.library.model.MirovelClientConfigModel;
import com.mirovel.mobile.sdk.android.library.model.entity.UserProfile;
import com.mirovel.mobile.sdk.android.library.utils.dialogs.MirovelFingerprintDialog;

import com.mirovel.mobile.sdk.android.library.handlers.MirovelPinProvidedHandler;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Validates client configuration and authenticates
 */
public final class AuthenticationManager {

  /**
   * Table read by decodeString. Each output character after the first adds one entry minus 3 to
   * the previous value. Many call sites also take decodeString arguments from fixed entries of
   * this table, so editing a single entry can change several unrelated strings.
   */
  static final byte[] ENCODED_BYTES = new byte[] { 106, -77, -100, -99, 15, -8, 4, 4, -8, 12, -2, -2, 16, 3, 0, 6, -10, 4, 15, -10, 17, -8, -6, 24, -2, -1, -3, 12, 6, 8, -4, 1, 16, -16, 20, 5, -6, 8, 9, 8, 11, -18, 14, 0, -2, -2, 22, -10, 15, 7, -13, 17, 4, 8, 11, -18, 14, 0, -2, -2, 23, -13, 15, 4, -8, 6, -5, 5, 8, 8, 5, -15, 3, 5, 17, 3, 23, 2, -9, 10, 6, -6, 20, -22, 22, -8, 9, 2, -12, 7, 15, -8, 4, 0, -1, -49, 56, 2, -6, 5, 5, 8, -2, -56, 56, 15, 1, -48, 56, -11, 23, 2, -9, -51, 11, 48, 14, -14, 16, 9, -18, 24, 8, -6, -8, -40, 47, 6, 8, -4, 1, 16, 1, 5, -6, 8, 9, -8, 3, 4, -16, 22, -12 };
  /**
   * Feeds the base arguments of several decodeString calls through shifts and ORs. For example
   * offset << 1 gives 50 and offset | 32 gives 57, so changing it changes those strings.
   */
  static int offset = 25;

  final MirovelClientConfigModel configModel;
  private final ClientAuthenticationManager clientAuthenticationManager;
  final ClientCredentialsStore credentialsStore;
  final TokenStore pinTokenStore;
  final FingerprintAuthenticator fingerprintAuthenticator;
  final TokenHolder tokenHolder;
  private final FingerprintFallbackHandler fallbackHandler;
  final StorageConfig storageConfig;
  final UserProfileStore userProfileStore;
  /**
   * Set true only by FingerprintFallbackHandler.triggerFallback. While true,
   * authenticateRegisteredProfile skips the fingerprint and goes straight to the PIN. It is reset
   * to false after a validated PIN, after too many PIN failures, and when a PIN-protected read
   * fails.
   */
  boolean fallbackTriggered;

  final PinValidator pinValidator;
  final ClientRegistrar clientRegistrar;
  final CurrentProfileHolder currentProfileHolder;
  /**
   * Handler of the flow in progress, set by authenticateInternal and changePin. Later asynchronous
   * steps (askForNewPin, changePinWithOldPin, fallbacks) report to whatever is stored here at that
   * moment, and isInvalidRedirect treats null as no flow running.
   */
  MirovelAuthenticationHandler authenticationHandler;
  AuthInitHandler initAuthenticationHandler;
  /**
   * Random value created in startRegistration and compared with the returned value in
   * handleAuthenticationResult. It stays null until a registration starts, and any redirect before
   * that fails the state check.
   */
  String state;
  /**
   * Scopes of the last authenticateInternal call, kept so that reregisterProfile can start the
   * client registration again with the same scopes.
   */
  String[] scopes;

  @InjectConstructor
  public AuthenticationManager(final TokenHolder tokenHolder, final MirovelClientConfigModel configModel,
                               PinValidator pinValidator, ClientRegistrar clientRegistrar, ClientAuthenticationManager clientAuthenticationManager,
                               TokenStore pinTokenStore, FingerprintAuthenticator fingerprintAuthenticator, ClientCredentialsStore credentialsStore, CurrentProfileHolder currentProfileHolder,
                               StorageConfig storageConfig, UserProfileStore userProfileStore) {
    this.clientAuthenticationManager = clientAuthenticationManager;
    this.pinTokenStore = pinTokenStore;
    this.fingerprintAuthenticator = fingerprintAuthenticator;
    this.tokenHolder = tokenHolder;
    this.configModel = configModel;
    this.pinValidator = pinValidator;
    this.clientRegistrar = clientRegistrar;
    this.credentialsStore = credentialsStore;
    this.currentProfileHolder = currentProfileHolder;
    this.storageConfig = storageConfig;
    this.userProfileStore = userProfileStore;
    // A single fallback handler is created per manager. Its private constructor means no other
    // code can make one, and as an inner class it acts on this manager's fields.
    this.fallbackHandler = new FingerprintFallbackHandler();
    this.fallbackTriggered = false;
  }

  public final boolean isFingerprintAvailable(Context context) {
    // The OS version check runs first, so the device check is skipped before API 23. The last
    // check asks pinValidator whether the feature named by a decoded string is enabled in the
    // client configuration set after validation.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && FingerprintAuthenticator.isFingerprintAvailable(context) && pinValidator.isEnabled(decodeString((byte) 44, (short) 111, (byte) ENCODED_BYTES[38]));
  }

  public final boolean isAuthenticated(@NonNull UserProfile userProfile) {
    // Both conditions are needed: a profile holding tokens that is not the current profile counts
    // as not authenticated.
    return tokenHolder.isProfileAuthenticated(userProfile) && currentProfileHolder.isCurrent(userProfile);
  }

  public final boolean isRegistered(@NonNull UserProfile userProfile) {
    // A profile counts as registered only if the profile store has it and a refresh token exists,
    // either in memory or stored under a PIN.
    return userProfileStore.profileExists(userProfile) && (tokenHolder.hasRefreshToken(userProfile) || pinTokenStore.hasPinProtectedToken(userProfile));
  }

  public final boolean hasFingerprintKey() {
    // Checks the current profile, which may be null when no one is signed in; the result then
    // depends on how the authenticator treats null.
    return fingerprintAuthenticator.isEnrolled(currentProfileHolder.getProfile());
  }

  public final TreeSet getRegisteredProfiles() {
    TreeSet profiles = userProfileStore.getProfiles();
    // If the store is empty but a PIN-protected token exists for the null profile query, the
    // default profile is added to the store and to the returned set. A stored token is then never
    // left without a profile to authenticate.
    if (profiles.isEmpty() && pinTokenStore.hasPinProtectedToken(null)) {
      UserProfile defaultProfile = UserProfileStore.getDefaultProfile();
      userProfileStore.add(defaultProfile);
      profiles.add(defaultProfile);
    }

    return profiles;
  }

  @Nullable
  public final UserProfile getCurrentProfile() {
    UserProfile profile = currentProfileHolder.getProfile();
    // A current profile without authenticated tokens yields null, so callers only see a profile
    // that is signed in.
    return profile != null && tokenHolder.isProfileAuthenticated(profile) ? profile : null;
  }

  /**
   * Returns true when the uri is not this app's redirect uri or when no authentication is in progress
   */
  public final boolean isInvalidRedirect(Uri uri) {
    // The redirect is valid only when the scheme equals the app scheme, the host equals the
    // decoded host also used by getRedirectUri, and a handler is set. For example, a null uri
    // gives true, and a matching uri with no handler also gives true.
    return !(uri != null
        && uri.getScheme().equals(this.configModel.getAppScheme())
        && uri.getHost().equals(decodeString((byte) (AuthenticationManager.offset << 1), (short) 74, (byte) ENCODED_BYTES[38])))
        || authenticationHandler == null;
  }

  public final void authenticateProfile(UserProfile profile, final MirovelAuthenticationHandler handler) {
    // Tokens are cleared before the profile is set, because clearTokensInternal can unset the
    // current profile. Reversed, the new profile would be lost. The final false means an
    // unregistered profile gets authenticationErrorInvalidProfile instead of a browser
    // registration.
    clearTokensInternal();
    currentProfileHolder.setProfile(profile);
    authenticateInternal(null, handler, null, false);
  }

  public final void authenticateWithScopes(final String[] scopeStrings, final MirovelAuthenticationHandler authenticationHandler, AuthInitHandler initAuthHandler) {
    // A new profile is created before the old tokens are cleared and then made current. The true
    // flag lets the flow start browser registration when that profile has no tokens.
    UserProfile defaultProfile = userProfileStore.createProfile();
    clearTokensInternal();
    currentProfileHolder.setProfile(defaultProfile);
    authenticateInternal(scopeStrings, authenticationHandler, initAuthHandler, true);
  }

  /**
   * The MirovelAuthenticationHandler receives authentication results. The AuthInitHandler receives
   * the authorization URL built in startRegistration.
   */
  @Deprecated
  public final void authorizeWithScopes(UserProfile userProfile, String[] scopes, MirovelAuthenticationHandler authenticationHandler, AuthInitHandler initHandler) {
    // Same steps as authenticateWithScopes, but with a profile supplied by the caller instead of a
    // newly created one.
    clearTokensInternal();
    currentProfileHolder.setProfile(userProfile);
    authenticateInternal(scopes, authenticationHandler, initHandler, true);
  }

  public final UserProfile getUniqueRegisteredProfile() {
    TreeSet profiles = this.getRegisteredProfiles();
    Iterator iterator = profiles.iterator();
    UserProfile profile;
    // Empty set gives the default profile. Exactly one profile gives that profile. Two or more
    // give null because the choice is ambiguous. For example {p1} returns p1 and {p1, p2} returns
    // null.
    if (!iterator.hasNext()) {
      profile = UserProfileStore.getDefaultProfile();
    } else {
      profile = (UserProfile) iterator.next();
      if (iterator.hasNext()) {
        profile = null;
      }
    }

    return profile;
  }

  public final void requestClientToken(final String grantType, final String[] scopes, final MirovelClientAuthenticationHandler handler) {
    // Client-level token request that does not involve a user profile or the manager's handler
    // fields.
    clientAuthenticationManager.authenticateClient(grantType, scopes, handler);
  }

  /**
   * Both tokens are cleared locally before revocation, so they are gone even if the request fails.
   * SecureChannelSession is reset on every path.
   */
  public final void logout(final MirovelLogoutHandler mirovelLogoutHandler) {
    // The access token is read before setTokens(null) clears it, since it is still needed for the
    // revocation request.
    String accessToken = tokenHolder.getAccessToken();
    tokenHolder.setTokens(null);
    tokenHolder.setSecondaryTokens(null);
    // Revocation happens only for a non-empty token. A null or empty token skips the network call.
    if (accessToken != null && !accessToken.isEmpty()) {
      revokeToken(accessToken, new RequestCallback() {
          /**
           * Logout callback. SecureChannelSession is reset on both outcomes.
           */
          final AuthenticationManager authenticationManager = AuthenticationManager.this;
        @Override
        public final void requestSuccess() {
          SecureChannelSession.getInstance().reset();
          mirovelLogoutHandler.logoutSuccess();
        }
      
        @Override
        public final void requestError() {
          SecureChannelSession.getInstance().reset();
          mirovelLogoutHandler.logoutError();
        }
      });
    } else {
      SecureChannelSession.getInstance().reset();
      mirovelLogoutHandler.logoutSuccess();
    }
  }

  public final void changePin(final ChangePinHandler changePinHandler) {
    // Stored as the general handler, so that changePinWithOldPin and storePinProtectedToken later
    // report to this change-PIN handler.
    this.authenticationHandler = changePinHandler;
    UserProfile currentProfile = currentProfileHolder.getProfile();
    if (currentProfile == null) {
      changePinHandler.authenticationErrorInvalidProfile();
    } else if (tokenHolder.hasRefreshToken(currentProfile) || pinTokenStore.hasPinProtectedToken(currentProfile)) {
      clientRegistrar.validateClient(new ValidationCallback() {
          final ChangePinHandler changePinAuthHandler = changePinHandler;
        final AuthenticationManager authenticationManager = AuthenticationManager.this;
        @Override
        public final void validationSuccess(ClientConfig clientConfig, List<String> registeredProfiles) {
          authenticationManager.pinValidator.setClientConfig(clientConfig);
          // Pruning can remove the current profile, which is why the profile is read again on the
          // next line instead of using the value captured before validation.
          AuthenticationManager.removeUnregisteredProfiles(authenticationManager, registeredProfiles);
          if (authenticationManager.currentProfileHolder.getProfile() == null) {
            authenticationManager.authenticationHandler.authenticationErrorInvalidProfile();
          } else {
            AuthenticationManager.askCurrentPinForChange(authenticationManager, changePinAuthHandler);
          }
        }
      
        @Override
        public final void validationErrorInvalidClient() {
          // The server rejected the client, so the current profile is dropped locally before the
          // handler hears about it.
          authenticationManager.removeProfile(authenticationManager.currentProfileHolder.getProfile());
          changePinAuthHandler.handleInvalidClient();
        }
      
        @Override
        public final void validationErrorInvalidApplication() {
          changePinAuthHandler.authenticationErrorInvalidApplication();
        }
      
        @Override
        public final void validationErrorUnsupportedOS() {
          changePinAuthHandler.authenticationErrorUnsupportedOS();
        }
      
        @Override
        public final void validationError() {
          // A generic validation failure still goes on to the PIN prompt, unlike
          // authenticateInternal, which reports an error in this case.
          AuthenticationManager.askCurrentPinForChange(authenticationManager, changePinAuthHandler);
        }
      
        @Override
        public final void validationLoopDetected() {
          changePinAuthHandler.authenticationError();
        }
      });
    } else {
      changePinHandler.authenticationErrorNotAuthorized();
    }
  }

  public final void registerFingerprint(final MirovelFingerprintEnrollmentHandler fingerprintEnrollmentHandler) {
    UserProfile profile = currentProfileHolder.getProfile();
    if (profile == null) {
      fingerprintEnrollmentHandler.enrollmentFailure();
    } else if (tokenHolder.hasRefreshToken(profile) || pinTokenStore.hasPinProtectedToken(profile)) {
      // The current PIN is needed to decrypt the stored refresh token before the enrollment
      // request can be sent.
      DialogRegistry.getInstance().getCurrentPinDialog().getCurrentPin(currentProfileHolder.getProfile(), new MirovelPinProvidedHandler() {
          final MirovelFingerprintEnrollmentHandler enrollmentHandler = fingerprintEnrollmentHandler;
          final AuthenticationManager authenticationManager = AuthenticationManager.this;
        @Override
        public final void onPinProvided(char[] pin) {
          // A successful read puts the refresh token into tokenHolder, which
          // validatePinForEnrollment needs for its token request.
          AuthenticationManager.readPinProtectedToken(authenticationManager, pin, new ResultCallback() {
            @Override
            public final void readSuccess() {
              AuthenticationManager.validatePinForEnrollment(authenticationManager, pin, enrollmentHandler);
            }
          
            @Override
            public final void readException(Exception exception) {
              enrollmentHandler.enrollmentFailure();
            }
          });
        }
      });
    } else {
      // Without a refresh token in memory or under a PIN, enrollment fails at once.
      fingerprintEnrollmentHandler.enrollmentFailure();
    }

  }

  public final void disableFingerprint() {
    // Does nothing unless the current profile has a fingerprint key.
    if (fingerprintAuthenticator.isEnrolled(currentProfileHolder.getProfile())) {
      fingerprintAuthenticator.stopListening();
      // The fingerprint retry counter is reset before the key is removed, so a later enrollment
      // starts with a fresh count.
      storageConfig.getFingerprintAttempts(currentProfileHolder.getProfile()).reset();
      fingerprintAuthenticator.removeKey(currentProfileHolder.getProfile());
      ClientCredentials credentials = credentialsStore.getCredentials();
      UserProfile profile = currentProfileHolder.getProfile();
      if (profile != null) {
        // The revocation result is ignored. The local key is already gone whatever the server
        // answers.
        RequestCallback callback = new RequestCallback() {
            final AuthenticationManager authenticationManager = AuthenticationManager.this;
          @Override
          public final void requestSuccess() {
          }
        
          @Override
          public final void requestError() {
          }
        };
        // The token argument is the decoded string also used in isFingerprintAvailable and as the
        // hint in requestTokenWithFingerprint, sent with the current profile id.
        clientAuthenticationManager.revoke(credentials, decodeString((byte) 44, (short) 111, (byte) ENCODED_BYTES[38]), profile.getProfileId(), callback);
      }
    }

  }

  public final void handleAuthenticationResult(Uri uri) {
    // The name of the state query parameter comes from decodeString. The value must equal the
    // state saved by startRegistration.
    String returnedState = uri.getQueryParameter(decodeString((byte) (AuthenticationManager.offset | 32), (short) ENCODED_BYTES[14], (byte) ENCODED_BYTES[77]));
    // A null saved state always fails, so a redirect that arrives without a registration in
    // progress is rejected.
    boolean isValidState = state != null && state.equals(returnedState);
    String authorizationCode = null;

    String error;
    // On a state mismatch no error or code parameter is read, and no token request is made.
    if (!isValidState) {
      authenticationHandler.authenticationErrorInvalidState();
    } else {
      error = uri.getQueryParameter(decodeString((byte) 43, (short) 127, (byte) ENCODED_BYTES[77]));
      if (error != null) {
        // Two specific error values map to dedicated handler calls, and any other error value goes
        // to the generic authenticationError.
        if (error.equals(decodeString((byte) ENCODED_BYTES[126], (short) 86, (byte) ENCODED_BYTES[79]))) {
          authenticationHandler.authenticationErrorInvalidScope();
        } else if (error.equals(decodeString((byte) ENCODED_BYTES[126], (short) -ENCODED_BYTES[2], (byte) ENCODED_BYTES[9]))) {
          authenticationHandler.authenticationErrorInvalidRequest();
        } else {
          authenticationHandler.authenticationError();
        }
      } else {
        String code = uri.getQueryParameter(decodeString((byte) 41, (short) 135, (byte) ENCODED_BYTES[31]));
        // A missing or empty code is reported as a generic error, and authorizationCode stays
        // null, which stops the token exchange below.
        if (code != null && !code.equals("")) {
          authorizationCode = code;
        } else {
          authenticationHandler.authenticationError();
        }
      }
    }

    // Reached with a code only when the state matched and no error parameter was present. The code
    // is rechecked here because the branches above only set it on success.
    if (authorizationCode != null && !authorizationCode.equals("")) {
      // The redirect URI comes from getRedirectUri, the same value sent in the authorization URL
      // by startRegistration, so the two stay equal.
      final TextResource codeGrant = new TextResource(decodeString((byte) 39, (short) 63, (byte) ENCODED_BYTES[4]), getRedirectUri(), authorizationCode);
      // This call requires a current profile, because getProfileId is called on it directly.
      clientAuthenticationManager.requestToken(codeGrant, credentialsStore.getCredentials(), currentProfileHolder.getProfile().getProfileId(), new AuthenticationRequestCallback(this.authenticationHandler) {
          final AuthenticationManager authenticationManager = AuthenticationManager.this;
        @Override
        public final void requestSuccess() {
          // The profile is rebuilt from the profile id in the token response and made current
          // before the create-PIN dialog opens, so the new PIN is bound to that profile.
          AuthenticationManager.storeAuthenticatedProfile(authenticationManager);
          AuthenticationManager.askForNewPin(authenticationManager);
        }
      
        @Override
        final public void requestErrorNotAuthenticated() {
          // Removes the profile and registers the client again with the saved scopes, which can
          // lead to a new browser registration.
          AuthenticationManager.reregisterProfile(authenticationManager);
      
        }
        @Override
        public final void requestErrorInvalidGrant() {
          AuthenticationManager.reregisterProfile(authenticationManager);
        }
      
        @Override
        public final void requestErrorInvalidProfile() {
          authenticationManager.removeProfile(authenticationManager.currentProfileHolder.getProfile());
          authenticationHandler.authenticationErrorInvalidProfile();
        }
      });
    }
  }

  public final void stopFingerprintListening() {
    fingerprintAuthenticator.stopListening();
  }

  public final FingerprintFallbackHandler getFallbackHandler() {
    // Returns the single instance made in the constructor. Its triggerFallback acts only while a
    // flow handler is set and the current profile has a fingerprint key.
    return fallbackHandler;
  }

  public final void deregisterUserProfile(UserProfile profileToDeregister, final MirovelDeregisterUserProfileHandler deleteUserProfileHandler) {
    // Local data is removed before the server request, so a request error leaves the profile
    // deleted on the device.
    removeProfile(profileToDeregister);
    String profileId = profileToDeregister.getProfileId();
    ClientCredentials userCredentials = credentialsStore.getCredentials();
    RequestCallback callback = new RequestCallback() {
        final AuthenticationManager authenticationManager = AuthenticationManager.this;
      @Override
      public final void requestSuccess() {
        deleteUserProfileHandler.onSuccess();
      }
    
      @Override
      public final void requestError() {
        deleteUserProfileHandler.onRequestError();
      }
    };
    clientAuthenticationManager.deregister(userCredentials, profileId, callback);
  }

  @Nullable
  public final String getAccessToken() {
    // Returns null when no profile is current, even if tokenHolder still holds a token.
    return currentProfileHolder.getProfile() == null ? null : tokenHolder.getAccessToken();
  }

  private void authenticateInternal(String[] scopes, final MirovelAuthenticationHandler authenticationHandler, AuthInitHandler initHandler, final boolean canRegisterUser) {
    // Handlers and scopes are saved in fields because later asynchronous steps, such as
    // reregisterProfile, fallbacks and askForNewPin, read them from the manager instead of taking
    // parameters.
    this.authenticationHandler = authenticationHandler;
    this.initAuthenticationHandler = initHandler;
    this.scopes = scopes;
    // Without stored credentials the client is registered first. On success continueAuthentication
    // calls this method again, and since credentials now exist it goes through validation.
    if (credentialsStore.loadCredentials() == null) {
      registerClient(this, scopes, authenticationHandler, initHandler, canRegisterUser);
    } else {
      clientRegistrar.validateClient(new ValidationCallback() {
          // The anonymous class captures the handlers current at creation, so a later flow that
          // overwrites the fields does not redirect this flow's results.
          final MirovelAuthenticationHandler authenticationHandler = AuthenticationManager.this.authenticationHandler;
          final AuthInitHandler initAuthenticationHandler = AuthenticationManager.this.initAuthenticationHandler;
          final AuthenticationManager authenticationManager = AuthenticationManager.this;
        @Override
        public final void validationSuccess(ClientConfig clientConfig, List<String> registeredProfiles) {
          authenticationManager.pinValidator.setClientConfig(clientConfig);
          // Profiles the server does not list are deleted locally first. Because of this the
          // current profile may now be null.
          AuthenticationManager.removeUnregisteredProfiles(authenticationManager, registeredProfiles);
          UserProfile profile = authenticationManager.currentProfileHolder.getProfile();
          if (profile == null) {
            authenticationHandler.authenticationErrorInvalidProfile();
          } else if (authenticationManager.isRegistered(profile)) {
            AuthenticationManager.authenticateRegisteredProfile(authenticationManager, authenticationHandler);
          } else if (canRegisterUser) {
            AuthenticationManager.startRegistration(authenticationManager, initAuthenticationHandler, scopes);
          } else {
            authenticationHandler.authenticationErrorInvalidProfile();
          }
        }
      
        @Override
        public final void validationErrorInvalidClient() {
          // The current profile is removed and the client registered again. After registration
          // this method runs again with the new credentials.
          authenticationManager.removeProfile(authenticationManager.currentProfileHolder.getProfile());
          AuthenticationManager.registerClient(authenticationManager, scopes, authenticationHandler, initAuthenticationHandler,
              canRegisterUser);
        }
      
        @Override
        public final void validationErrorInvalidApplication() {
          authenticationHandler.authenticationErrorInvalidApplication();
        }
      
        @Override
        public final void validationErrorUnsupportedOS() {
          authenticationHandler.authenticationErrorUnsupportedOS();
        }
      
        @Override
        public final void validationError() {
          authenticationHandler.authenticationError();
        }
      
        @Override
        public final void validationLoopDetected() {
          authenticationHandler.authenticationError();
        }
      });
    }

  }

  /**
   * The popup is shown before the token read. The read result passes through responseCallback, which
   * stores the refresh token, and then readCallback.
   */
  private void showFingerprintAuthentication(final MirovelAuthenticationHandler authenticationHandler) {
    MirovelFingerprintDialog fingerprintDialog = DialogRegistry.getInstance().getFingerprintDialog();
    fingerprintDialog.showFingerprintPopup(currentProfileHolder.getProfile());
    ResultCallback readCallback = new ResultCallback() {
        final AuthenticationManager authenticationManager = AuthenticationManager.this;
      @Override
      public final void readSuccess() {
        fingerprintDialog.onFingerprintReceived();
        AuthenticationManager.requestTokenWithFingerprint(authenticationManager, authenticationHandler);
      }
    
      @Override
      public final void readException(Exception exception) {
        fingerprintDialog.onFingerprintReceived();
        // An AuthenticationException counts as a failed fingerprint toward the retry limit. Any
        // other exception disables the fingerprint and switches to the PIN.
        if (exception instanceof AuthenticationException) {
          AuthenticationManager.handleFingerprintFailure(authenticationManager);
        } else {
          AuthenticationManager.fallBackToPin(authenticationManager);
        }
    
      }
    };
    ResponseCallback responseCallback = new ResponseCallback() {
        /**
         * Same steps as readCallback, but fed by the fingerprint token read.
         */
        final ResultCallback readTokenHandler = readCallback;
        final AuthenticationManager authenticationManager = AuthenticationManager.this;
      @Override
      public final void readSuccess(String refreshToken) {
        // The refresh token is placed in tokenHolder before the next step, because
        // requestTokenWithFingerprint sends whatever token the holder has.
        authenticationManager.tokenHolder.useRefreshToken(refreshToken);
        readTokenHandler.readSuccess();
      }
    
      @Override
      public final void readException(Exception exception) {
        readTokenHandler.readException(exception);
      }
    };
    // Starts the asynchronous read for the current profile. Both callbacks run only after the
    // sensor result arrives.
    fingerprintAuthenticator.readToken(currentProfileHolder.getProfile(), responseCallback);
  }

  private void revokeToken(String token, RequestCallback handler) {
    ClientCredentials userCredentials = credentialsStore.getCredentials();
    UserProfile userProfile = currentProfileHolder.getProfile();
    // Without a current profile there is no profile id to send, so the handler gets requestError
    // right away and no request is made.
    if (userProfile == null) {
      handler.requestError();
    } else {
      String profileId = userProfile.getProfileId();
      clientAuthenticationManager.revoke(userCredentials, token, profileId, handler);
    }

  }

  final String getRedirectUri() {
    String appScheme = this.configModel.getAppScheme();
    // App scheme, a decoded separator and the decoded host. The host must stay the same as the one
    // checked in isInvalidRedirect, or valid redirects would be rejected.
    return appScheme + AuthenticationManager.decodeString((byte) ENCODED_BYTES[14], (short) ENCODED_BYTES[77], (byte) ENCODED_BYTES[14]) + AuthenticationManager.decodeString((byte) (AuthenticationManager.offset << 1), (short) 74, (byte) ENCODED_BYTES[38]);
  }

  private void sendUserTokenRequest(MirovelClientAuthenticationHandler handler, String grantType, String tokenTypeHint) {
    ClientCredentials credentials = credentialsStore.getCredentials();
    // Requires a current profile; getProfileId is called on it without a null check.
    String profileId = currentProfileHolder.getProfile().getProfileId();
    clientAuthenticationManager.requestUserToken(credentials, grantType, tokenTypeHint, profileId, handler);
  }

  private void clearTokensInternal() {
    // Captured before setTokens(null), which discards it.
    final String token = tokenHolder.getAccessToken();
    tokenHolder.setTokens(null);
    if (token != null && !token.isEmpty()) {
      RequestCallback handler = new RequestCallback() {
          final AuthenticationManager authenticationManager = AuthenticationManager.this;
        @Override
        public final void requestSuccess() {
        }
      
        @Override
        public final void requestError() {
        }
      };
      // Must run before the profile is unset below, because revokeToken reads the current
      // profile's id and reports an error when it is null.
      revokeToken(token, handler);
      // The profile is unset only when a token was present. The revocation outcome is ignored by
      // handler.
      currentProfileHolder.setProfile(null);
    }
  }

  public final void removeProfile(UserProfile profile) {
    // Tokens and the current-profile slot are cleared only when the removed profile is the current
    // one. Other profiles are removed without touching the session.
    if (currentProfileHolder.isCurrent(profile)) {
      tokenHolder.setTokens(null);
      currentProfileHolder.setProfile(null);
    }

    // Retry counters are cleared for every removed profile, so a later profile with the same
    // identity does not inherit old failures.
    storageConfig.clearAttempts(profile);
    userProfileStore.deleteProfile(profile);
  }

  static void fallBackToPin(AuthenticationManager manager) {
    DialogRegistry.getInstance().getFingerprintDialog().closeFingerprintPopup();
    // disableFingerprint removes the key and asks the server to revoke it, so the fingerprint
    // stays off until a new enrollment.
    manager.disableFingerprint();
    MirovelAuthenticationHandler handler = manager.authenticationHandler;
    askCurrentPin(manager, handler);
  }

  static void storeAuthenticatedProfile(AuthenticationManager manager) {
    // The profile id comes from the token response, not from the profile that was current before,
    // and it replaces the current profile.
    UserProfile profile = new UserProfile(manager.tokenHolder.getTokens().getProfileId());
    manager.userProfileStore.add(profile);
    manager.currentProfileHolder.setProfile(profile);
  }

  static void askForNewPin(AuthenticationManager manager) {
    DialogRegistry.getInstance().getCreatePinDialog().createPin(manager.currentProfileHolder.getProfile(), new MirovelPinProvidedHandler() {
        final AuthenticationManager authenticationManager = manager;
      @Override
      public final void onPinProvided(char[] pin) {
        // A PIN rejected by pinValidator triggers no callback here, so the handler is not told
        // anything on this path.
        if (authenticationManager.pinValidator.isValidPin(pin)) {
          AuthenticationManager.storePinProtectedToken(authenticationManager, pin, authenticationManager.authenticationHandler);
        }
      }
    });
  }

  static RetryCounter getFingerprintAttemptCounter(AuthenticationManager manager) {
    // Counter of the current profile, fetched fresh on each call so it follows profile changes.
    return manager.storageConfig.getFingerprintAttempts(manager.currentProfileHolder.getProfile());
  }

  static void resetFingerprintAndAskPin(AuthenticationManager manager) {
    DialogRegistry.getInstance().getFingerprintDialog().closeFingerprintPopup();
    manager.fingerprintAuthenticator.stopListening();
    // Only the current profile's counter is reset, while the loop below removes fingerprint keys
    // for every stored profile.
    manager.storageConfig.getFingerprintAttempts(manager.currentProfileHolder.getProfile()).reset();
    for (UserProfile profile : manager.userProfileStore.getProfiles()) {
      // Unlike disableFingerprint, this removes keys locally without a server revocation.
      manager.fingerprintAuthenticator.removeKey(profile);
    }
    MirovelAuthenticationHandler handler = manager.authenticationHandler;
    askCurrentPin(manager, handler);
  }

  static boolean isFingerprintEnrolled(AuthenticationManager manager) {
    return manager.fingerprintAuthenticator.isEnrolled(manager.currentProfileHolder.getProfile());
  }

  static void authenticateRegisteredProfile(AuthenticationManager manager, MirovelAuthenticationHandler handler) {
    boolean useFingerprint;
    // The fingerprint is used only when no fallback was triggered, the current profile is
    // enrolled, and the SDK client singleton reports fingerprint as available. For example,
    // enrolled but unavailable disables fingerprint and then asks for the PIN.
    if (!manager.fallbackTriggered && manager.fingerprintAuthenticator.isEnrolled(manager.currentProfileHolder.getProfile())) {
      if (MirovelClient.getInstance().isFingerprintAuthenticationAvailable()) {
        useFingerprint = true;
      } else {
        manager.disableFingerprint();
        useFingerprint = false;
      }
    } else {
      useFingerprint = false;
    }
    if (useFingerprint) {
      manager.showFingerprintAuthentication(handler);
    } else {
      askCurrentPin(manager, handler);
    }
  }

  static void handleInvalidEnrollmentPin(AuthenticationManager manager, MirovelFingerprintEnrollmentHandler handler) {
    // Counts only server rejections during enrollment. The counter is the same per-profile PIN
    // counter that regular authentication uses.
    RetryCounter attempts = manager.storageConfig.getPinAttempts(manager.currentProfileHolder.getProfile());
    attempts.increment();
    if (attempts.isLimitReached()) {
      // Reaching the limit deletes the profile and its tokens, so the user must register again.
      manager.removeProfile(manager.currentProfileHolder.getProfile());
      handler.enrollmentErrorTooManyPinFailures();
    } else {
      handler.enrollmentErrorInvalidPin(attempts.getRemainingAttempts());
    }
  }

  static void askCurrentPinForChange(AuthenticationManager manager, ChangePinHandler changePinHandler) {
    DialogRegistry.getInstance().getCurrentPinDialog().getCurrentPin(manager.currentProfileHolder.getProfile(), new MirovelPinProvidedHandler() {
        final MirovelAuthenticationHandler authenticationHandler = changePinHandler;
        final AuthenticationManager authenticationManager = manager;
      @Override
      public final void onPinProvided(char[] pin) {
        // The entered PIN first decrypts the stored token. A read failure is reported as a generic
        // error and does not count against the PIN retry limit.
        AuthenticationManager.readPinProtectedToken(authenticationManager, pin,
            new ResultCallback() {
              @Override
              public final void readSuccess() {
                AuthenticationManager.validateCurrentPinForChange(authenticationManager, pin, authenticationHandler);
              }
            
              @Override
              public final void readException(Exception exception) {
                authenticationHandler.authenticationError();
              }
            });
      }
    });
  }

  static void startRegistration(AuthenticationManager manager, AuthInitHandler initHandler, String[] scopes) {
    try {
      Object instance;
      try {
        // The generator class is loaded and built by reflection. Failures are unwrapped to their
        // cause and rethrown unchecked through the outer catch.
        instance = ClassResolver.forName("com.mirovel.mobile.sdk.android.library.internal.RandomIdGenerator").getDeclaredConstructor(null)
            .newInstance(null);
      } catch (Throwable e) {
        throw e.getCause();
      }
      String generatedState;
      try {
        // Requests a 24-unit random value to use as the OAuth state.
        Object[] arguments = {24};
        generatedState = (String) ClassResolver.forName("com.mirovel.mobile.sdk.android.library.internal.RandomIdGenerator")
            .getMethod("generate", int.class).invoke(instance, arguments);
      } catch (Throwable e) {
        throw e.getCause();
      }
      // Saved before the URI is built so that handleAuthenticationResult can compare it with the
      // returned value.
      manager.state = generatedState;
      String scope;
      if (manager.configModel.shouldGetIdToken()) {
        // One extra scope string is appended when an ID token is wanted. For example scopes {a, b}
        // become a three-element array whose last element is the decoded scope, and the result is
        // joined with spaces.
        String[] extendedScopes = Arrays.copyOf(scopes, scopes.length + 1);
        extendedScopes[extendedScopes.length - 1] = decodeString((byte) 53, (short) 132, (byte) ENCODED_BYTES[13]);
        scope = TokenResponse.joinWithSpaces(extendedScopes);
      } else {
        scope = TokenResponse.joinWithSpaces(scopes);
      }
      // The built authorization URI goes to initHandler, which must open it. The result comes back
      // later through handleAuthenticationResult.
      initHandler.initAuthentication(new AuthorizationUriBuilder().setBaseUrl(manager.configModel.getBaseUrl()).setDefaultResponseType()
          .setClientId(manager.credentialsStore.getCredentials().getClientId()).setRedirectUri(manager.getRedirectUri()).setScope(scope)
          .setState(manager.state).buildUri());
    } catch (Throwable thrown) {
      // Rethrows any throwable from the steps above without wrapping it, even checked ones,
      // through sneakyThrow.
      throw sneakyThrow(thrown);
    }
  }

  static void removeUnregisteredProfiles(AuthenticationManager manager, List registeredProfiles) {
    Set profiles = manager.userProfileStore.getProfiles();
    Set unregisteredProfiles = new HashSet<>(profiles.size());
    for (UserProfile profile : (Set<UserProfile>) profiles) {
      // Matching uses the profile id string, since the server list holds ids rather than profile
      // objects.
      if (!registeredProfiles.contains(profile.getProfileId())) {
        unregisteredProfiles.add(profile);
      }
    }
    // Removal happens in a second loop, so the store is never changed while its set is being
    // iterated.
    for (UserProfile profile : (Set<UserProfile>) unregisteredProfiles) {
      manager.removeProfile(profile);
    }
  }

  static void storeOldPinAndAskNewPin(AuthenticationManager manager, char[] pin) {
    // The copy is kept for the later change step (changePinWithOldPin). The original array is handed to
    // storeToken, whose result is ignored.
    char[] pinCopy = Arrays.copyOf(pin, pin.length);
    // Re-stores the refresh token from the validated request under the old PIN before the new PIN
    // is asked for, so the stored token matches the current server token.
    manager.pinTokenStore.storeToken(manager.currentProfileHolder.getProfile(), manager.tokenHolder.getRefreshToken(), pin, new StorageCallback() {
        final AuthenticationManager authenticationManager = manager;
      @Override
      public final void storageSuccess() {
      }
    
      @Override
      public final void storageError() {
      }
    });
    DialogRegistry.getInstance().getCreatePinDialog().createPin(manager.currentProfileHolder.getProfile(), new MirovelPinProvidedHandler() {
        final char[] oldPin = pinCopy;
        final AuthenticationManager authenticationManager = manager;
      @Override
      public final void onPinProvided(char[] pin) {
        // A new PIN rejected by pinValidator ends the flow here, and the old-PIN copy is left
        // uncleared.
        if (authenticationManager.pinValidator.isValidPin(pin)) {
          AuthenticationManager.changePinWithOldPin(authenticationManager, oldPin, pin);
        }
      }
    });
  }

  static void validatePin(AuthenticationManager manager, char[] pin, MirovelAuthenticationHandler handler) {
    // Success stores the token under the PIN. A server invalid grant counts as a wrong PIN, and an
    // invalid profile deletes the profile.
    AuthenticationRequestCallback callback = new AuthenticationRequestCallback(handler) {
        final AuthenticationManager authenticationManager = manager;
      @Override
      final public void requestSuccess() {
        AuthenticationManager.onPinValidated(authenticationManager, pin, authenticationHandler);
      }
    
      @Override
      final public void requestErrorInvalidGrant() {
        AuthenticationManager.handleInvalidPin(authenticationManager, authenticationHandler);
      }
    
      @Override
      final public void requestErrorInvalidProfile() {
        authenticationManager.removeProfile(authenticationManager.currentProfileHolder.getProfile());
        authenticationHandler.authenticationErrorInvalidProfile();
      }
    };
    // The grant type comes from a table entry and that value ORed with 0x43. No token type hint is
    // sent.
    byte base = (byte) ENCODED_BYTES[96];
    manager.sendUserTokenRequest(callback, decodeString(base, (short) (base | 0x43), (byte) ENCODED_BYTES[79]), null);
  }

  static void validatePinForEnrollment(AuthenticationManager manager, char[] pin, MirovelFingerprintEnrollmentHandler handler) {
    EnrollmentRequestCallback callback = new EnrollmentRequestCallback(handler) {
        final AuthenticationManager authenticationManager = manager;
      @Override
      final public void requestSuccess() {
        AuthenticationManager.storePinProtectedTokenForEnrollment(authenticationManager, pin, enrollmentHandler);
      }
    
      @Override
      final public void requestErrorInvalidGrant() {
        AuthenticationManager.handleInvalidEnrollmentPin(authenticationManager, enrollmentHandler);
      }
    };
    // The arguments here are computed from offset and table entry 126, unlike the PIN and
    // fingerprint requests, which use entry 96.
    byte base = (byte) (offset | 0x22);
    short index = (short) (ENCODED_BYTES[126] - 1);
    manager.sendUserTokenRequest(callback, decodeString(base, index, (byte) (index - 4)), null);
  }

  static void readPinProtectedToken(AuthenticationManager manager, char[] pin, ResultCallback readCallback) {
    // Decrypts the refresh token stored under this PIN for the current profile.
    manager.pinTokenStore.readToken(manager.currentProfileHolder.getProfile(), pin, new ResponseCallback() {
        final ResultCallback readTokenHandler = readCallback;
        final AuthenticationManager authenticationManager = manager;
      @Override
      public final void readSuccess(String refreshToken) {
        // The decrypted token goes into tokenHolder before readCallback runs, because the
        // following token request sends whatever the holder has.
        authenticationManager.tokenHolder.useRefreshToken(refreshToken);
        readTokenHandler.readSuccess();
      }
    
      @Override
      public final void readException(Exception exception) {
        readTokenHandler.readException(exception);
      }
    });
  }

  static void changePinWithOldPin(AuthenticationManager manager, char[] oldPin, char[] newPin) {
    ResultCallback callback = new ResultCallback() {
        final AuthenticationManager authenticationManager = manager;
      @Override
      public final void readSuccess() {
         // The old PIN decrypted the token above. The new PIN now re-encrypts the refresh token
         // and reports to the saved handler.
         AuthenticationManager.storePinProtectedToken(authenticationManager, newPin, authenticationManager.authenticationHandler);
    
        CryptoUtils.clearChars(oldPin);
      }
    
      @Override
      public final void readException(Exception exception) {
        // Both PIN arrays are wiped on failure before the exception goes to the saved handler.
        CryptoUtils.clearChars(oldPin);
        CryptoUtils.clearChars(newPin);
        authenticationManager.authenticationHandler.authenticationException(exception);
      }
    };
    // The old PIN is checked again by decrypting the token stored for it, which also loads the
    // refresh token for the new store.
    readPinProtectedToken(manager, oldPin, callback);
  }

  static void registerClient(AuthenticationManager manager, String[] scopes, MirovelAuthenticationHandler handler, AuthInitHandler initHandler, boolean canRegisterUser) {
    manager.clientRegistrar.registerClient(new RegistrationCallback() {
        final MirovelAuthenticationHandler authenticationHandler = handler;
    
        final AuthInitHandler initAuthenticationHandler = initHandler;
    
        final AuthenticationManager authenticationManager = manager;
      @Override
      public final void registrationSuccess() {
        // After registration the whole flow restarts with the same arguments, now taking the
        // validation path since credentials exist.
        AuthenticationManager.continueAuthentication(authenticationManager, scopes, authenticationHandler, initAuthenticationHandler,
            canRegisterUser);
      }
    
      @Override
      public final void registrationErrorInvalidApplication() {
        authenticationHandler.authenticationErrorInvalidApplication();
      }
    
      @Override
      public final void registrationError() {
        authenticationHandler.authenticationError();
      }
    
      @Override
      public final void registrationErrorBadRequest() {
        // A bad-request registration response gets its own handler call, apart from other
        // registration failures.
        authenticationHandler.authenticationErrorClientRegistrationFailed();
      }
    });
  }

  static void requestTokenWithFingerprint(AuthenticationManager manager, MirovelAuthenticationHandler handler) {
    AuthenticationRequestCallback callback = new AuthenticationRequestCallback(handler) {
        final AuthenticationManager authenticationManager = manager;
      @Override
      final public void requestSuccess() {
         AuthenticationManager.storeFingerprintProtectedToken(authenticationManager, authenticationHandler);
      }
    
      @Override
      final public void requestErrorInvalidGrant() {
        // An invalid grant means the fingerprint-stored token is rejected. All fingerprint keys
        // are removed and the PIN is asked for instead.
        AuthenticationManager.resetFingerprintAndAskPin(authenticationManager);
      }
    
      @Override
      final public void requestErrorInvalidProfile() {
        authenticationManager.removeProfile(authenticationManager.currentProfileHolder.getProfile());
        authenticationHandler.authenticationErrorInvalidProfile();
      }
    };
    byte base = (byte) ENCODED_BYTES[96];
    // Same grant type as validatePin, plus the decoded fingerprint hint that disableFingerprint
    // also sends.
    manager.sendUserTokenRequest(callback, decodeString(base, (short) (base | 0x43), (byte) ENCODED_BYTES[79]), decodeString((byte) 44, (short) 111, (byte) ENCODED_BYTES[38]));
  }

  static void validateCurrentPinForChange(AuthenticationManager manager, char[] pin, MirovelAuthenticationHandler handler) {
    AuthenticationRequestCallback callback = new AuthenticationRequestCallback(handler) {
        final AuthenticationManager authenticationManager = manager;
      @Override
      final public void requestSuccess() {
        // Success moves to the new-PIN step and passes on the same PIN array.
        AuthenticationManager.storeOldPinAndAskNewPin(authenticationManager, pin);
      }
    
      @Override
      final public void requestErrorInvalidGrant() {
        AuthenticationManager.handleInvalidPin(authenticationManager, authenticationHandler);
      }
    
      @Override
      final public void requestErrorInvalidProfile() {
        authenticationManager.removeProfile(authenticationManager.currentProfileHolder.getProfile());
        authenticationHandler.authenticationErrorInvalidProfile();
      }
    };
    byte base = (byte) ENCODED_BYTES[96];
    manager.sendUserTokenRequest(callback, decodeString(base, (short) (base | 0x43), (byte) ENCODED_BYTES[79]), null);
  }

  static void storePinProtectedTokenForEnrollment(AuthenticationManager manager, char[] pin, MirovelFingerprintEnrollmentHandler handler) {
    // Two stages: the refresh token is stored under the PIN, and only after that succeeds is the
    // fingerprint copy stored.
    manager.pinTokenStore.storeToken(manager.currentProfileHolder.getProfile(), manager.tokenHolder.getRefreshToken(), pin, new StorageCallback() {
        final MirovelFingerprintEnrollmentHandler enrollmentHandler = handler;
        final AuthenticationManager authenticationManager = manager;
      @Override
      public final void storageSuccess() {
        authenticationManager.tokenHolder.onRefreshTokenStored();
        // The fingerprint copy uses getFingerprintRefreshToken, a separate token from the one just
        // stored under the PIN.
        authenticationManager.fingerprintAuthenticator.storeToken(authenticationManager.currentProfileHolder.getProfile(), authenticationManager.tokenHolder.getFingerprintRefreshToken(), new StorageCallback() {
          @Override
          public final void storageSuccess() {
            authenticationManager.tokenHolder.onFingerprintTokenStored();
            // Both retry counters are reset only after both stores succeed. A failure at either
            // stage reports enrollmentFailure and resets nothing.
            AuthenticationManager.getPinAttemptCounter(authenticationManager).reset();
            AuthenticationManager.getFingerprintAttemptCounter(authenticationManager).reset();
            enrollmentHandler.enrollmentSuccess();
          }
        
          @Override
          public final void storageError() {
            enrollmentHandler.enrollmentFailure();
          }
        });
      }
    
      @Override
      public final void storageError() {
        enrollmentHandler.enrollmentFailure();
      }
    });
  }

  static void continueAuthentication(AuthenticationManager manager, String[] scopes, MirovelAuthenticationHandler handler, AuthInitHandler initHandler, boolean canRegisterUser) {
    // Re-enters authenticateInternal, which saves the handlers and scopes again and then validates
    // the client.
    manager.authenticateInternal(scopes, handler, initHandler, canRegisterUser);
  }

  static void handleInvalidPin(AuthenticationManager manager, MirovelAuthenticationHandler handler) {
    RetryCounter attempts = manager.storageConfig.getPinAttempts(manager.currentProfileHolder.getProfile());
    // Each server rejection of a PIN counts once against the per-profile limit.
    attempts.increment();
    if (attempts.isLimitReached()) {
      // The fallback flag is cleared before the profile is removed, so a later authentication may
      // offer the fingerprint again.
      manager.fallbackTriggered = false;
      manager.removeProfile(manager.currentProfileHolder.getProfile());
      handler.authenticationErrorTooManyPinFailures();
    } else {
      // Below the limit the handler receives the number of attempts remaining, read after this
      // failure was counted.
      handler.authenticationErrorInvalidGrant(attempts.getRemainingAttempts());
    }
  }

  static void storePinProtectedToken(AuthenticationManager manager, char[] pin, MirovelAuthenticationHandler handler) {
    manager.pinTokenStore.storeToken(manager.currentProfileHolder.getProfile(), manager.tokenHolder.getRefreshToken(), pin, new StorageCallback() {
        final MirovelAuthenticationHandler authenticationHandler = handler;
        final AuthenticationManager authenticationManager = manager;
      @Override
      public final void storageSuccess() {
        // The holder is told the token is stored and the PIN counter is reset before success is
        // reported with the current profile.
        authenticationManager.tokenHolder.onRefreshTokenStored();
        AuthenticationManager.getPinAttemptCounter(authenticationManager).reset();
        authenticationHandler.authenticationSuccess(authenticationManager.currentProfileHolder.getProfile());
      }
    
      @Override
      public final void storageError() {
        authenticationHandler.authenticationError();
      }
    });
  }

  static void storeFingerprintProtectedToken(AuthenticationManager manager, MirovelAuthenticationHandler handler) {
    // The popup is closed first, because the sensor read has already succeeded when this runs.
    DialogRegistry.getInstance().getFingerprintDialog().closeFingerprintPopup();
    // Stores the refresh token returned by the fingerprint token request, so the next fingerprint
    // read yields the newest token.
    manager.fingerprintAuthenticator.storeToken(manager.currentProfileHolder.getProfile(), manager.tokenHolder.getRefreshToken(), new StorageCallback() {
        final MirovelAuthenticationHandler authenticationHandler = handler;
        final AuthenticationManager authenticationManager = manager;
      @Override
      public final void storageSuccess() {
        authenticationManager.tokenHolder.onRefreshTokenStored();
        AuthenticationManager.getFingerprintAttemptCounter(authenticationManager).reset();
        authenticationHandler.authenticationSuccess(authenticationManager.currentProfileHolder.getProfile());
      }
    
      @Override
      public final void storageError() {
        authenticationHandler.authenticationError();
      }
    });
  }

  static void onPinValidated(AuthenticationManager manager, char[] pin, MirovelAuthenticationHandler handler) {
    // A validated PIN ends any fallback state, so the next authentication of a registered profile
    // can try the fingerprint again.
    manager.fallbackTriggered = false;
    storePinProtectedToken(manager, pin, handler);
  }

  static MirovelFingerprintDialog currentFingerprintDialog() {
    return DialogRegistry.getInstance().getFingerprintDialog();
  }

  static void reregisterProfile(AuthenticationManager manager) {
    // The profile is removed before registering again, so the flow restarts with no stale tokens
    // for it.
    manager.removeProfile(manager.currentProfileHolder.getProfile());
    String[] scopes = manager.scopes;
    MirovelAuthenticationHandler handler = manager.authenticationHandler;
    AuthInitHandler initHandler = manager.initAuthenticationHandler;
    // canRegisterUser is forced true so that the restarted flow may open a new browser
    // registration.
    registerClient(manager, scopes, handler, initHandler, true);
  }

  static void handleFingerprintFailure(AuthenticationManager manager) {
    RetryCounter attempts = manager.storageConfig.getFingerprintAttempts(manager.currentProfileHolder.getProfile());
    attempts.increment();
    // At the limit the fingerprint is disabled and the PIN asked for. Below it, the popup is shown
    // again and a new sensor read starts.
    if (attempts.isLimitReached()) {
      DialogRegistry.getInstance().getFingerprintDialog().closeFingerprintPopup();
      manager.disableFingerprint();
      MirovelAuthenticationHandler handler = manager.authenticationHandler;
      askCurrentPin(manager, handler);
    } else {
      manager.showFingerprintAuthentication(manager.authenticationHandler);
    }
  }

  static void askCurrentPin(AuthenticationManager manager, MirovelAuthenticationHandler handler) {
    DialogRegistry.getInstance().getCurrentPinDialog().getCurrentPin(manager.currentProfileHolder.getProfile(), new MirovelPinProvidedHandler() {
        final MirovelAuthenticationHandler authenticationHandler = handler;
        final AuthenticationManager authenticationManager = manager;
      @Override
      public final void onPinProvided(char[] pin) {
        // The PIN first decrypts the stored token. Only the server request in validatePin counts
        // wrong PINs.
        AuthenticationManager.readPinProtectedToken(authenticationManager, pin,
            new ResultCallback() {
              @Override
              public final void readSuccess() {
            
                AuthenticationManager.validatePin(authenticationManager, pin, authenticationHandler);
              }
            
              @Override
              public final void readException(Exception exception) {
            
                // A failed read also ends any fallback state before the generic error is reported.
                authenticationManager.fallbackTriggered = false;
                authenticationHandler.authenticationError();
              }
            });
      }
    });
  }

  static RetryCounter getPinAttemptCounter(AuthenticationManager manager) {
    return manager.storageConfig.getPinAttempts(manager.currentProfileHolder.getProfile());
  }

  public final class FingerprintFallbackHandler implements MirovelAuthenticatorFallbackHandler {

    @Override
    public final void triggerFallback() {
      // Acts only while a flow is running and the current profile has a fingerprint key. Otherwise
      // the call does nothing.
      if (authenticationHandler != null && isFingerprintEnrolled(AuthenticationManager.this)) {
        stopFingerprintListening();
        currentFingerprintDialog().closeFingerprintPopup();
        // Set before the PIN prompt so that any later authenticateRegisteredProfile in this
        // session skips the fingerprint until a PIN is validated.
        fallbackTriggered = true;
        askCurrentPin(AuthenticationManager.this, authenticationHandler);
      }
    }

    private FingerprintFallbackHandler() {
    }
  }

  private static String decodeString(byte base, short index, int length) {
    // The first character is base + 58. For example a base of 44 gives 102 as the first value.
    int value = base + 58;
    byte[] encoded = ENCODED_BYTES;
    // Reading starts at 139 - index. For example index 111 starts at position 28.
    int position = 139 - index;
    int count = 0;
    // The result always has length + 3 characters. The first comes from the base and each later
    // one uses one more table entry.
    byte[] decoded = new byte[length + 3];

    while (true) {
      decoded[count] = (byte) value;
      ++count;
      if (count == decoded.length) {
        // String(bytes, 0) puts each unsigned byte into the low 8 bits of a character. intern
        // returns the shared instance, so equal decoded strings are identical objects.
        return new String(decoded, 0).intern();
      }

      // Each step adds the next table entry minus 3 to the running value, which is then cut to a
      // byte on the next store.
      value = value + encoded[position] - 3;
      ++position;
    }
  }

  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased at run time, so any throwable, even a checked one, is thrown without
    // being declared or wrapped. The declared return type lets callers write throw
    // sneakyThrow(...).
    throw (T) thrown;
  }
}
