package com.mirovel.mobile.sdk.android.library.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.Gson;
import com.nimbusds.jose.JOSEObject;
import com.nimbusds.jose.Payload;
import com.mirovel.mobile.sdk.android.library.MirovelClient;
import com.mirovel.mobile.sdk.android.library.exception.MirovelClientNotValidatedException;
import com.mirovel.mobile.sdk.android.library.handlers.MirovelAuthenticationHandler;
import com.mirovel.mobile.sdk.android.library.handlers.MirovelAuthorizationHandler;
import com.mirovel.mobile.sdk.android.library.handlers.MirovelChangePinHandler;
import com.mirovel.mobile.sdk.android.library.handlers.MirovelClientAuthenticationHandler;
import com.mirovel.mobile.sdk.android.library.handlers.MirovelDeregisterUserProfileHandler;
import com.mirovel.mobile.sdk.android.library.handlers.MirovelDisconnectHandler;
import com.mirovel.mobile.sdk.android.library.handlers.MirovelFingerprintEnrollmentHandler;
import com.mirovel.mobile.sdk.android.library.handlers.MirovelLogoutHandler;
import com.mirovel.mobile.sdk.android.library.handlers.MirovelMobileAuthEnrollmentHandler;
import com.mirovel.mobile.sdk.android.library.handlers.MirovelMobileAuthenticationEnrollmentHandler;
import com.mirovel.mobile.sdk.android.library.handlers.MirovelURLHandler;
import com.mirovel.mobile.sdk.android.library.model.MirovelClientConfigModel;
import com.mirovel.mobile.sdk.android.library.model.entity.OpenIdUser;
import com.mirovel.mobile.sdk.android.library.model.entity.UserProfile;
import com.mirovel.mobile.sdk.android.library.utils.dialogs.ConfirmationDialogSelector;
import com.mirovel.mobile.sdk.android.library.utils.dialogs.ConfirmationWithFingerprint;
import com.mirovel.mobile.sdk.android.library.utils.dialogs.ConfirmationWithPin;
import com.mirovel.mobile.sdk.android.library.utils.dialogs.MirovelCreatePinDialog;
import com.mirovel.mobile.sdk.android.library.utils.dialogs.MirovelCurrentPinDialog;
import com.mirovel.mobile.sdk.android.library.utils.dialogs.MirovelFingerprintDialog;
import com.mirovel.mobile.sdk.android.library.utils.dialogs.MirovelPinValidationDialog;

import java.security.Security;
import java.util.TreeSet;

import org.spongycastle.jce.provider.BouncyCastleProvider;

import retrofit.client.OkClient;

/**
 * Public client facade. It keeps the context and the managers it is given and passes each call on
 * to them. Most methods add only null or "already done" checks.
 */
