/*
 * Creates one process-wide SDK client and passes each public call to an injected
 * MirovelClientImpl. setupInstance takes a supplied config model or builds one by reflection from
 * a class named after the app's package. The constructor then runs a fixed sequence: device
 * passphrase, encryptor, runtime settings, dialog registry, secure channel, injection, a stored
 * counter and an environment check. Messages and class-name parts are built at runtime from a byte
 * table by decodeString. Exceptions from reflective steps are unwrapped to their cause and passed
 * on unchecked through rethrow.
 */
package com.mirovel.mobile.sdk.android.library;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.mirovel.mobile.sdk.android.library.exception.MirovelClientNotValidatedException;
import com.mirovel.mobile.sdk.android.library.exception.MirovelConfigNotFoundException;
import com.mirovel.mobile.sdk.android.library.handlers.MirovelAuthenticationHandler;
import com.mirovel.mobile.sdk.android.library.handlers.MirovelAuthenticatorFallbackHandler;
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
import com.mirovel.mobile.sdk.android.library.internal.SecureChannelSession;
import com.mirovel.mobile.sdk.android.library.internal.ContextModule;
import com.mirovel.mobile.sdk.android.library.internal.DialogRegistry;
import com.mirovel.mobile.sdk.android.library.internal.SdkComponent;
import com.mirovel.mobile.sdk.android.library.internal.MirovelClientImpl;
import com.mirovel.mobile.sdk.android.library.internal.Tagged;
import com.mirovel.mobile.sdk.android.library.internal.ClassResolver;
import com.mirovel.mobile.sdk.android.library.internal.EncryptedPreferencesFactory;
import com.mirovel.mobile.sdk.android.library.internal.StoredCounter;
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

import java.util.Set;

import retrofit.client.OkClient;

public class MirovelClient {

    /**
     * Only assigned by the two setupInstance methods, and only after the constructor has returned.
     */
    private static MirovelClient instance;
    /**
     * Source table for decodeString; every runtime message and class-name part below is read from
     * it by index.
     */
    private static final byte[] encodedBytes = {0xA, 0x8, 0x77, -0x1F, -0x20, 0x8, -0x3, -0x3, -0x6, 0x4, 0x25, -0x2D, 0x0, 0x7, -0x4, 0x1, 0x19, -0x23, 0xA, -0x2, -0x8, 0x4B, -0x44, -0xA, 0xA, -0x13, -0x1, 0x52, -0x58, 0x15, -0x13, 0x52, -0x4F, -0x2, -0x6, 0x53, -0x47, -0xA, -0x7, 0x6, 0x9, -0x20, 0x8, -0x3, -0x3, -0x6, 0x4, 0x25, -0x2D, 0x0, 0x7, -0x4, 0x1, 0x19, -0x23, 0xA, -0x2, -0x8, -0x20, 0x8, -0x3, -0x3, -0x6, 0x4, 0x25, -0x2D, 0x0, 0x7, -0x4, 0x1, 0x19, -0x23, 0xA, -0x2, -0x8, 0x4B, -0x45, -0xC, 0x9, -0xF, 0x4, 0x46, -0x4E, 0x53, -0x4A, -0x5, -0x4, 0x3, 0x6, -0x9, 0x7, -0xA, -0x7, 0x53, -0x30, -0x20, 0x8, -0x3, -0x3, -0x6, 0x4, 0x25, -0x2A, 0x2, 0x3, -0xA, -0x7, 0x30, -0x2D, 0x0, 0x7, -0x4, 0x1, 0x19, -0x23, 0xA, -0x2, -0x8, 0x4B, -0x4A, -0x6, -0x7, 0xE, -0xE, 0xB, 0x4, -0x3, -0x3, -0x1F, -0xE, 0x4D, -0x4F, -0x2, -0x6, 0x53, -0x44, -0x10, 0xC, 0x3, -0x14, 0xE, 0x44, -0x54, 0xD, 0x1, -0x13, 0x2, 0xC, 0x44, -0x54, -0x2, 0x12, -0x14, 0xE, 0x44, -0x54, -0x2, 0x1, 0x8, -0x6, 0x6, 0x45, -0x1C, -0x9, -0x4, 0x6, 0x0, 0x43, -0x55, 0x4, 0x4E, -0x42, -0x10, -0x1, 0x3, -0xE, 0x58, -0x54, 0xD, 0x1, -0x13, 0x2, 0x8, -0xC, -0x6, 0x58, -0x47, -0x4, -0x10, -0x1D, -0x34, 0x14, -0x3, -0xC, -0x5, 0xA, -0x7, 0x0};
    /**
     * Read only in masked form (& 0xE9, & 0xEC) to derive decodeString arguments.
     */
    private static int decodeKey = 0x37;

