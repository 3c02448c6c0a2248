/*
 * Runs the push authentication flow. authenticate validates the bundle, resolves userProfile and
 * loads both retry counters, then fetches the request; TransactionDataHandler hands it back to
 * handleAuthenticationRequest. From there, control moves between dialogs and callbacks that loop
 * back into handlePinFailure, handleFingerprintFailure, fallbackToPin and handlePinAuthentication
 * until an answer is sent or the limit wipes the tokens. userProfile, pinAttempts and
 * fingerprintAttempts are instance fields set in authenticate, so a later push on the same
 * instance overwrites them. PushMessageCrypto is reached by reflection for the enrolment check,
 * request decryption and answer encryption.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import android.os.Bundle;
import android.util.Log;

import com.mirovel.mobile.sdk.android.library.exception.MirovelPgpException;
import com.mirovel.mobile.sdk.android.library.model.MirovelClientConfigModel;
import com.mirovel.mobile.sdk.android.library.model.entity.UserProfile;
import com.mirovel.mobile.sdk.android.library.utils.dialogs.ConfirmationWithFingerprint;
import com.mirovel.mobile.sdk.android.library.utils.dialogs.ConfirmationWithPin;

/**
 * Drives one authentication request pushed in a Bundle: checks the payload, fetches the request
 * for the profile, confirms it by plain dialog, PIN or fingerprint, and answers it through
 * sendAnswer. The handlers keep a reference to this instance and read userProfile and both
 * retry counters from it.
 */
public class PushAuthenticator {

    /**
     * Read only by decodeString. Several entries also serve as decodeString arguments at the call
     * sites, so editing any value changes the logged text.
     */
    static final byte[] ENCODED_BYTES = {24, 32, 42, 98, -27, -8, -3, 7, 1, 68, -84, 5, 79, -83, 14, -9, 10, 68, -65, -20, 1, 12, 3, -9, -6, 11, 6, 2, -19, 11, -6, 1, 78, -82, 13, -14, 3, 1, 1, -5, 14, 69, -68, -17, 16, 69, -84, 5, 79, -69, -9, 11, -15, -7, 9, -4, 11, -6, 1, 78, -69, -13, 0, 3, -3, -12, 1, -6, 15, -9, -6, -25, 13, -1, -10, 7, 69, -84, 5, 79, -67, -12, 2, -3, 4, 7, -15, 15, 69, -65, -20, 1, 12, 3, -9, -6, 11, 6, 2, -19, 11, -6, 1, 78, -87, 14, -11, 12, 72, -80, 7, -5, 66, 12, -77, 12, -23, 88, -65, -11, 0, -3, -8, 18, 1, 68, -65, -19, 0, 15, -8, -3, -4, 1, 83, -82, 13, 4, -2, -5, 3, 1, 54, -33, -5, 84, -65, 65, -86, 21, -11, 3, 5, 68, -77, -2, 13, -7, -3, 7, 69, -65, -20, 1, 12, 3, -9, -6, 11, 6, 2, -19, 11, -6, 1, 78, -82, 13, -12, -4, 16, -14, -1, 72, 12, -78, -1, -5, 84, -72, 7, -13, 10, -8, 3, -5, 7, 71, -82, 13, -12, -4, 16, -14, -1, 70, -25, 13, -1, -10, 7, 69, -84, 5, 79, -67, -12, 2, -3, 4, 7, -15, 15, 69, -65, -20, 1, 12, 3, -9, -6, 11, 6, 2, -19, 11, -6, 1, 78, -87, 14, -11, 12, 72, -70, -3, -5, 7, 2, -13, 2, -2, 9, -5, -6, 72, 12, -77, 12, -23, 88, -65, -11, 0, -3, -8, 18, 1, 68, -65, -19, 0, 15, -8, -3, -4, 1, 83, -82, 13, 4, -2, -5, 3, 1, 54, -33, 79, -82, 13, -1, -12, 13, -14, 11, 72, -84, 5, 4, 6, -9, 78, -65, -21, 21, -8, -3, 11, -1, -10, 7, 57, 12, -67, 2, -13, 78, -78, -1, -5, 84, -82, 13, -14, 3, 1, 1, 10, 68, -80, 7, -5, 78, -82, 13, -12, -4, 12, -9, 13, 1, 68, -65, -20, 1, 12, 3, -9, -6, 11, 6, 2, -19, 11, -6, 1, 78, -82, 13, -12, -4, 16, -14, -1, 70, -33, 79, -70, -3, -5, 7, 2, -13, 2, -2, 9, -5, -6, 84, -82, 13, -1, -12, 13, -14, 11, 72, -84, 5, 4, 6, -9, 78, -65, -21, 21, -8, -3, 11, -1, -10, 7, 57, 12, -67, 2, -13, 78, -78, -1, -5, 84, -82, 13, -14, 3, 1, 1, 10, 68, -70, -3, -5, 7, 2, -13, 2, -2, 9, -5, -6, 84, -82, 13, -12, -4, 12, -9, 13, 1, 68, -65, -20, 1, 12, 3, -9, -6, 11, 6, 2, -19, 11, -6, 1, 78, -82, 13, -12, -4, 16, -14, -1, 70, -33, -5, 84, -65, 65, -86, 21, -11, 3, 5, 68, -85, 2, 14, -13, 82, -80, -2, 3, 9, -3, -3, 7, 69, -41, 5, 24, 12, -78, -1, -5, 84, -72, 7, -13, 10, -8, 3, -5, 7, 71, -82, 13, -12, -4, 16, -14, -1, 70};
    /**
     * Not final; in this class it only feeds one decodeString argument, through SEED & 0x3cf in
     * handleFingerprintFailure.
     */
    static int SEED = 249;