public final class MirovelClientImpl {
    /**
     * Character table read by decodeString. Entries are also used directly as seeds and offsets,
     * so changing, inserting or removing any byte changes every string decoded after that
     * position.
     */
    static final byte[] ENCODED_STRINGS = {98, 93, -122, -127, 16, -9, 3, 4, -9, -6, 21, -4, -15, 13, 1, -1, -9, -6, 11, 8, -11, -7,
            -40, 9, -8, 11, -7, 4, 7, 69, -53, -30, 14, -13, 34, -34, 3, 9, -3, -3, 7, 69, -73, -5, -5, -1, 19, -13, 11,
            -2, -14, 83, -68, -1, -15, 15, 2, -17, 15, 1, 68, -13, 13, -85, 2, 14, 69, -73, -10, 30, -30, 14, -13, 32,
            -19, -2, -2, -10, -1, 15, -13, 13, 1, 68, -77, 8, -15, 12, -7, 11, 68, -73, -5, -5, -1, 15, 4, -3, -40, 9,
            -8, 11, -7, 4, 7, 69, -53, -30, 14, -13, 34, -34, 3, 9, -3, -3, 7, 69, -73, -5, -5, -1, 19, -13, 11, -2,
            -14, 83, -68, -1, -15, 15, 2, -17, 15, 1, 68, -13, 13, -85, 2, 14, 69, -82, 13, 4, -20, 1, 12, 3, -9, -6,
            11, 6, 2, -19, 15, 16, -30, 14, -13, 82, -77, 8, -15, 12, -7, 11, 68, -73, -5, -5, -1, 15, 4, -3, -20, -1,
            -10, 83, -68, -1, -17, 13, 6, -2, 69, -73, -10, 83, -78, -1, -5, 84, -83, -2, 5, 0, 1, -3, -2, 15, 1, 54,
            -40, 9, -8, 11, -7, 4, 7, 69, -53, -30, 14, -13, 34, -34, 3, 9, -3, -3, 7, 69, -73, -5, -5, -1, 19, -13, 11,
            -2, -14, 83, -68, -1, -15, 15, 2, -17, 15, 1, 68, -13, 13, -85, 2, 14, 69, -69, -9, -4, 3, 3, 0, 23, -30,
            14, -13, 44, -41, -3, 37, -34, 13, -7, -3, 7, 36, -52, 1, 12, 3, -9, -6, 11, 6, 2, -19, 11, -6, 1, 78, -77,
            8, -15, 12, -7, 11, 68, -73, -5, -5, -1, 15, 4, -3, -30, 14, -13, 34, -34, 3, 9, -3, -3, 7, 69, -80, 15,
            -17, 17, -12, 77, -67, 2, -13, 71, -77, 84, -66, -3, 69, -78, -7, 9, 0, -13, 10, -14, 3, 6, 5, 54, -59, -5,
            -6, 15, -9, -6, 70, -51, -2, -17, 11, -6, 1, 64, -40, 13, 4, -18, -40, 9, -8, 11, -7, 4, 7, 69, -53, -30,
            14, -13, 34, -34, 3, 9, -3, -3, 7, 69, -73, -5, -5, -1, 19, -13, 11, -2, -14, 83, -68, -1, -15, 15, 2, -17,
            15, 1, 68, -13, 13, -85, 2, 14, 69, -65, -20, 1, 12, 3, -9, -6, 11, 6, 2, -19, 15, 16, -30, 14, -13, 82,
            -77, 8, -15, 12, -7, 11, 68, -73, -5, -5, -1, 15, 4, -3};
    /**
     * This is mutable and masked into offsets in checkGooglePlayServices and
     * enrollMobileAuthLegacy. Changing it changes which table entries those calls read.
     */
    private static int stringSeed = 252;
    private static final String TAG = MirovelClient.class.getSimpleName();
    final Context context;
    private final MirovelClientConfigModel configModel;
    private final AuthenticationManager authenticationManager;
    private final PushAuthenticator pushAuthenticator;
    private final MobileAuthenticationEnroller mobileAuthenticationEnroller;
    private final HttpClientsProvider httpClients;
    private final PinValidator pinValidator;
    private final SignedObjectVerifier signedObjectVerifier;
    MirovelURLHandler urlHandler;

    @Tagged
    public MirovelClientImpl(final Context context,
                             final MirovelClientConfigModel configModel,
                             final AuthenticationManager authenticationManager,
                             final PushAuthenticator pushAuthenticator,
                             final MobileAuthenticationEnroller mobileAuthenticationEnroller,
                             final HttpClientsProvider httpClients,
                             final PinValidator pinValidator,
                             final SignedObjectVerifier signedObjectVerifier) {

        this.context = context;
        this.configModel = configModel;
        this.authenticationManager = authenticationManager;
        this.pushAuthenticator = pushAuthenticator;
        this.mobileAuthenticationEnroller = mobileAuthenticationEnroller;
        this.httpClients = httpClients;
        this.pinValidator = pinValidator;
        this.signedObjectVerifier = signedObjectVerifier;
    }