    /**
     * Filled by the SdkComponent inject call in the constructor; every delegating method below
     * relies on it being set.
     */
    @Tagged
    MirovelClientImpl clientImpl;

    /**
     * Replaces any earlier instance. If config lookup or the constructor throws, nothing is
     * assigned and the previous instance stays in place.
     */
    public static MirovelClient setupInstance(final Context context) {
      return instance = new MirovelClient(context, loadConfigModel(context));
    }

    /**
     * Skips the reflective config lookup, so MirovelConfigNotFoundException cannot arise on this
     * path.
     */
    public static MirovelClient setupInstance(final Context context, final MirovelClientConfigModel clientConfigModel) {
      return instance = new MirovelClient(context, clientConfigModel);
    }

    /**
     * Returns null until a setupInstance call has completed; after several calls it returns the
     * most recent client.
     */
    public static MirovelClient getInstance() {
      return instance;
    }

    /**
     * The loaded class needs a no-argument constructor that newInstance can reach; a class that is
     * not a MirovelClientConfigModel fails at the cast with a ClassCastException, which none of
     * the catches below handle.
     */
    private static MirovelClientConfigModel loadConfigModel(final Context context) {
        try {
            // The prefix is the app's package name plus a decoded segment, so the config class is
            // looked up relative to the host app.
            final String packagePrefix = context.getPackageName().concat(decodeString((byte)(decodeKey & 0xE9), (byte) encodedBytes[0x51], 0xB9));
            final byte keyPart = encodedBytes[0xC];
            // The second key byte is the first one with bits 0x35 forced on, which bounds the
            // decoded length through 71 - keyPart2.
            final byte keyPart2 = (byte)(keyPart | 0x35);
            // Class.forName resolves the full name and newInstance runs its no-argument
            // constructor.
            return (MirovelClientConfigModel) Class.forName(packagePrefix.concat(decodeString(keyPart, keyPart2, (short) (keyPart2 & 0xEE)))).newInstance();
        }
        catch (ClassNotFoundException e) {
            // Each reflective failure is rethrown as MirovelConfigNotFoundException with the
            // original as cause.
            throw new MirovelConfigNotFoundException(decodeString((byte) encodedBytes[0xC], (byte)(encodedBytes[0xC] | 0x21), (short) encodedBytes[0x1A]), e);
        }
        catch (InstantiationException e) {
            // InstantiationException and IllegalAccessException get the same decoded message,
            // because both calls pass identical arguments.
            throw new MirovelConfigNotFoundException(decodeString((byte) encodedBytes[0xC], (byte) encodedBytes[0xC], (short) (encodedBytes[0xC] | 0x35)), e);
        }
        catch (IllegalAccessException e) {
            throw new MirovelConfigNotFoundException(decodeString((byte) encodedBytes[0xC], (byte) encodedBytes[0xC], (short) (encodedBytes[0xC] | 0x35)), e);
        }
    }