    /**
     * Typed Object and used only as the receiver of reflective PushMessageCrypto calls, here and
     * in TransactionDataHandler through getPushMessageCrypto.
     */
    private final Object pushMessageCrypto;

    /**
     * Shared as the log tag by every callback class in this flow.
     */
    static final String TAG = PushAuthenticator.class.getSimpleName();
    final TokenStore tokenStore;
    final FingerprintAuthenticator fingerprintAuthenticator;
    private final StorageConfig storageConfig;
    private final UserProfileStore userProfileStore;
    final TokenHolder tokenHolder;
    private final PushTransactionService transactionService;
    private final MirovelClientConfigModel configModel;
    /**
     * fingerprintAttempts and pinAttempts are loaded in authenticate only after the enrolment
     * check passes; until then they are null, and the failure handlers dereference them.
     */
    RetryCounter fingerprintAttempts;
    /**
     * Assigned in isProfileUnknown from the bundle scope and read by every handler that holds a
     * reference to this instance.
     */
    UserProfile userProfile;
    RetryCounter pinAttempts;

    /**
     * Only stores collaborators; all per-request state is filled in later by authenticate.
     */
    @Tagged
    public PushAuthenticator(MirovelClientConfigModel configModel,
                          PushTransactionService transactionService,
                          StorageConfig storageConfig,
                          Object pushMessageCrypto,
                          final TokenStore tokenStore,
                          final FingerprintAuthenticator fingerprintAuthenticator,
                          final UserProfileStore userProfileStore,
                          final TokenHolder tokenHolder) {
        this.configModel = configModel;
        this.transactionService = transactionService;

        this.tokenStore = tokenStore;
        this.fingerprintAuthenticator = fingerprintAuthenticator;
        this.storageConfig = storageConfig;
        this.userProfileStore = userProfileStore;
        this.pushMessageCrypto = pushMessageCrypto;
        this.tokenHolder = tokenHolder;
    }

    /**
     * Static accessor that lets TransactionDataHandler pass the private crypto object to
     * decryptRequest.
     */
    static Object getPushMessageCrypto(final PushAuthenticator client) {
        return client.pushMessageCrypto;
    }

    /**
     * A failed precondition only logs and returns, so that push gets no callback and no answer.
     */
    public final void authenticate(final Bundle bundle) {
        // The required key name comes from decodeString; a bundle without it is logged and
        // dropped.
        if (!bundle.containsKey(decodeString(60, (byte) ENCODED_BYTES[62], (byte) (ENCODED_BYTES[62] | 0x5d)))) {
            Log.d(TAG, decodeString(138, (byte) ENCODED_BYTES[149], 36));
            return;
        }

        // The parser reads the access token and the scope from this same bundle.
        final BundleJsonParser bundleHelper = new BundleJsonParser(bundle);
        // The access token also serves as the transaction id for the fetch and for all later
        // answers.
        if (isNullOrEmpty(bundleHelper.getAccessToken()) || isNullOrEmpty(bundleHelper.getScope())) {
            Log.d(TAG, decodeString(138, (byte) ENCODED_BYTES[149], 36));
            return;
        }

        // Besides answering the question, isProfileUnknown sets userProfile from the scope, and
        // the rest of the flow relies on that field.
        if (isProfileUnknown(bundleHelper)) {
            Log.d(TAG, decodeString(459, (byte) ENCODED_BYTES[149], 50));
            return;
        }

        boolean canAuthenticate;
        try {
            // isEnrolled is invoked on pushMessageCrypto with the resolved userProfile. The cause
            // taken in the catch is rethrown unchecked through sneakyThrow.
            canAuthenticate = (Boolean) ClassResolver.forName("com.mirovel.mobile.sdk.android.library.internal.PushMessageCrypto").
                    getMethod(
                            "isEnrolled",
                            UserProfile.class
                    ).invoke(
                            this.pushMessageCrypto,
                            this.userProfile
                    );
        } catch (Throwable e) {
            // Unwrap the exception thrown by the reflectively invoked method
            throw sneakyThrow(e.getCause());
        }

        // If the profile is not enrolled, the method simply returns: no counters are loaded and
        // nothing is fetched or answered.
        if (canAuthenticate) {
            // The counters are loaded per profile before the fetch, so every failure handler sees
            // this profile's stored counts.
            pinAttempts = storageConfig.getPushPinAttempts(userProfile);
            fingerprintAttempts = storageConfig.getPushFingerprintAttempts(userProfile);

            // The access token doubles as the transaction id; TransactionDataHandler keeps it for
            // its error log.
            final String transactionId = bundleHelper.getAccessToken();
            transactionService.fetchTransactionData(transactionId, new TransactionDataHandler(this, transactionId));
        }
    }

