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
   * Table read by decodeString. Several entries are also used directly as numeric arguments, so
   * changing any byte changes both decoded strings and call arguments.
   */
  static final byte[] ENCODED_BYTES = new byte[] { 106, -77, -100, -99, 15, -8, 4, 4, -8, 12, -2, -2, 16, 3, 0, 6, -10, 4, 15, -10, 17, -8, -6, 24, -2, -1, -3, 12, 6, 8, -4, 1, 16, -16, 20, 5, -6, 8, 9, 8, 11, -18, 14, 0, -2, -2, 22, -10, 15, 7, -13, 17, 4, 8, 11, -18, 14, 0, -2, -2, 23, -13, 15, 4, -8, 6, -5, 5, 8, 8, 5, -15, 3, 5, 17, 3, 23, 2, -9, 10, 6, -6, 20, -22, 22, -8, 9, 2, -12, 7, 15, -8, 4, 0, -1, -49, 56, 2, -6, 5, 5, 8, -2, -56, 56, 15, 1, -48, 56, -11, 23, 2, -9, -51, 11, 48, 14, -14, 16, 9, -18, 24, 8, -6, -8, -40, 47, 6, 8, -4, 1, 16, 1, 5, -6, 8, 9, -8, 3, 4, -16, 22, -12 };
  /**
   * Mixed into decodeString arguments: offset << 1 is 50, offset | 32 is 57 and offset | 0x22 is
   * 59. Changing it shifts every string built from those values.
   */
  static int offset = 25;

  final MirovelClientConfigModel configModel;
  private final ClientAuthenticationManager userStorage;
  final UserRepository clientIdProvider;
  final TokenStore pinManager;
  final ConfigStore fingerprintManager;
  final ConfigRepository tokenStore;
  private final FingerprintFallbackHandler fallbackHandler;
  final StorageConfig pinAttemptsRepository;
  final DeviceStore profileRepository;
  boolean fallbackTriggered;

  final PinValidator clientConfigStore;
  final ClientRegistrar taskExecutor;
  final ResourceHolder userProfileStore;
  MirovelAuthenticationHandler authenticationHandler;
  AuthInitHandler initAuthenticationHandler;
  String state;
  String[] scopes;

  /**
   * All collaborators are injected. Only the fallback handler is created here, and
   * fallbackTriggered starts false, so the first authentication may offer fingerprint.
   */
  @InjectConstructor
  public AuthenticationManager(final ConfigRepository tokenStore, final MirovelClientConfigModel configModel,
                               PinValidator clientConfigStore, ClientRegistrar taskExecutor, ClientAuthenticationManager userStorage,
                               TokenStore pinManager, ConfigStore fingerprintManager, UserRepository clientIdProvider, ResourceHolder userProfileStore,
                               StorageConfig pinAttemptsRepository, DeviceStore profileRepository) {
    this.userStorage = userStorage;
    this.pinManager = pinManager;
    this.fingerprintManager = fingerprintManager;
    this.tokenStore = tokenStore;
    this.configModel = configModel;
    this.clientConfigStore = clientConfigStore;
    this.taskExecutor = taskExecutor;
    this.clientIdProvider = clientIdProvider;
    this.userProfileStore = userProfileStore;
    this.pinAttemptsRepository = pinAttemptsRepository;
    this.profileRepository = profileRepository;
    this.fallbackHandler = new FingerprintFallbackHandler();
    this.fallbackTriggered = false;
  }

  /**
   * The API level check comes first so the fingerprint hardware query only runs on Android M or
   * later. The client config must also enable the decodeString value.
   */
  public final boolean isFingerprintAvailable(Context context) {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ConfigStore.isFingerprintAvailable(context) && clientConfigStore.isEnabled(decodeString((byte) 44, (short) 111, (byte) ENCODED_BYTES[38]));
  }

  /**
   * Both a stored access token and this profile being the current one are required. A token held
   * for another profile does not count.
   */
  public final boolean isAuthenticated(@NonNull UserProfile userProfile) {
    return tokenStore.hasAccessToken(userProfile) && userProfileStore.isCurrent(userProfile);
  }

  /**
   * The profile must be known locally and hold either a refresh token or a PIN-protected token.
   */
  public final boolean isRegistered(@NonNull UserProfile userProfile) {
    return profileRepository.contains(userProfile) && (tokenStore.hasRefreshToken(userProfile) || pinManager.hasPinProtectedToken(userProfile));
  }

  public final boolean hasFingerprintKey() {
    return fingerprintManager.isEnrolled(userProfileStore.getProfile());
  }

  /**
   * If no profile is stored but a PIN-protected token exists under a null profile, the default
   * profile is written to both the repository and the returned set. Callers then see exactly one
   * profile.
   */
  public final TreeSet getRegisteredProfiles() {
    TreeSet profiles = profileRepository.getProfiles();
    if (profiles.isEmpty() && pinManager.hasPinProtectedToken((UserProfile) null)) {
      UserProfile defaultProfile = DeviceStore.getDefaultProfile();
      profileRepository.add(defaultProfile);
      profiles.add(defaultProfile);
    }

    return profiles;
  }

  /**
   * Returns null when there is no current profile or when it has no access token.
   */
  @Nullable
  public final UserProfile getCurrentProfile() {
    UserProfile profile = userProfileStore.getProfile();
    return profile != null && tokenStore.hasAccessToken(profile) ? profile : null;
  }

  /**
   * Returns true when the uri is not this app's redirect uri or when no authentication is in progress
   */
  public final boolean isInvalidRedirect(Uri uri) {
    // Precedence is !(uri matches) || no handler. The host is compared with the same decodeString
    // value that getRedirectUri appends, so the two must change together.
    return !(uri != null
        && uri.getScheme().equals(this.configModel.getAppScheme())
        && uri.getHost().equals(decodeString((byte) (AuthenticationManager.offset << 1), (short) 74, (byte) ENCODED_BYTES[38])))
        || authenticationHandler == null;
  }

  /**
   * The old access token is revoked and the profile is switched before starting. canRegisterUser
   * is false, so an unregistered profile gets an invalid-profile error instead of registration.
   */
  public final void authenticateProfile(UserProfile profile, final MirovelAuthenticationHandler handler) {
    clearTokensInternal();
    userProfileStore.setProfile(profile);
    authenticateInternal(null, handler, null, false);
  }

  /**
   * A new profile is created and registration is allowed.
   */
  public final void authenticateWithScopes(final String[] scopeStrings, final MirovelAuthenticationHandler authenticationHandler, InitAuthenticationCallback initAuthHandler) {
    UserProfile defaultProfile = profileRepository.createProfile();
    clearTokensInternal();
    userProfileStore.setProfile(defaultProfile);
    authenticateInternal(scopeStrings, authenticationHandler, initAuthHandler, true);
  }

  /**
   * The DeprecatedHandler receives authentication results. The InitAuthenticationCallback receives
   * the authorization URL built in startRegistration.
   */
  @Deprecated
  public final void authenticateDeprecated(UserProfile userProfile, String[] scopes, DeprecatedHandler initAuthenticationHandler, InitAuthenticationCallback authenticationHandler) {
    clearTokensInternal();
    userProfileStore.setProfile(userProfile);
    authenticateInternal(scopes, initAuthenticationHandler, authenticationHandler, true);
  }

  /**
   * Returns the default profile when none are registered, the only profile when there is one, and
   * null when there are two or more.
   */
  public final UserProfile getUniqueRegisteredProfile() {
    TreeSet profiles = this.getRegisteredProfiles();
    Iterator iterator = profiles.iterator();
    UserProfile profile;
    if (!iterator.hasNext()) {
      profile = DeviceStore.getDefaultProfile();
    } else {
      profile = (UserProfile) iterator.next();
      if (iterator.hasNext()) {
        profile = null;
      }
    }

    return profile;
  }

  public final void requestClientToken(final String redirectUri, final String[] scopes, final MirovelClientAuthenticationHandler initAuthenticationHandler) {
    userStorage.authenticateClient(redirectUri, scopes, initAuthenticationHandler);
  }

  /**
   * Both tokens are cleared locally before revocation, so they are gone even if the request fails.
   * AppSettings is reset on every path.
   */
  public final void cancelFingerprint(final MirovelLogoutHandler mirovelLogoutHandler) {
    String accessToken = tokenStore.getAccessToken();
    tokenStore.setAccessToken((TokenResponse) null);
    tokenStore.setRefreshToken((TokenResponse) null);
    if (accessToken != null && !accessToken.isEmpty()) {
      // Only a non-empty access token is sent for revocation.
      sendRequest(accessToken, new AuthenticationManager$3(this, mirovelLogoutHandler));
    } else {
      AppSettings.getInstance().reset();
      mirovelLogoutHandler.logoutSuccess();
    }
  }

  public final void changePin(final ChangePinHandler changePinHandler) {
    // Stored before any check, so later validation callbacks report to this handler.
    this.authenticationHandler = changePinHandler;
    UserProfile currentProfile = userProfileStore.getProfile();
    if (currentProfile == null) {
      changePinHandler.authenticationErrorInvalidProfile();
    } else if (tokenStore.hasRefreshToken(currentProfile) || pinManager.hasPinProtectedToken(currentProfile)) {
      taskExecutor.validate(new AuthenticationManager$20(this, changePinHandler));
    } else {
      changePinHandler.authenticationErrorNotAuthorized();
    }
  }

  /**
   * Fails at once without a current profile or without any stored token. Otherwise the current PIN
   * is asked for before enrollment.
   */
  public final void registerFingerprint(final MirovelFingerprintEnrollmentHandler fingerprintEnrollmentHandler) {
    UserProfile profile = userProfileStore.getProfile();
    if (profile == null) {
      fingerprintEnrollmentHandler.enrollmentFailure();
    } else if (tokenStore.hasRefreshToken(profile) || pinManager.hasPinProtectedToken(profile)) {
      DialogRegistry.getInstance().getPinDialog().getCurrentPin(userProfileStore.getProfile(), new AuthenticationManager$24(this, fingerprintEnrollmentHandler));
    } else {
      fingerprintEnrollmentHandler.enrollmentFailure();
    }

  }

  /**
   * Acts only when fingerprint is enrolled, and removes only fingerprint state: listener, attempt
   * count and key. Tokens and the profile itself are kept.
   */
  public final void clearCurrentProfile() {
    if (fingerprintManager.isEnrolled(userProfileStore.getProfile())) {
      fingerprintManager.stopListening();
      pinAttemptsRepository.getFingerprintAttempts(userProfileStore.getProfile()).reset();
      fingerprintManager.removeKey(userProfileStore.getProfile());
      UserCredentials credentials = clientIdProvider.getCredentials();
      UserProfile profile = userProfileStore.getProfile();
      if (profile != null) {
        RequestCallback callback = new AuthenticationManager$5(this);
        // Server-side revocation uses the same decodeString value as isFingerprintAvailable. Its
        // outcome is ignored by the callback.
        userStorage.revoke(credentials, decodeString((byte) 44, (short) 111, (byte) ENCODED_BYTES[38]), profile.getProfileId(), callback);
      }
    }

  }

  public final void handleAuthenticationResult(Uri uri) {
    // The first parameter read must equal the state stored by startRegistration. A null stored
    // state always fails.
    String authCode = uri.getQueryParameter(decodeString((byte) (AuthenticationManager.offset | 32), (short) ENCODED_BYTES[14], (byte) ENCODED_BYTES[77]));
    boolean isValidState = state != null && state.equals(authCode);
    String accessToken = null;

    String errorMessage;
    if (!isValidState) {
      authenticationHandler.authenticationErrorInvalidState();
    } else {
      // An error parameter maps to a scope error, a request error or a generic error. No token
      // request follows.
      errorMessage = uri.getQueryParameter(decodeString((byte) 43, (short) 127, (byte) ENCODED_BYTES[77]));
      if (errorMessage != null) {
        if (errorMessage.equals(decodeString((byte) ENCODED_BYTES[126], (short) 86, (byte) ENCODED_BYTES[79]))) {
          authenticationHandler.authenticationErrorInvalidScope();
        } else if (errorMessage.equals(decodeString((byte) ENCODED_BYTES[126], (short) -ENCODED_BYTES[2], (byte) ENCODED_BYTES[9]))) {
          authenticationHandler.authenticationErrorInvalidRequest();
        } else {
          authenticationHandler.authenticationError();
        }
      } else {
        String authenticationCode = uri.getQueryParameter(decodeString((byte) 41, (short) 135, (byte) ENCODED_BYTES[31]));
        // Only a non-empty value from this parameter is exchanged for a token.
        if (authenticationCode != null && !authenticationCode.equals("")) {
          accessToken = authenticationCode;
        } else {
          authenticationHandler.authenticationError();
        }
      }
    }

    if (accessToken != null && !accessToken.equals("")) {
      final TokenRequest config = new TokenRequest(decodeString((byte) 39, (short) 63, (byte) ENCODED_BYTES[4]), getRedirectUri(), accessToken);
      // This needs a current profile, because getProfileId is called on it directly.
      userStorage.requestToken(config, clientIdProvider.getCredentials(), userProfileStore.getProfile().getProfileId(), new AuthenticationManager$2(this, this.authenticationHandler));
    }
  }

  /**
   * Only stops the fingerprint listener; no token is changed.
   */
  public final void clearTokens() {
    fingerprintManager.stopListening();
  }

  public final FingerprintFallbackHandler getFallbackHandler() {
    return fallbackHandler;
  }

  public final void deregisterUserProfile(UserProfile profileToDeregister, final MirovelDeregisterUserProfileHandler deleteUserProfileHandler) {
    // The profile is removed locally before the server call, so it is gone even if deregistration
    // fails.
    removeProfile(profileToDeregister);
    String profileId = profileToDeregister.getProfileId();
    UserCredentials userCredentials = clientIdProvider.getCredentials();
    RequestCallback callback = new AuthenticationManager$6(this, deleteUserProfileHandler);
    userStorage.deregister(userCredentials, profileId, callback);
  }

  @Nullable
  public final String getAccessToken() {
    // Null when there is no current profile, even if the token store still holds a token.
    return userProfileStore.getProfile() == null ? null : tokenStore.getAccessToken();
  }

  /**
   * Handlers and scopes are kept on the instance so reregisterProfile and the fallback paths can
   * reuse them. Without a client registration the client registers first, and success re-enters
   * this method.
   */
  private void authenticateInternal(String[] scopes, final MirovelAuthenticationHandler initAuthenticationHandler, AuthInitHandler authenticationHandler, final boolean canRegisterUser) {
    this.authenticationHandler = initAuthenticationHandler;
    this.initAuthenticationHandler = authenticationHandler;
    this.scopes = scopes;
    if (clientIdProvider.getClientRegistration() == null) {
      taskExecutor.register(new AuthenticationManager$21(this, scopes, initAuthenticationHandler, authenticationHandler, canRegisterUser));
    } else {
      taskExecutor.validate(new AuthenticationManager$19(this, initAuthenticationHandler, canRegisterUser, authenticationHandler, scopes));
    }

  }

  /**
   * The popup is shown before the token read. The read result passes through $12, which stores the
   * refresh token, and then $25.
   */
  private void showFingerprintAuthentication(final MirovelAuthenticationHandler authenticationHandler) {
    MirovelFingerprintDialog fingerprintDialog = DialogRegistry.getInstance().getFingerprintDialog();
    fingerprintDialog.showFingerprintPopup(userProfileStore.getProfile());
    AuthenticationManager$25 readCallback = new AuthenticationManager$25(this, fingerprintDialog, authenticationHandler);
    ResponseCallback responseCallback = new AuthenticationManager$12(this, readCallback);
    fingerprintManager.readToken(userProfileStore.getProfile(), responseCallback);
  }

  private void sendRequest(String path, RequestCallback handler) {
    UserCredentials userCredentials = clientIdProvider.getCredentials();
    UserProfile userProfile = userProfileStore.getProfile();
    // Without a current profile the callback gets requestError and no request is sent.
    if (userProfile == null) {
      handler.requestError();
    } else {
      String profileId = userProfile.getProfileId();
      userStorage.revoke(userCredentials, path, profileId, handler);
    }

  }

  final String getRedirectUri() {
    String appScheme = this.configModel.getAppScheme();
    // Result is app scheme + decodeString value + the same host value that isInvalidRedirect
    // checks.
    return appScheme + AuthenticationManager.decodeString((byte) ENCODED_BYTES[14], (short) ENCODED_BYTES[77], (byte) ENCODED_BYTES[14]) + AuthenticationManager.decodeString((byte) (AuthenticationManager.offset << 1), (short) 74, (byte) ENCODED_BYTES[38]);
  }

  private void sendUserTokenRequest(MirovelClientAuthenticationHandler toHandler, String fromHandler, String subjectToken) {
    UserCredentials credentials = clientIdProvider.getCredentials();
    // Requires a current profile; a null profile throws here.
    String profileId = userProfileStore.getProfile().getProfileId();
    userStorage.requestUserToken(credentials, fromHandler, subjectToken, profileId, toHandler);
  }

  private void clearTokensInternal() {
    // Read before clearing so the old token can still be revoked.
    final String token = tokenStore.getAccessToken();
    tokenStore.setAccessToken((TokenResponse) null);
    if (token != null && !token.isEmpty()) {
      RequestCallback handler = new AuthenticationManager$4(this);
      sendRequest(token, handler);
      // The profile is unset only when a token was present. The revocation outcome is ignored by
      // $4.
      userProfileStore.setProfile((UserProfile) null);
    }
  }

  /**
   * The access token and current profile are cleared only if this profile is current. Attempt
   * counts and the stored profile are always removed.
   */
  public final void removeProfile(UserProfile profile) {
    if (userProfileStore.isCurrent(profile)) {
      tokenStore.setAccessToken((TokenResponse) null);
      userProfileStore.setProfile((UserProfile) null);
    }

    pinAttemptsRepository.clearAttempts(profile);
    profileRepository.remove(profile);
  }

  /**
   * Closes the popup and drops fingerprint state, then asks for the PIN with the handler of the
   * running authentication.
   */
  static void fallBackToPin(AuthenticationManager manager) {
    DialogRegistry.getInstance().getFingerprintDialog().closeFingerprintPopup();
    manager.clearCurrentProfile();
    MirovelAuthenticationHandler handler = manager.authenticationHandler;
    DialogRegistry.getInstance().getPinDialog().getCurrentPin(manager.userProfileStore.getProfile(), new AuthenticationManager$22(manager, handler));
  }

  static void storeAuthenticatedProfile(AuthenticationManager manager) {
    // The profile id comes from the stored access token response, not from the profile that
    // started the flow.
    UserProfile profile = new UserProfile(manager.tokenStore.getAccessTokenResponse().getProfileId());
    manager.profileRepository.add(profile);
    manager.userProfileStore.setProfile(profile);
  }

  static void askForNewPin(AuthenticationManager manager) {
    DialogRegistry.getInstance().getCreatePinDialog().createPin(manager.userProfileStore.getProfile(), new AuthenticationManager$8(manager));
  }

  static AttemptCounter getFingerprintAttemptCounter(AuthenticationManager manager) {
    return manager.pinAttemptsRepository.getFingerprintAttempts(manager.userProfileStore.getProfile());
  }

  /**
   * Fingerprint keys are removed for every stored profile, but the attempt count is reset only for
   * the current one.
   */
  static void resetFingerprintAndAskPin(AuthenticationManager manager) {
    DialogRegistry.getInstance().getFingerprintDialog().closeFingerprintPopup();
    manager.fingerprintManager.stopListening();
    manager.pinAttemptsRepository.getFingerprintAttempts(manager.userProfileStore.getProfile()).reset();
    for (UserProfile profile : (TreeSet<UserProfile>) manager.profileRepository.getProfiles()) {
      manager.fingerprintManager.removeKey(profile);
    }
    MirovelAuthenticationHandler handler = manager.authenticationHandler;
    DialogRegistry.getInstance().getPinDialog().getCurrentPin(manager.userProfileStore.getProfile(), new AuthenticationManager$22(manager, handler));
  }

  static boolean isFingerprintEnrolled(AuthenticationManager manager) {
    return manager.fingerprintManager.isEnrolled(manager.userProfileStore.getProfile());
  }

  static void authenticateRegisteredProfile(AuthenticationManager manager, MirovelAuthenticationHandler handler) {
    boolean useFingerprint;
    // Fingerprint is used only when no fallback was triggered, a key is enrolled and the client
    // reports it available. If enrolled but unavailable, fingerprint state is dropped and the PIN
    // is asked for.
    if (!manager.fallbackTriggered && manager.fingerprintManager.isEnrolled(manager.userProfileStore.getProfile())) {
      if (MirovelClient.getInstance().isFingerprintAuthenticationAvailable()) {
        useFingerprint = true;
      } else {
        manager.clearCurrentProfile();
        useFingerprint = false;
      }
    } else {
      useFingerprint = false;
    }
    if (useFingerprint) {
      manager.showFingerprintAuthentication(handler);
    } else {
      DialogRegistry.getInstance().getPinDialog().getCurrentPin(manager.userProfileStore.getProfile(), new AuthenticationManager$22(manager, handler));
    }
  }

  static void handleInvalidEnrollmentPin(AuthenticationManager manager, MirovelFingerprintEnrollmentHandler handler) {
    AttemptCounter attempts = manager.pinAttemptsRepository.getPinAttempts(manager.userProfileStore.getProfile());
    // The counter is incremented before the limit check. Reaching the limit removes the whole
    // profile.
    attempts.increment();
    if (attempts.isLimitReached()) {
      manager.removeProfile(manager.userProfileStore.getProfile());
      handler.enrollmentErrorTooManyPinFailures();
    } else {
      handler.enrollmentErrorInvalidPin(attempts.getRemainingAttempts());
    }
  }

  static void askCurrentPinForChange(AuthenticationManager manager, ChangePinHandler changePinHandler) {
    DialogRegistry.getInstance().getPinDialog().getCurrentPin(manager.userProfileStore.getProfile(), new AuthenticationManager$23(manager, changePinHandler));
  }

  static void startRegistration(AuthenticationManager manager, AuthInitHandler initHandler, String[] scopes) {
    try {
      Object instance;
      try {
        // Reflection wraps failures, so each catch rethrows the underlying cause instead of the
        // wrapper.
        instance = ClassLoaderHelper.loadClass("com.mirovel.mobile.sdk.android.library.internal.\u05e0").getDeclaredConstructor(null)
            .newInstance(null);
      } catch (Throwable e) {
        throw e.getCause();
      }
      String generatedState;
      try {
        Object[] arguments = {24};
        generatedState = (String) ClassLoaderHelper.loadClass("com.mirovel.mobile.sdk.android.library.internal.\u05e0")
            .getMethod("\u02ca", int.class).invoke(instance, arguments);
      } catch (Throwable e) {
        throw e.getCause();
      }
      // Kept so handleAuthenticationResult can compare it with the state returned on redirect.
      manager.state = generatedState;
      String scope;
      if (manager.configModel.shouldGetIdToken()) {
        // Requires non-null scopes. For example, 2 scopes give an array of 3 whose last slot holds
        // the extra decodeString value.
        String[] extendedScopes = Arrays.copyOf(scopes, scopes.length + 1);
        extendedScopes[extendedScopes.length - 1] = decodeString((byte) 53, (short) 132, (byte) ENCODED_BYTES[13]);
        scope = TokenResponse.joinScopes(extendedScopes);
      } else {
        scope = TokenResponse.joinScopes(scopes);
      }
      initHandler.initAuthentication(new AuthorizationUrlBuilder().baseUrl(manager.configModel.getBaseUrl()).withResponseType()
          .clientId(manager.clientIdProvider.getCredentials().getClientId()).redirectUri(manager.getRedirectUri()).scope(scope)
          .state(manager.state).build());
    } catch (Throwable thrown) {
      // Rethrows checked throwables unchanged without declaring them.
      throw sneakyThrow(thrown);
    }
  }

  /**
   * registeredProfiles holds profile ids, compared by getProfileId. Removal is a second pass so
   * the iterated set is not changed mid-loop.
   */
  static void removeUnregisteredProfiles(AuthenticationManager manager, List registeredProfiles) {
    Set profiles = manager.profileRepository.getProfiles();
    Set unregisteredProfiles = new HashSet<>(profiles.size());
    for (UserProfile profile : (Set<UserProfile>) profiles) {
      if (!registeredProfiles.contains(profile.getProfileId())) {
        unregisteredProfiles.add(profile);
      }
    }
    for (UserProfile profile : (Set<UserProfile>) unregisteredProfiles) {
      manager.removeProfile(profile);
    }
  }

  static void storeOldPinAndAskNewPin(AuthenticationManager manager, char[] pin) {
    // The copy is kept for the later change step ($9). The original array is handed to storeToken,
    // whose result ($7) is ignored.
    char[] pinCopy = Arrays.copyOf(pin, pin.length);
    manager.pinManager.storeToken(manager.userProfileStore.getProfile(), manager.tokenStore.getRefreshToken(), pin, new AuthenticationManager$7(manager));
    DialogRegistry.getInstance().getCreatePinDialog().createPin(manager.userProfileStore.getProfile(), new AuthenticationManager$9(manager, pinCopy));
  }

  static void validatePin(AuthenticationManager manager, char[] pin, MirovelAuthenticationHandler handler) {
    AuthenticationManager$15 callback = new AuthenticationManager$15(manager, handler, pin);
    byte base = (byte) ENCODED_BYTES[96];
    // No second value is sent. requestTokenWithFingerprint uses the same first value plus a second
    // one.
    manager.sendUserTokenRequest(callback, decodeString(base, (short) (base | 0x43), (byte) ENCODED_BYTES[79]), null);
  }

  static void validatePinForEnrollment(AuthenticationManager manager, char[] pin, MirovelFingerprintEnrollmentHandler handler) {
    AuthenticationManager$17 callback = new AuthenticationManager$17(manager, handler, pin);
    // base is 25 | 0x22 = 59. The third argument is always index minus 4.
    byte base = (byte) (offset | 0x22);
    short index = (short) (ENCODED_BYTES[126] - 1);
    manager.sendUserTokenRequest(callback, decodeString(base, index, (byte) (index - 4)), null);
  }

  static void readPinProtectedToken(AuthenticationManager manager, char[] pin, ResultCallback readCallback) {
    manager.pinManager.readToken(manager.userProfileStore.getProfile(), pin, new AuthenticationManager$1(manager, readCallback));
  }

  static void changePinWithOldPin(AuthenticationManager manager, char[] oldPin, char[] newPin) {
    AuthenticationManager$10 callback = new AuthenticationManager$10(manager, newPin, oldPin);
    manager.pinManager.readToken(manager.userProfileStore.getProfile(), oldPin, new AuthenticationManager$1(manager, callback));
  }

  static void registerClient(AuthenticationManager manager, String[] scopes, MirovelAuthenticationHandler handler, AuthInitHandler initHandler, boolean canRegisterUser) {
    manager.taskExecutor.register(new AuthenticationManager$21(manager, scopes, handler, initHandler, canRegisterUser));
  }

  static void requestTokenWithFingerprint(AuthenticationManager manager, MirovelAuthenticationHandler handler) {
    AuthenticationManager$18 callback = new AuthenticationManager$18(manager, handler);
    byte base = (byte) ENCODED_BYTES[96];
    manager.sendUserTokenRequest(callback, decodeString(base, (short) (base | 0x43), (byte) ENCODED_BYTES[79]), decodeString((byte) 44, (short) 111, (byte) ENCODED_BYTES[38]));
  }

  static void validateCurrentPinForChange(AuthenticationManager manager, char[] pin, MirovelAuthenticationHandler handler) {
    AuthenticationManager$16 callback = new AuthenticationManager$16(manager, handler, pin);
    byte base = (byte) ENCODED_BYTES[96];
    manager.sendUserTokenRequest(callback, decodeString(base, (short) (base | 0x43), (byte) ENCODED_BYTES[79]), null);
  }

  static void storePinProtectedTokenForEnrollment(AuthenticationManager manager, char[] pin, MirovelFingerprintEnrollmentHandler handler) {
    manager.pinManager.storeToken(manager.userProfileStore.getProfile(), manager.tokenStore.getRefreshToken(), pin, new AuthenticationManager$14(manager, handler));
  }

  static void continueAuthentication(AuthenticationManager manager, String[] scopes, MirovelAuthenticationHandler handler, AuthInitHandler initHandler, boolean canRegisterUser) {
    manager.authenticateInternal(scopes, handler, initHandler, canRegisterUser);
  }

  static void handleInvalidPin(AuthenticationManager manager, MirovelAuthenticationHandler handler) {
    AttemptCounter attempts = manager.pinAttemptsRepository.getPinAttempts(manager.userProfileStore.getProfile());
    attempts.increment();
    if (attempts.isLimitReached()) {
      // Cleared before removing the profile so a later attempt can offer fingerprint again.
      manager.fallbackTriggered = false;
      manager.removeProfile(manager.userProfileStore.getProfile());
      handler.authenticationErrorTooManyPinFailures();
    } else {
      handler.authenticationErrorInvalidGrant(attempts.getRemainingAttempts());
    }
  }

  static void storePinProtectedToken(AuthenticationManager manager, char[] pin, MirovelAuthenticationHandler handler) {
    manager.pinManager.storeToken(manager.userProfileStore.getProfile(), manager.tokenStore.getRefreshToken(), pin, new AuthenticationManager$11(manager, handler));
  }

  static void storeFingerprintProtectedToken(AuthenticationManager manager, MirovelAuthenticationHandler handler) {
    DialogRegistry.getInstance().getFingerprintDialog().closeFingerprintPopup();
    manager.fingerprintManager.storeToken(manager.userProfileStore.getProfile(), manager.tokenStore.getRefreshToken(), new AuthenticationManager$13(manager, handler));
  }

  static void onPinValidated(AuthenticationManager manager, char[] pin, MirovelAuthenticationHandler handler) {
    // Cleared on a valid PIN so the next authentication may offer fingerprint again.
    manager.fallbackTriggered = false;
    manager.pinManager.storeToken(manager.userProfileStore.getProfile(), manager.tokenStore.getRefreshToken(), pin, new AuthenticationManager$11(manager, handler));
  }

  static MirovelFingerprintDialog currentFingerprintDialog() {
    return DialogRegistry.getInstance().getFingerprintDialog();
  }

  /**
   * Drops the local profile, then re-runs client registration with the saved scopes and handlers,
   * allowing user registration.
   */
  static void reregisterProfile(AuthenticationManager manager) {
    manager.removeProfile(manager.userProfileStore.getProfile());
    String[] scopes = manager.scopes;
    MirovelAuthenticationHandler handler = manager.authenticationHandler;
    AuthInitHandler initHandler = manager.initAuthenticationHandler;
    manager.taskExecutor.register(new AuthenticationManager$21(manager, scopes, handler, initHandler, true));
  }

  static void handleFingerprintFailure(AuthenticationManager manager) {
    AttemptCounter attempts = manager.pinAttemptsRepository.getFingerprintAttempts(manager.userProfileStore.getProfile());
    attempts.increment();
    // At the limit, fingerprint state is dropped and the PIN is asked for. Otherwise the prompt is
    // shown again with the stored handler.
    if (attempts.isLimitReached()) {
      DialogRegistry.getInstance().getFingerprintDialog().closeFingerprintPopup();
      manager.clearCurrentProfile();
      MirovelAuthenticationHandler handler = manager.authenticationHandler;
      DialogRegistry.getInstance().getPinDialog().getCurrentPin(manager.userProfileStore.getProfile(), new AuthenticationManager$22(manager, handler));
    } else {
      manager.showFingerprintAuthentication(manager.authenticationHandler);
    }
  }

  static void askCurrentPin(AuthenticationManager manager, MirovelAuthenticationHandler handler) {
    DialogRegistry.getInstance().getPinDialog().getCurrentPin(manager.userProfileStore.getProfile(), new AuthenticationManager$22(manager, handler));
  }

  static AttemptCounter getPinAttemptCounter(AuthenticationManager manager) {
    return manager.pinAttemptsRepository.getPinAttempts(manager.userProfileStore.getProfile());
  }

  /**
   * Hands control back to PIN entry while fingerprint authentication is running.
   */
  public final class FingerprintFallbackHandler implements MirovelAuthenticatorFallbackHandler {

    @Override
    public final void triggerFallback() {
      // Does nothing unless an authentication is in progress and a fingerprint key is enrolled.
      if (authenticationHandler != null && isFingerprintEnrolled(AuthenticationManager.this)) {
        clearTokens();
        currentFingerprintDialog().closeFingerprintPopup();
        // Set so authenticateRegisteredProfile skips fingerprint until a valid PIN or an error
        // clears it.
        fallbackTriggered = true;
        askCurrentPin(AuthenticationManager.this, authenticationHandler);
      }
    }

    private FingerprintFallbackHandler() {
    }
  }

  /**
   * Builds length + 3 bytes. The first byte is base + 58, and each later byte adds
   * encoded[position] - 3 starting at 139 - index. For example, length 2 gives 5 bytes and reads 4
   * entries. The entries read, 139 - index through 139 - index + length + 1, must lie inside the
   * table.
   */
  private static String decodeString(byte base, short index, int length) {
    int value = base + 58;
    byte[] encoded = ENCODED_BYTES;
    int position = 139 - index;
    int count = 0;
    byte[] decoded = new byte[length + 3];

    while (true) {
      decoded[count] = (byte) value;
      ++count;
      if (count == decoded.length) {
        // The hibyte constructor with 0 maps each byte to a char in 0..255. The result is
        // interned.
        return new String(decoded, 0).intern();
      }

      value = value + encoded[position] - 3;
      ++position;
    }
  }

  /**
   * The unchecked cast is erased, so a checked throwable passes through undeclared. The return
   * type lets callers write throw sneakyThrow(x). It never returns normally.
   */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