    private MirovelClient(final Context context, final MirovelClientConfigModel clientConfigModel) throws SecurityException {
      try {
        // Threshold for the stored counter: a count of 2 is below it and triggers reset, while a
        // count of 3 is kept.
        final int appLimit = 3;
        // Internal classes are looked up by name at runtime
        Object passphrase;
        try {
          passphrase = ClassResolver.forName("com.mirovel.mobile.sdk.android.library.internal.DevicePassphrase")
              .getDeclaredConstructor(MirovelClientConfigModel.class, Context.class).newInstance(clientConfigModel, context);
        } catch (Throwable e) {
          // When newInstance wraps the constructor's own exception in an
          // InvocationTargetException, getCause yields that exception; the outer catch then passes
          // it on unchecked.
          throw e.getCause();
        }
        // The passphrase is installed before the bootstrap call, the dependency injection and the
        // StoredCounter are created.
        EncryptedPreferencesFactory.initEncryptor(passphrase);
        try {
          // Invoked with a null receiver, so setup is called as a static method with the context.
          ClassResolver.forName("com.mirovel.mobile.sdk.android.library.internal.RuntimeSettings")
              .getMethod("setup", Context.class).invoke(null, context);
        } catch (Throwable e) {
          throw e.getCause();
        }
        DialogRegistry.initialize();
        SecureChannelSession.setup();
        // The component is built around a ContextModule holding both the context and the config
        // model; inject assigns clientImpl.
        SdkComponent.builder().contextModule(new ContextModule(context, clientConfigModel)).build().inject(this);
        final StoredCounter counter = new StoredCounter(context);
        // reset is called only while the stored count is under appLimit.
        if (counter.getCount() < appLimit) {
          counter.reset();
        }
        try {
          // verify is called statically and last, after the counter step, so injection has already
          // happened whether or not it passes.
          ClassResolver.forName("com.mirovel.mobile.sdk.android.library.internal.EnvironmentCheck").getMethod("verify")
              .invoke(null);
          // On success the constructor ends here, skipping the alert path.
          return;
        } catch (Throwable e) {
          try {
            // Rethrowing the cause inside its own try lets the catch below pick out a
            // SecurityException; any other cause escapes to the outer catch.
            throw e.getCause();
          } catch (SecurityException securityException) {
            // The alert is built on the context passed to setup; its title, message and button
            // text are all decoded from the table.
            final AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setTitle(decodeString((byte) encodedBytes[0x0], (byte) (encodedBytes[0x0] | 0x34), 0xB9));
            dialog.setMessage(decodeString((byte) encodedBytes[0x89], (byte) (decodeKey & 0xEC), 0x7B));
            dialog.setPositiveButton(decodeString((byte) encodedBytes[0xC], (byte) encodedBytes[0xA1], 0xB8), new DialogInterface.OnClickListener() {
              @Override
              public final void onClick(final DialogInterface dialog, final int id) {
                // The button only dismisses the dialog; it does not retry or change the outcome.
                dialog.dismiss();
              }
            });
            // The dialog is shown before the throw, so the user sees it even though the
            // constructor then fails and setupInstance assigns nothing.
            dialog.show();
            // The new SecurityException keeps the original one as its cause.
            throw new SecurityException(decodeString((byte) encodedBytes[0x28], (byte) (encodedBytes[0x28] | 0x22), 0x9D), securityException);
          }
        }
      } catch (Throwable thrown) {
        // rethrow always throws, so the throw keyword here never runs; it only satisfies the
        // compiler that the block ends abruptly.
        throw rethrow(thrown);
      }
    }

    /**
     * The create-PIN, current-PIN and confirmation dialog setters are static on MirovelClientImpl,
     * so they apply to every client. The fingerprint dialog and URL handler setters go to this
     * instance's clientImpl.
     */
    public void setCreatePinDialog(final MirovelCreatePinDialog dialog) {
        MirovelClientImpl.setCreatePinDialog(dialog);
    }

    public void setCurrentPinDialog(final MirovelCurrentPinDialog dialog) {
        MirovelClientImpl.setCurrentPinDialog(dialog);
    }

    public MirovelAuthenticatorFallbackHandler setFingerprintDialog(final MirovelFingerprintDialog dialog) {
        // Unlike the static setters, this one returns the fallback handler that clientImpl gives
        // back.
        return clientImpl.setFingerprintDialog(dialog);
    }