    /**
     * Three paths are chosen by the attempt policy: PIN when requiresPin, fingerprint when
     * requiresFingerprint, otherwise a plain yes/no dialog. requiresPin is checked first, so a
     * policy that asks for both goes to PIN.
     */
    void handleAuthenticationRequest(final AuthenticationRequest authenticationRequest) {
        final ModelAttemptPolicy modelAttemptPolicy = authenticationRequest.getAttemptPolicy();

        if (modelAttemptPolicy.requiresPin()) {
            handlePinAuthentication(authenticationRequest);
        } else if (modelAttemptPolicy.requiresFingerprint()) {
            // The fingerprint path needs an enrolled key. Without one, the request is answered as
            // unauthenticated, with no fallback to PIN.
            if (fingerprintAuthenticator.isEnrolled(userProfile)) {
                final ConfirmationWithFingerprint dialog = DialogRegistry.getInstance().getConfirmationWithFingerprint();
                // The same registry dialog is handed to the handler so that decline and fallback
                // can hide it.
                dialog.showConfirmation(authenticationRequest.getDescription(), userProfile, new FingerprintConfirmationHandler(this, authenticationRequest, dialog));
            } else {
                Log.d(TAG, decodeString(360, (byte) ENCODED_BYTES[149], (byte) ENCODED_BYTES[62]));
                sendAnswer(authenticationRequest.getTransactionId(), TokenRequest.forUnauthenticated(authenticationRequest), new EmptyRequestCallback(this));
            }
        } else {
            // The plain dialog shows the policy name next to the description; ConfirmationCallback
            // answers with or without authentication.
            final ConfirmationCallback confirmationCallback = new ConfirmationCallback(this, authenticationRequest);
            final ConfirmationDialogHandler dialogConfirmation = DialogRegistry.getInstance().createConfirmationDialog();
            dialogConfirmation.showConfirmationDialog(authenticationRequest.getDescription(), userProfile, authenticationRequest.getAttemptPolicy().getName(), confirmationCallback);
        }
    }

    /**
     * Runs after a rejected PIN answer. pinAttempts holds the PIN attempt count, and
     * PinAnswerCallback resets it on success.
     */
    void handlePinFailure(final AuthenticationRequest authenticationRequest) {
        boolean tokenResponseProfileMatches = false;
        // The increment runs before the limit check, so the rejection that just arrived already
        // counts toward the limit.
        pinAttempts.increment();
        if (pinAttempts.isLimitReached()) {
            Log.d(TAG, decodeString((short) ENCODED_BYTES[112], (byte) ENCODED_BYTES[14], (byte) -ENCODED_BYTES[4]));
            // The in-memory tokens are cleared only when they belong to this profile. A null
            // holder value, a missing profile id or another profile's tokens are left alone.
            final TokenResponse tokenResponse = tokenHolder.getTokens();
            if (tokenResponse != null) {
                final String profileId = tokenResponse.getProfileId();
                if (!isNullOrEmpty(profileId)) {
                    tokenResponseProfileMatches = profileId.equals(userProfile.getProfileId());
                }
            }

            if (tokenResponseProfileMatches) {
                tokenHolder.setTokens(null);
            }

            // At the limit, the profile's stored tokens and fingerprint key are removed and both
            // counters are reset; no answer is sent for this request.
            tokenStore.clearTokens(userProfile);
            fingerprintAuthenticator.removeKey(userProfile);
            pinAttempts.reset();
            fingerprintAttempts.reset();
        } else {
            // Below the limit, the PIN dialog is shown again, and it reads the updated counter.
            handlePinAuthentication(authenticationRequest);
        }
    }