    static {
        // Registers the BouncyCastleProvider only when no provider is found under the decoded
        // name, so loading this class does not install a second copy.
        if (Security.getProvider(decodeString((short) ENCODED_STRINGS[197], (byte) ENCODED_STRINGS[153], (byte) ENCODED_STRINGS[197])) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /**
     * The dialog setters are static because DialogRegistry is one shared instance. A dialog set
     * here applies to every client instance.
     */
    public static void setCreatePinDialog(final MirovelCreatePinDialog dialog) {
        DialogRegistry.getInstance().setCreatePinDialog(dialog);
    }

    public static void setCurrentPinDialog(final MirovelCurrentPinDialog dialog) {
        DialogRegistry.getInstance().setCurrentPinDialog(dialog);
    }

    /**
     * This setter is not static because it also returns the fallback handler held by this
     * instance's authentication manager.
     */
    public final AuthenticationManager.FingerprintFallbackHandler setFingerprintDialog(final MirovelFingerprintDialog dialog) {
        DialogRegistry.getInstance().setFingerprintDialog(dialog);
        return authenticationManager.getFallbackHandler();
    }

    public static void setConfirmationDialogSelector(final ConfirmationDialogSelector dialog) {
        DialogRegistry.getInstance().setConfirmationDialogSelector(dialog);
    }

    public static void setConfirmationWithPin(final ConfirmationWithPin dialog) {
        DialogRegistry.getInstance().setConfirmationWithPin(dialog);
    }

    public static void setConfirmationWithFingerprint(final ConfirmationWithFingerprint dialog) {
        DialogRegistry.getInstance().setConfirmationWithFingerprint(dialog);
    }

    /**
     * Set the handler that opens authentication URLs. Without a handler the URL is opened through
     * an activity intent.
     *
     * @param urlHandler The handler that opens authentication URLs.
     */
    public final void setUrlHandler(final MirovelURLHandler urlHandler) {
        this.urlHandler = urlHandler;
    }

    /**
     * Get the client configuration that defines client behavior.
     *
     * @return The configuration model.
     */
    public final MirovelClientConfigModel getConfigModel() {
        return configModel;
    }

    /**
     * Get an Android context.
     *
     * @return An Android context.
     */
    public final Context getContext() {
        return context;
    }

    /**
     * Get the default HTTP client, which uses the configured certificate pinning and timeouts.
     *
     * @return The default HTTP client.
     */
    public final OkClient getDefaultHttpClient() {
        return httpClients.getDefaultClient();
    }

    /**
     * Get the HTTP client that is configured with the client token interceptor.
     *
     * @return The HTTP client configured with the client token interceptor.
     */
    public final OkClient getAuthHttpClient() {
        return httpClients.getAuthClient();
    }

    /**
     * Get the HTTP client that is configured with the user token interceptor.
     *
     * @return The HTTP client configured with the user token interceptor.
     */
    public final OkClient getResourceHttpClient() {
        return httpClients.getResourceClient();
    }

    /**
     * Authorise the only registered user for the given scope. If the user is already
     * authenticated, success is reported right away.
     *
     * @param scopes               The scope that the tokens will be retrieved for.
     * @param authorizationHandler The method that will be called if authorisation succeeded or
     *                             failed.
     */
    @Deprecated
    public final void authorizeUser(final String[] scopes, final MirovelAuthorizationHandler authorizationHandler) {
        final UserProfile userProfile = authenticationManager.getUniqueRegisteredProfile();
        // With no single registered profile, the error goes to the handler and nothing is thrown.
        if (userProfile == null) {
            final byte seed = ENCODED_STRINGS[197];
            authorizationHandler.authorizationException(new Exception(decodeString((short) 348, seed, (byte) (seed | 0x4b))));
            return;
        }

        // An authenticated user gets success right away, without a new authorisation round trip.
        if (authenticationManager.isAuthenticated(userProfile)) {
            authorizationHandler.authorizationSuccess();
            return;
        }

        authenticationManager.authorizeWithScopes(userProfile, scopes, new AuthorizationHandlerAdapter(authorizationHandler), new AuthInitHandler() {
            @Override
            public void initAuthentication(final Uri authUri) {
                // urlHandler is read when the callback runs, not when authorisation starts, so a
                // handler set in between is still used.
                if (urlHandler == null) {
                    final byte seed = (byte) -ENCODED_STRINGS[146];
                    final Intent intent = new Intent(decodeString((short) 323, seed, (byte) (seed + 4)), authUri);
                    // NEW_TASK is needed because the stored context may not be an Activity, and
                    // Android refuses to start an activity from a non-Activity context without it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    urlHandler.onOpenURL(authUri);
                }
            }
        });
    }

    /**
     * Authenticate the given user. If the user is already authenticated, success is reported right
     * away.
     *
     * @param userProfile           The user profile of the user who should be set as authenticated.
     * @param authenticationHandler The method that will be called if authentication succeeded or
     *                              failed.
     */
    public final void authenticateUser(final UserProfile userProfile, final MirovelAuthenticationHandler authenticationHandler) {
        if (authenticationManager.isAuthenticated(userProfile)) {
            // there is authenticated user  - just tell success
            authenticationHandler.authenticationSuccess(userProfile);
        } else {
            // just authenticateProfile this user
            authenticationManager.authenticateProfile(userProfile, authenticationHandler);
        }
    }

    /**
     * Authenticate the user for the given scope.
     *
     * @param scopes                The scope that the authentication will be done for.
     * @param authenticationHandler The method that will be called if authentication succeeded or
     *                              failed.
     */
    public final void authenticate(final String[] scopes, final MirovelAuthenticationHandler authenticationHandler) {
        // authenticate user.
        authenticationManager.authenticateWithScopes(scopes, authenticationHandler, new AuthInitHandler() {
            @Override
            public void initAuthentication(final Uri authUri) {
                // This is the same URL opening as in authorizeUser. Keep the three copies in step.
                if (urlHandler == null) {
                    final byte seed = (byte) -ENCODED_STRINGS[146];
                    final Intent intent = new Intent(decodeString((short) 323, seed, (byte) (seed + 4)), authUri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    urlHandler.onOpenURL(authUri);
                }
            }
        });
    }

    /**
     * Authenticate the client with given scope.
     *
     * @param scopes                      The scope that the token will be retrieved for.
     * @param clientAuthenticationHandler The method that will be called if authentication succeeded or
     *                                    failed.
     */
    public final void authenticateClient(final String[] scopes, final MirovelClientAuthenticationHandler clientAuthenticationHandler) {
        // The first argument is a fixed decoded string, not taken from the caller.
        authenticationManager.requestClientToken(decodeString((short) ENCODED_STRINGS[14], (byte) (ENCODED_STRINGS[255] - 1), ENCODED_STRINGS[4]), scopes, clientAuthenticationHandler);
    }

    /**
     * Check if the only user profile is registered (MirovelClient.isRegistered).
     *
     * @return true if the user is registered, otherwise, false.
     * @throws RuntimeException If there is no registered user.
     */
    @Deprecated
    public final boolean isRegistered() {
        final UserProfile uniqueRegisteredProfile = authenticationManager.getUniqueRegisteredProfile();
        // Unlike authorizeUser, this reports a missing profile by throwing rather than through a
        // handler.
        if (uniqueRegisteredProfile == null) {
            final byte seed = ENCODED_STRINGS[197];
            throw new RuntimeException(decodeString((short) -ENCODED_STRINGS[351], seed, (byte) (seed | 0x4b)));
        }
        return authenticationManager.isRegistered(uniqueRegisteredProfile);
    }

    /**
     * Check if the selected user is registered (MirovelClient.isUserRegistered).
     *
     * @param userProfile The user profile of the user whose registration state should be checked.
     * @return true if the user is registered, otherwise, false.
     */
    public final boolean isUserRegistered(final UserProfile userProfile) {
        // A null profile is rejected with IllegalArgumentException before it reaches the manager.
        if (userProfile == null) {
            final byte seed = ENCODED_STRINGS[19];
            throw new IllegalArgumentException(decodeString((short) 293, seed, (byte) (seed | 0x15)));
        }
        return authenticationManager.isRegistered(userProfile);

    }

    /**
     * Authorise the only registered user for the given scope, even if the user is already
     * authenticated.
     *
     * @param scopes               The scope that the tokens will be retrieved for.
     * @param authorizationHandler The method that will be called if authorisation succeeded or
     *                             failed.
     */
    @Deprecated
    public final void authorizeUserForced(final String[] scopes, final MirovelAuthorizationHandler authorizationHandler) {
        final UserProfile userProfile = authenticationManager.getUniqueRegisteredProfile();
        if (userProfile == null) {
            // The message offset is derived from table entry 1 plus one. This is the same failure
            // case as authorizeUser, but the arguments are read from the table.
            authorizationHandler.authorizationException(new Exception(decodeString((short) (ENCODED_STRINGS[1] + 1), ENCODED_STRINGS[197], ENCODED_STRINGS[313])));
        } else {
            authenticationManager.authorizeWithScopes(userProfile, scopes, new AuthorizationHandlerAdapter(authorizationHandler), new AuthInitHandler() {
                @Override
                public void initAuthentication(final Uri authUri) {
                    if (urlHandler == null) {
                        final byte seed = (byte) -ENCODED_STRINGS[146];
                        final Intent intent = new Intent(decodeString((short) 323, seed, (byte) (seed + 4)), authUri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } else {
                        urlHandler.onOpenURL(authUri);
                    }
                }
            });
        }
    }

    /**
     * Authenticate the given user, even if the user is already authenticated.
     *
     * @param userProfile           The user profile of the user who should be set as authenticated.
     * @param authenticationHandler The method that will be called if authentication succeeded or
     *                              failed.
     */
    public final void forceAuthenticateUser(final UserProfile userProfile, final MirovelAuthenticationHandler authenticationHandler) {
        // Authenticate this profile.
        authenticationManager.authenticateProfile(userProfile, authenticationHandler);
    }

    /**
     * Get the set of user profiles. The set contains information about a user, such as the user ID.
     *
     * @return The set that contains information about a user.
     */
    public final TreeSet<UserProfile> getUserProfiles() {
        return authenticationManager.getRegisteredProfiles();
    }

    /**
     * Get the current user's profile.
     *
     * @return The user's profile, or null.
     */
    @Nullable
    public final UserProfile getAuthenticatedUserProfile() {
        return authenticationManager.getCurrentProfile();
    }

    /**
     * Deregister the selected user.
     */
    public final void deregisterUser(final UserProfile userProfile, final MirovelDeregisterUserProfileHandler handler) {
        authenticationManager.deregisterUserProfile(userProfile, handler);
    }

    /**
     * Get the access token of the current user (MirovelClient.getAccessToken). If there is no
     * current user, the method returns null.
     *
     * @return The user's access token or null if there is no current user.
     */
    @Nullable
    public final String getAccessToken() {
        return authenticationManager.getAccessToken();
    }

    /**
     * Pass the given redirect URI on to the authentication result handling.
     */
    public final void handleUri(final Uri uri) {
        // A redirect judged invalid is dropped silently, and no handler is told.
        if (!authenticationManager.isInvalidRedirect(uri)) {
            authenticationManager.handleAuthenticationResult(uri);
        }
    }

    /**
     * Log out the currently authenticated user.
     *
     * @param logoutHandler The Handler used to execute on logout result
     */
    public final void logoutUser(final MirovelLogoutHandler logoutHandler) {
        authenticationManager.logout(logoutHandler);
    }

    /**
     * Disconnect the only registered user. Reports an error if there is no such user.
     *
     * @param mirovelDisconnectHandler The Handler used to execute on disconnect result
     */
    @Deprecated
    public final void disconnectUser(final MirovelDisconnectHandler mirovelDisconnectHandler) {
        final UserProfile userProfile = authenticationManager.getUniqueRegisteredProfile();
        if (userProfile == null) {
            // A missing profile is reported with no details, and disconnect is not attempted.
            mirovelDisconnectHandler.disconnectError();
        } else {
            authenticationManager.deregisterUserProfile(userProfile, new DisconnectHandlerAdapter(mirovelDisconnectHandler));
        }
    }

    /**
     * Launch the change PIN process.
     *
     * @param changePinHandler The Handler used to execute on change PIN result
     */
    public final void changePin(final MirovelChangePinHandler changePinHandler) {
        authenticationManager.changePin(new ChangePinHandlerAdapter(changePinHandler));
    }

    /**
     * Check if the PIN is correct.
     *
     * @param pin    to check.
     * @param dialog The PIN validation dialog.
     * @return true if PIN is correct, otherwise false.
     * @throws MirovelClientNotValidatedException If the client has not been validated.
     */
    public final boolean validatePin(final char[] pin, final MirovelPinValidationDialog dialog) throws MirovelClientNotValidatedException {
        return pinValidator.validatePin(pin, dialog);
    }

    /**
     * Check if Google Play services are available on the device. If the error is recoverable by
     * the user, an error dialog is shown.
     *
     * @param activity The Android activity that shows the error dialog.
     * @return true if Google Play services are available, otherwise, false.
     */
    public static boolean checkGooglePlayServices(final Context activity) {
        final int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (errorCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(errorCode)) {
                // The cast needs the argument to be an Activity whenever the error is
                // user-recoverable; otherwise it throws ClassCastException. 9000 is the request
                // code the dialog result returns with.
                GooglePlayServicesUtil.getErrorDialog(errorCode, (Activity) activity,
                        9000).show();
            } else {
                Log.i(TAG, decodeString((short) (stringSeed & 0x3af), ENCODED_STRINGS[28], (byte) 27));
            }
            // This returns false both after showing the dialog and after only logging, so callers
            // cannot tell the two apart.
            return false;
        }
        return true;
    }

    /**
     * Enroll user for mobile authentication.
     *
     * @param pushRegistrationId The push registration id the enrollment registers.
     * @param enrollmentHandler The method that will be called if enrollment succeeded or failed.
     */
    public final void enrollMobileAuth(final String pushRegistrationId, final MirovelMobileAuthenticationEnrollmentHandler enrollmentHandler) {
        mobileAuthenticationEnroller.enroll(pushRegistrationId, enrollmentHandler);

    }

    /**
     * Enroll the only registered user for mobile authentication. Reports an exception if there is
     * no such user.
     *
     * @param enrollmentHandler The method that will be called if enrollment succeeded or failed.
     */
    @Deprecated
    public final void enrollMobileAuthLegacy(final String pushRegistrationId, final MirovelMobileAuthEnrollmentHandler enrollmentHandler) {
        final UserProfile uniqueProfile = authenticationManager.getUniqueRegisteredProfile();
        // The unique profile is only checked for existence; the enrollment itself receives just
        // the push registration id.
        if (uniqueProfile == null) {
            final byte seed = ENCODED_STRINGS[197];
            enrollmentHandler.enrollmentException(new Exception(decodeString((short) (stringSeed & 0x3ca), seed, (byte) (seed | 0x5c))));
            return;
        }

        mobileAuthenticationEnroller.enroll(pushRegistrationId, new MobileAuthEnrollmentHandlerAdapter(enrollmentHandler));
    }

    /**
     * Handle a push notification that carries an authentication request.
     *
     * @param data The push notification's data.
     */
    public final void handlePushNotification(final Bundle data) {
        pushAuthenticator.authenticate(data);
    }

    /**
     * Get the OpenId user's info.
     *
     * @return The info about the user, or null if there is no token or payload.
     */
    public final OpenIdUser getOpenIdUser() {
        OpenIdUser user = null;

        // The result is null when there is no stored object or it has no payload. Otherwise the
        // payload text is parsed as JSON into OpenIdUser.
        final JOSEObject data = signedObjectVerifier.loadObject();
        if (data != null) {
            final Payload payload = data.getPayload();
            if (payload != null) {
                final Gson gson = new Gson();
                user = gson.fromJson(payload.toString(), OpenIdUser.class);
            }
        }
        return user;
    }

    /**
     * Check if fingerprint authentication is available on the user's mobile device.
     *
     * @return true if fingerprint authentication is available, otherwise, false.
     */
    public final boolean isFingerprintSupported() {
        return authenticationManager.isFingerprintAvailable(context);
    }

    /**
     * Check if fingerprint authentication is enabled.
     *
     * @return true if fingerprint authentication is enabled, otherwise, false.
     */
    public final boolean isFingerprintEnabled() {
        return authenticationManager.hasFingerprintKey();
    }

    public final void enrollFingerprint(final MirovelFingerprintEnrollmentHandler handler) {
        // When fingerprint is unavailable, the handler gets a failure and enrollment is never
        // started.
        if (authenticationManager.isFingerprintAvailable(context)) {
            authenticationManager.registerFingerprint(handler);
        } else {
            handler.enrollmentFailure();
        }
    }

    public final void disableFingerprint() {
        authenticationManager.disableFingerprint();
    }

    // Decodes a string from the encoded table.
    static String decodeString(short offset, int base, byte length) {
        int size = length + 2;
        byte[] data = ENCODED_STRINGS;
        int current = base + 77;
        int index = offset + 4;
        byte[] buffer = new byte[size];
        int last = size - 1;
        int i = 0;
        while (true) {
            buffer[i] = (byte) current;
            if (i == last) {
                // The hibyte-0 String constructor turns each byte into a char in range 0 to 255.
                // intern lets repeated decodes share one instance.
                return new String(buffer, 0).intern();
            }
            i++;
            current -= data[index];
            index++;
        }
    }
}