    public void setConfirmationDialogSelector(final ConfirmationDialogSelector dialog) {
        MirovelClientImpl.setConfirmationDialogSelector(dialog);
    }

    public void setConfirmationWithPinDialog(final ConfirmationWithPin dialog) {
        MirovelClientImpl.setConfirmationWithPin(dialog);
    }

    public void setConfirmationWithFingerprintDialog(final ConfirmationWithFingerprint dialog) {
        MirovelClientImpl.setConfirmationWithFingerprint(dialog);
    }

    public void setMirovelURLHandler(final MirovelURLHandler handler) {
        clientImpl.setUrlHandler(handler);
    }

    public MirovelClientConfigModel getConfigModel() {
        return clientImpl.getConfigModel();
    }

    public Context getContext() {
        return clientImpl.getContext();
    }

    public OkClient getRetrofitClient() {
        return clientImpl.getDefaultHttpClient();
    }

    public OkClient getResourceRetrofitClient() {
        return clientImpl.getResourceHttpClient();
    }

    /**
     * The anonymous resource client comes from clientImpl's auth HTTP client, not from the
     * resource client returned above.
     */
    public OkClient getAnonymousResourceRetrofitClient() {
        return clientImpl.getAuthHttpClient();
    }

    @Deprecated
    public boolean isRegistered() {
        // Takes no profile, unlike isUserRegistered below.
        return clientImpl.isRegistered();
    }

    public boolean isUserRegistered(final UserProfile userProfile) {
        return clientImpl.isUserRegistered(userProfile);
    }

    @Deprecated
    public void authorize(final String[] scopes, final MirovelAuthorizationHandler mirovelAuthorizationHandler) {
        // Delegates to authorizeUser; reauthorize below uses the forced variant.
        clientImpl.authorizeUser(scopes, mirovelAuthorizationHandler);
    }

    public void authenticateUser(final UserProfile userProfile, final MirovelAuthenticationHandler mirovelAuthenticationHandler) {
        clientImpl.authenticateUser(userProfile, mirovelAuthenticationHandler);
    }

    public void registerUser(final String[] scopes, final MirovelAuthenticationHandler mirovelAuthenticationHandler) {
        // Registration goes through clientImpl.authenticate with scopes, not through
        // authenticateUser, which takes an existing profile.
        clientImpl.authenticate(scopes, mirovelAuthenticationHandler);
    }

    public Set<UserProfile> getUserProfiles() {
        return clientImpl.getUserProfiles();
    }

    @Nullable
    public UserProfile getAuthenticatedUserProfile() {
        // May be null, as the annotation states.
        return clientImpl.getAuthenticatedUserProfile();
    }

    public void deregisterUser(final UserProfile userProfile, final MirovelDeregisterUserProfileHandler deregisterUserProfileHandler) {
        clientImpl.deregisterUser(userProfile, deregisterUserProfileHandler);
    }

    @Deprecated
    public void reauthorize(final String[] scopes, final MirovelAuthorizationHandler mirovelAuthorizationHandler) {
        // Forced counterpart of authorize, via authorizeUserForced.
        clientImpl.authorizeUserForced(scopes, mirovelAuthorizationHandler);
    }

    public void reauthenticateUser(final UserProfile profile, final MirovelAuthenticationHandler mirovelAuthenticationHandler) {
        // Forced counterpart of authenticateUser, via forceAuthenticateUser.
        clientImpl.forceAuthenticateUser(profile, mirovelAuthenticationHandler);
    }

    public void authenticateClient(final String[] scopes, final MirovelClientAuthenticationHandler mirovelClientAuthenticationHandler) {
        clientImpl.authenticateClient(scopes, mirovelClientAuthenticationHandler);
    }

    public void handleAuthorizationCallback(final Uri uri) {
        // Passes the callback URI to clientImpl.handleUri.
        clientImpl.handleUri(uri);
    }

    public void logout(final MirovelLogoutHandler mirovelLogoutHandler) {
        clientImpl.logoutUser(mirovelLogoutHandler);
    }