    void handleFingerprintFailure(final AuthenticationRequest authenticationRequest) {
        // Same pattern as handlePinFailure: increment, then either leave fingerprint through
        // fallbackToPin or read the fingerprint again.
        fingerprintAttempts.increment();
        if (fingerprintAttempts.isLimitReached()) {
            Log.d(TAG, decodeString((short) (SEED & 0x3cf), (byte) ENCODED_BYTES[14], (byte) -ENCODED_BYTES[28]));
            fallbackToPin(authenticationRequest);
        } else {
            authenticateWithFingerprint(authenticationRequest);
        }
    }

    void handlePinAuthentication(final AuthenticationRequest authenticationRequest) {
        // Without a PIN-protected token the PIN path cannot continue, so the request is logged and
        // answered as unauthenticated.
        if (tokenStore.hasPinProtectedToken(userProfile)) {
            int maxFailures = configModel.getMaxPinFailures();
            // The dialog's failure count is derived from the remaining attempts. For example, with
            // getMaxPinFailures returning 5 and 3 attempts remaining, the dialog shows 2 of 5.
            int failureCount = maxFailures - pinAttempts.getRemainingAttempts();
            ConfirmationWithPin confirmationWithPin = DialogRegistry.getInstance().getConfirmationWithPin();
            // The first argument is null. The handler keeps this instance, so a rejected PIN comes
            // back here through PinTokenCallback, PinAnswerCallback and handlePinFailure.
            confirmationWithPin.showConfirmation(null, authenticationRequest.getDescription(), userProfile, failureCount, maxFailures, new PinConfirmationHandler(this, authenticationRequest));
        } else {
            Log.d(TAG, decodeString(281, (byte) ENCODED_BYTES[149], (byte) -ENCODED_BYTES[19]));
            sendAnswer(authenticationRequest.getTransactionId(), TokenRequest.forUnauthenticated(authenticationRequest), new EmptyRequestCallback(this));
        }
    }

    final void authenticateWithFingerprint(final AuthenticationRequest authenticationRequest) {
        // The registry dialog is switched to its fingerprint prompt before the read starts; both
        // read outcomes call onFingerprintReceived on it.
        final ConfirmationWithFingerprint dialog = DialogRegistry.getInstance().getConfirmationWithFingerprint();
        dialog.askForFingerprint();
        fingerprintAuthenticator.readToken(this.userProfile, new ResponseCallback() {

            // The table for this callback's own decodeString. That method and this field hide the
            // outer ones inside the anonymous class, so the call below uses them.
            private static final byte[] ENCODED_BYTES = {26, 53, 7, -78, 21, -17, -3, 6, -11, -73, 80, -9, -83, 63, 8, -6, -1, -8, -11, 11, -19, -73, 61, 16, -5, -16, -7, 5, 2, -15, -10, -6, 15, -15, 2, -5, -82, 83, -18, 7, -16, -76, 66, -1, 1, -11, -6, 9, -6, -2, -13, 1, 2, -76, -16, 81, -11, -10, -11, 9, -14, 4, -11, -5, -72, 65, 15, -25, -2, 7, 0, -15, 2, -5, -82, 75, -16, -4, 14, -7, -17, -5, -58};
            private static int SEED = 112;

            @Override
            public final void readSuccess(final String encryptedRefreshToken) {
                dialog.onFingerprintReceived();

                // A successful read answers with a token-type-hint request.
                // FingerprintAnswerCallback then resets the fingerprint counter and hides the
                // dialog on success, or calls handleFingerprintFailure on rejection.
                sendAnswer(authenticationRequest.getTransactionId(), TokenRequest.forTokenTypeHint(authenticationRequest, encryptedRefreshToken), new FingerprintAnswerCallback(PushAuthenticator.this, authenticationRequest));
            }

            @Override
            public final void readException(final Exception e) {
                dialog.onFingerprintReceived();

                // An AuthenticationException counts as one failed fingerprint attempt. Any other
                // error goes straight to fallbackToPin, which drops the fingerprint key.
                if (e instanceof AuthenticationException) {
                    handleFingerprintFailure(authenticationRequest);
                } else {
                    Log.d(PushAuthenticator.TAG, decodeString((byte) ENCODED_BYTES[70], (byte) ENCODED_BYTES[70], (byte) ENCODED_BYTES[16]).intern());
                    fallbackToPin(authenticationRequest);
                }
            }

            // Decodes an obfuscated string from ENCODED_BYTES
            private static String decodeString(final short lengthSeed, final int valueSeed, final short offsetSeed) {
                // The output has 80 - 3*lengthSeed bytes. The first is valueSeed*4 + 85, and each
                // next byte adds the table entry plus 4, reading from index offsetSeed + 5 onward.
                // Each byte becomes one char in the range 0-255 through the hibyte String
                // constructor.
                byte[] bytes = ENCODED_BYTES;
                int length = 80 - lengthSeed * 3;
                int index = offsetSeed + 4;
                int value = valueSeed * 4 + 85;
                byte[] decoded = new byte[length];
                int last = length - 1;
                int position = 0;
                if (bytes == null) {
                    value = index + value + 4;
                }
                while (true) {
                    decoded[position] = (byte) value;
                    index++;
                    if (position == last) {
                        return new String(decoded, 0);
                    }
                    // The byte cast keeps only the low 8 bits, so the running sum wraps modulo
                    // 256.
                    value = bytes[index] + value + 4;
                    position++;
                }
            }
        });
    }