    @Deprecated
    public void disconnect(final MirovelDisconnectHandler mirovelDisconnectHandler) {
        clientImpl.disconnectUser(mirovelDisconnectHandler);
    }

    public void changePin(final MirovelChangePinHandler mirovelChangePinHandler) {
        clientImpl.changePin(mirovelChangePinHandler);
    }

    public boolean isPinValid(final char[] pin, final MirovelPinValidationDialog handler) throws MirovelClientNotValidatedException {
        // Can throw MirovelClientNotValidatedException from validatePin, as the signature
        // declares.
        return clientImpl.validatePin(pin, handler);
    }

    public boolean isPushNotificationEnabled(final Context context) {
        // A static check on the given context; the result does not use this instance's clientImpl.
        return MirovelClientImpl.checkGooglePlayServices(context);
    }

    @Deprecated
    public void enrollForMobileAuthentication(final String mirovelPushRegistrationId, final String[] scopes,
            final MirovelMobileAuthEnrollmentHandler mirovelMobileAuthEnrollmentHandler) {
        // Delegates to the legacy enrollment call with the registration id and handler only.
        clientImpl.enrollMobileAuthLegacy(mirovelPushRegistrationId, mirovelMobileAuthEnrollmentHandler);
    }

    public void enrollUserForMobileAuthentication(final String mirovelPushRegistrationId,
            final MirovelMobileAuthenticationEnrollmentHandler mirovelMobileAuthenticationEnrollmentHandler) {
        // Current enrollment path, via enrollMobileAuth.
        clientImpl.enrollMobileAuth(mirovelPushRegistrationId, mirovelMobileAuthenticationEnrollmentHandler);
    }

    public void handlePushNotification(final Bundle data) {
        clientImpl.handlePushNotification(data);
    }

    public OpenIdUser getUser() {
        return clientImpl.getOpenIdUser();
    }

    public boolean isFingerprintAuthenticationAvailable() {
        // Availability comes from isFingerprintSupported, while enrollment below comes from
        // isFingerprintEnabled.
        return clientImpl.isFingerprintSupported();
    }

    public boolean isEnrolledForFingerprintAuthentication() {
        return clientImpl.isFingerprintEnabled();
    }

    public void enrollForFingerprintAuthentication(final MirovelFingerprintEnrollmentHandler mirovelFingerprintEnrollmentHandler) {
        clientImpl.enrollFingerprint(mirovelFingerprintEnrollmentHandler);
    }

    public void disableFingerprintAuthentication() {
        clientImpl.disableFingerprint();
    }

    @Nullable
    public String getAccessToken() {
        // May return null, as the annotation states.
        return clientImpl.getAccessToken();
    }

    // Decodes a string from the encoded byte table
    private static String decodeString(final byte keyPart, final byte keyPart2, final int length) {
        // keyPart2 must be below 71 for a positive length, and the table must hold entries up to
        // index length + size + 3.
        final byte[] key = encodedBytes;
        // Example: keyPart2 = 66 gives size 5, so entries length+5 through length+8 are read.
        final int size = 71 - keyPart2;
        int index = length + 4;
        // The first output byte is 79 - keyPart; each later byte is derived from the one before
        // it.
        int xorKey = 79 - keyPart;
        final byte[] decodedBytes = new byte[size];
        final int last = size - 1;
        int i = 0;
        while (true) {
            // The (byte) cast keeps the low 8 bits, so values outside the byte range wrap modulo
            // 256.
            decodedBytes[i] = (byte) xorKey;
            index++;
            if (i == last) {
                // The hibyte constructor with 0 turns each byte b into the char b & 0xFF, and
                // intern returns the pooled instance for equal text.
                return new String(decodedBytes, 0).intern();
            }
            i++;
            // Each byte equals the previous byte minus encodedBytes[length + 4 + i] minus 1, with
            // index advanced before the read.
            xorKey = xorKey - key[index] - 1;
        }
    }

    // Rethrows a checked throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original throwable, checked or not, is thrown
        // unchanged; at the call site T is inferred as RuntimeException, so no throws clause is
        // needed.
        throw (T) thrown;
    }
}