    /**
     * If the UserProfile constructor throws IllegalArgumentException, userProfile keeps its
     * previous value and the profile is treated as unknown.
     */
    private boolean isProfileUnknown(final BundleJsonParser bundleHelper) {
        try {
            userProfile = new UserProfile(bundleHelper.getScope());
            return !userProfileStore.profileExists(userProfile);
        } catch (final IllegalArgumentException e) {
            return true;
        }
    }

    /**
     * Has PushMessageCrypto sign and encrypt the answer to this request, then sends it. A
     * MirovelPgpException is only logged, so the callback never runs and the flow stops. Any other
     * throwable is rethrown unchecked.
     */
    void sendAnswer(String transactionId, TokenRequest tokenRequest, RequestCallback callback) {
        // Unwrapping the invocation wrapper exposes the exception thrown by encryptAnswer, so a
        // MirovelPgpException can be caught by type below.
        try {
            try {
                String answer;
                try {
                    answer = (String) ClassResolver.forName("com.mirovel.mobile.sdk.android.library.internal.PushMessageCrypto").getMethod(
                            "encryptAnswer",
                            UserProfile.class,
                            TokenRequest.class
                    ).invoke(
                            pushMessageCrypto,
                            userProfile,
                            tokenRequest
                    );
                } catch (Throwable e) {
                    // Unwrap the exception thrown by the reflectively invoked method
                    throw e.getCause();
                }

                // Reached only when encryption succeeded; the callback is passed on to
                // answerTransaction.
                transactionService.answerTransaction(transactionId, answer, callback);
            } catch (MirovelPgpException ex) {
                // The logged text is a decoded prefix followed by the exception message.
                Log.e(TAG, decodeString((short) ENCODED_BYTES[73], (byte) (ENCODED_BYTES[73] & 0x1d), 38) + ex.getMessage());
            }
        } catch (Throwable throwable) {
            // Everything else, including checked exceptions from the reflective call, escapes
            // unchecked through sneakyThrow.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Hides the fingerprint dialog, removes the profile's fingerprint key, resets the fingerprint
     * counter and hands over to the PIN path, which may itself answer unauthenticated if no PIN
     * token exists.
     */
    final void fallbackToPin(final AuthenticationRequest authenticationRequest) {
        DialogRegistry.getInstance().getConfirmationWithFingerprint().hideConfirmation();
        fingerprintAuthenticator.removeKey(userProfile);
        fingerprintAttempts.reset();
        handlePinAuthentication(authenticationRequest);
    }

    // Decodes an obfuscated string from ENCODED_BYTES
    private static String decodeString(final int offsetSeed, final int valueSeed, final int lengthSeed) {
        // The output has 100 - lengthSeed bytes. The first is 99 - valueSeed, and each next byte
        // subtracts the table entry, reading from index offsetSeed + 5 onward. The result is
        // interned.
        byte[] bytes = ENCODED_BYTES;
        int position = 0;
        int last = 100 - lengthSeed;
        byte[] decoded = new byte[last];
        int value = 99 - valueSeed;
        int index = offsetSeed + 4;
        while (true) {
            // position is incremented after the write, so the loop stops once last bytes are
            // written. Here last is the array length, not the final index as in the other
            // decoders.
            decoded[position++] = (byte) value;
            if (position == last) {
                break;
            }
            value -= bytes[++index];
        }
        return new String(decoded, 0).intern();
    }

    private static boolean isNullOrEmpty(final String value) {
        return value == null || value.isEmpty();
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the throwable passed in is thrown unchanged.
        // The RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
