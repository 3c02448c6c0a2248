/*
 * Wraps a single MirovelClient behind static state and turns its handler callbacks into
 * GestureHandler success or failure calls that carry small JSONObject payloads. initialize must
 * run first: it stores the Context, builds the client from a validated config, and creates the
 * instance that getInstance returns. register either authenticates the first stored profile or
 * registers a new one, each on its own thread, and a successful login leads to push enrollment,
 * which records MOBILE_AUTH_ENABLED in the IXNODEX_SHAREDPREF preferences. Dialogs installed on
 * the client store the client's PIN, alert and confirmation handlers in static fields. The caller
 * later answers through setPin, verifyPin and the accept, deny and fallback methods, which invoke
 * the latest stored handler.
 */
package ixnodex.edge.ev.com.gesturesdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.HandlerThread;
import android.provider.Settings;
import android.util.Log;

import com.mirovel.mobile.sdk.android.library.MirovelClient;
import com.mirovel.mobile.sdk.android.library.handlers.MirovelAuthenticationHandler;
import com.mirovel.mobile.sdk.android.library.handlers.MirovelAuthenticatorFallbackHandler;
import com.mirovel.mobile.sdk.android.library.handlers.MirovelChangePinHandler;
import com.mirovel.mobile.sdk.android.library.handlers.MirovelDeregisterUserProfileHandler;
import com.mirovel.mobile.sdk.android.library.handlers.MirovelFingerprintEnrollmentHandler;
import com.mirovel.mobile.sdk.android.library.handlers.MirovelLogoutHandler;
import com.mirovel.mobile.sdk.android.library.handlers.MirovelMobileAuthenticationEnrollmentHandler;
import com.mirovel.mobile.sdk.android.library.handlers.MirovelPinProvidedHandler;
import com.mirovel.mobile.sdk.android.library.handlers.MirovelURLHandler;
import com.mirovel.mobile.sdk.android.library.model.entity.UserProfile;
import com.mirovel.mobile.sdk.android.library.utils.dialogs.AlertInterface;
import com.mirovel.mobile.sdk.android.library.utils.dialogs.ConfirmationDialogSelector;
import com.mirovel.mobile.sdk.android.library.utils.dialogs.ConfirmationWithFingerprint;
import com.mirovel.mobile.sdk.android.library.utils.dialogs.ConfirmationWithPin;
import com.mirovel.mobile.sdk.android.library.utils.dialogs.MirovelCurrentPinDialog;
import com.mirovel.mobile.sdk.android.library.utils.dialogs.MirovelFingerprintDialog;
import com.samsung.sds.fido.biometricsmanager.BiometricsManager;
import com.samsung.sds.fido.biometricsmanager.OnBiometricsEnrollListener;
import com.samsung.sds.fido.biometricsmanager.OnBiometricsVerifyListener;

import ixnodex.edge.ev.com.gesturesdk.exceptions.InternetNotAvailableException;
import ixnodex.edge.ev.com.gesturesdk.model.IxnoDexConfigModel;
import ixnodex.edge.ev.com.gesturesdk.util.IxnoDexSharedPreferences;
import ixnodex.edge.ev.com.gesturesdk.util.ProcessInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class used to interact with Gesture SDK.
 */
public class GestureSDK {
	/**
	 * Singleton created only by a successful initialize; getInstance returns null before that.
	 */
	private static GestureSDK gestureSDK = null;
	/**
	 * Set on every initialize call and read by the preference, network, GCMHelper and
	 * BiometricsManager code, so those paths need initialize to have run.
	 */
	static Context context;
	/**
	 * Holds the handler from the latest ConfirmationWithPin.showConfirmation in processPushBundle;
	 * acceptAuthPushWithPIN and denyAuthPushWithPIN answer that confirmation.
	 */
	static ConfirmationWithPin.ConfirmationWithPinHandler confirmationWithPinHandler;
	/**
	 * Holds the handler from the latest fingerprint confirmation shown by processPushBundle's
	 * dialog; the accept, deny and fallback fingerprint push methods answer through it.
	 */
	static ConfirmationWithFingerprint.ConfirmationWithFingerprintHandler confirmationWithFingerprintHandler;
	static boolean firstAttempt = true;
	/**
	 * Holds the handler from the latest showAlert in processPushBundle's alert; acceptAuthPush and
	 * denyAuthPush click through it.
	 */
	static AlertInterface.AlertHandler alertHandler;
	/**
	 * Name of the private preferences file that holds MOBILE_AUTH_ENABLED and TPA_ENROLL;
	 * clearData empties this whole file.
	 */
	final String PREF_NAME = "IXNODEX_SHAREDPREF";
	static String client_id;
	static MirovelAuthenticatorFallbackHandler mirovelAuthenticatorFallbackHandler;
	/**
	 * A copy of the PIN taken by verifyPin while TPA_ENROLL is true; encrypt reads it and sets it
	 * back to null.
	 */
	static String userPin = null;

	/**
	 * Private so that the only instance is the one made by initialize.
	 */
	private GestureSDK() {
	}

    /**
     * Returns null unless verifyPin captured a PIN after the most recent encrypt call.
     */
    public static String getUserPin() {
        return userPin;
    }

	public static void setUserPin(String userPin) {
		GestureSDK.userPin = userPin;
	}

	/**
     * Initialize IxnoDex. This method MUST be called before using IxnoDex
     * @param context Application context
     * @param configData IxnoDex config data
     * @throws Exception
     */
	public static void initialize(Context context, JSONObject configData) throws Exception {
		// The context is replaced before any check can throw, so even a call that fails validation
		// leaves the new context in place.
		GestureSDK.context = context;
		MirovelClient mirovelClient = MirovelClient.getInstance();
		// The config is read and validated only when no MirovelClient exists yet. Later calls only
		// replace the stored context and leave the existing client and its settings untouched.
		if(mirovelClient == null) {
			// Keys are checked in a fixed order and the first one missing aborts with its name.
			// For example, a config lacking both appScheme and timeout fails with "appScheme is
			// missing". has only tests that the key is present, so a key holding a null or wrongly
			// typed value passes here.
			if(configData != null) {
				if(!configData.has("appIdentifier")) {
					throw new Exception("appIdentifier is missing");
				}
				if(!configData.has("appPlatform")) {
					throw new Exception("appPlatform is missing");
				}
				if(!configData.has("appScheme")) {
					throw new Exception("appScheme is missing");
				}
				if(!configData.has("appVersion")) {
					throw new Exception("appVersion is missing");
				}
				if(!configData.has("baseUrl")) {
					throw new Exception("baseUrl is missing");
				}
				if(!configData.has("maxPinFailures")) {
					throw new Exception("maxPinFailures is missing");
				}
				if(!configData.has("resourceBaseUrl")) {
					throw new Exception("resourceBaseUrl is missing");
				}
				if(!configData.has("idTokenRequested")) {
					throw new Exception("idTokenRequested is missing");
				}
				if(!configData.has("keyStoreHash")) {
					throw new Exception("keyStoreHash is missing");
				}
				if(!configData.has("timeout")) {
					throw new Exception("timeout is missing");
				}
                // Unlike the ten keys above, client_id is optional; when it is absent the field
                // keeps any earlier value.
                if(configData.has("client_id")) {
					client_id = configData.getString("client_id");
				}
				// The config model is built from the same context and config before the client is
				// set up. The three dialogs then replace the client's defaults for this session.
				mirovelClient = MirovelClient.setupInstance(GestureSDK.context, IxnoDexConfigModel.setupInstance(context, configData));
				mirovelClient.setCreatePinDialog(new IxnoDexCreatePinDialog_SDK());
				mirovelClient.setCurrentPinDialog(new IxnoDexCurrentPinDialog_SDK());
				// The handler returned by setFingerprintDialog is kept so that
				// fingerprintFallBackHandler can trigger it later.
				mirovelAuthenticatorFallbackHandler = mirovelClient.setFingerprintDialog(new IxnoDexFingerprintDialog_SDK());
			} else {
				// A null config only fails here, when no client exists yet; once a client exists,
				// a null config is accepted.
				throw new Exception("Required config prorperties are not available");
			}
		}
		// Reached only after the client exists, so a first call that throws during validation
		// leaves getInstance returning null.
		if(gestureSDK == null) {
			gestureSDK = new GestureSDK();
		}
	}

	/**
	 * Get IxnoDex SDK instance
	 * @return IxnoDex SDK instance
	 */
	public static GestureSDK getInstance() {
		return gestureSDK;
	}

	/**
	 * Redirects user to IxnoDex for registration. If user is already registered, user will be redirected to IxnoDex for authentication
	 * @param gestureHandler Handler for registration callback or authentication error
	 * @throws Exception
	 */
	public void register(final GestureHandler gestureHandler) throws Exception {
		// Runs before any dialog is changed, so when offline an InternetNotAvailableException is
		// thrown and the client is left untouched.
		checkNetworkAvailable();
		// A new create-PIN dialog bound to this handler is installed, so PIN-creation prompts for
		// this flow reach this caller.
		getMirovelInstance().setCreatePinDialog(new IxnoDexCreatePinDialog_SDK(gestureHandler));
		// The URL the client wants opened is not opened here. It is handed to the caller through
		// success, as the string under CALL_BACK_URL.
		getMirovelInstance().setMirovelURLHandler(new MirovelURLHandler() {
			@Override
			public void onOpenURL(Uri uri) {
				try {
					JSONObject data = new JSONObject();
					data.put("CALL_BACK_URL", uri.toString());
					gestureHandler.success(data);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// With any stored profile, the first one from the set's iterator is authenticated instead
		// of registering again. Which profile comes first depends on the set that getUserProfiles
		// returns.
		Set<UserProfile> userProfileSet = getMirovelInstance().getUserProfiles();
		if(userProfileSet.size() > 0) {
			authenticateUser(userProfileSet.iterator().next(), gestureHandler);
		} else {
			registerUser(gestureHandler);
		}
	}

	/**
	 * Registers a new user with a single read scope on a new thread. On success the caller does
	 * not hear from this method: enablePushNotification sends the final success or failure. Each
	 * error callback reports failure with ERROR AUTHENTICATION_ERROR and a MESSAGE naming the
	 * case.
	 */
	private void registerUser(final GestureHandler gestureHandler) {
		HandlerThread registerThread = new HandlerThread("RegisterThread") {
			@Override
			public void run() {
				String[] scopes = new String[]{"read"};
				try {
					getMirovelInstance().registerUser(scopes, new MirovelAuthenticationHandler() {
						@Override
						public void authenticationSuccess(UserProfile userProfile) {
							try {
								// If enablePushNotification itself throws, only a stack trace is
								// printed and the caller gets no callback.
								enablePushNotification(gestureHandler);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void authenticationError() {
							JSONObject errorData = new JSONObject();
							try {
								errorData.put("ERROR", "AUTHENTICATION_ERROR");
								errorData.put("MESSAGE", "There was an error while registering the user");
								gestureHandler.failure(errorData);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void authenticationException(Exception exception) {
							JSONObject errorData = new JSONObject();
							try {
								errorData.put("ERROR", "AUTHENTICATION_ERROR");
								errorData.put("MESSAGE", "There was an error while registering the user: " + exception.getMessage());
								gestureHandler.failure(errorData);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void authenticationErrorInvalidRequest() {
							JSONObject errorData = new JSONObject();
							try {
								errorData.put("ERROR", "AUTHENTICATION_ERROR");
								errorData.put("MESSAGE", "User registration request is not valid");
								gestureHandler.failure(errorData);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void authenticationErrorClientRegistrationFailed() {
							JSONObject errorData = new JSONObject();
							try {
								errorData.put("ERROR", "AUTHENTICATION_ERROR");
								errorData.put("MESSAGE", "Application registration request is not valid");
								gestureHandler.failure(errorData);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void authenticationErrorInvalidState() {
							JSONObject errorData = new JSONObject();
							try {
								errorData.put("ERROR", "AUTHENTICATION_ERROR");
								errorData.put("MESSAGE", "Application registration request is not valid: state");
								gestureHandler.failure(errorData);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void authenticationErrorInvalidGrant(int remaining) {
							JSONObject errorData = new JSONObject();
							try {
								errorData.put("ERROR", "AUTHENTICATION_ERROR");
								errorData.put("MESSAGE", "Application registration request is not valid: grant");
								gestureHandler.failure(errorData);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void authenticationErrorNotAuthenticated() {
							JSONObject errorData = new JSONObject();
							try {
								errorData.put("ERROR", "AUTHENTICATION_ERROR");
								errorData.put("MESSAGE", "Application registration request is not valid: authentication");
								gestureHandler.failure(errorData);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void authenticationErrorInvalidScope() {
							JSONObject errorData = new JSONObject();
							try {
								errorData.put("ERROR", "AUTHENTICATION_ERROR");
								errorData.put("MESSAGE", "Application registration request is not valid: scope");
								gestureHandler.failure(errorData);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void authenticationErrorNotAuthorized() {
							JSONObject errorData = new JSONObject();
							try {
								errorData.put("ERROR", "AUTHENTICATION_ERROR");
								errorData.put("MESSAGE", "Application registration request is not valid: authorization");
								gestureHandler.failure(errorData);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void authenticationErrorInvalidGrantType() {
							JSONObject errorData = new JSONObject();
							try {
								errorData.put("ERROR", "AUTHENTICATION_ERROR");
								errorData.put("MESSAGE", "Application registration request is not valid: grant type");
								gestureHandler.failure(errorData);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void authenticationErrorTooManyPinFailures() {
							JSONObject errorData = new JSONObject();
							try {
								errorData.put("ERROR", "AUTHENTICATION_ERROR");
								errorData.put("MESSAGE", "Application registration request is not valid: too many pin failures");
								gestureHandler.failure(errorData);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void authenticationErrorInvalidApplication() {
							JSONObject errorData = new JSONObject();
							try {
								errorData.put("ERROR", "AUTHENTICATION_ERROR");
								errorData.put("MESSAGE", "Application version is not valid");
								gestureHandler.failure(errorData);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void authenticationErrorUnsupportedOS() {
							JSONObject errorData = new JSONObject();
							try {
								errorData.put("ERROR", "AUTHENTICATION_ERROR");
								errorData.put("MESSAGE", "Application does not support this OS");
								gestureHandler.failure(errorData);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void authenticationErrorInvalidProfile() {
							JSONObject errorData = new JSONObject();
							try {
								errorData.put("ERROR", "AUTHENTICATION_ERROR");
								errorData.put("MESSAGE", "Application registration request is not valid: profile");
								gestureHandler.failure(errorData);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				} catch(Exception exception) {
					// Synchronous errors, such as an uninitialized SDK, are reported in the same
					// shape as authenticationException.
					JSONObject errorData = new JSONObject();
					try {
						errorData.put("ERROR", "AUTHENTICATION_ERROR");
						errorData.put("MESSAGE", "There was an error while registering the user: " + exception.getMessage());
						gestureHandler.failure(errorData);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		// start returns at once; every result for the caller arrives later from the client's
		// callbacks.
		registerThread.start();
	}

	/**
	 * Logs in an existing profile on a new thread. Before that thread starts, the current-PIN and
	 * fingerprint dialogs are replaced so the client's prompts reach the caller as success
	 * payloads with LOGIN_TYPE. The caller answers PIN prompts through verifyPin. Unlike
	 * registerUser, most errors here report failure(null) with no details.
	 */
	private void authenticateUser(final UserProfile userProfile, final GestureHandler gestureHandler) {
		HandlerThread registerThread = new HandlerThread("RegisterThread") {
			@Override
			public void run() {
				try {
					getMirovelInstance().authenticateUser(userProfile, new MirovelAuthenticationHandler() {
						@Override
						public void authenticationSuccess(UserProfile userProfile) {
							try {
								// A missing or false MOBILE_AUTH_ENABLED starts push enrollment,
								// which then sends the result; when it is true the caller gets
								// success(null) at once.
								IxnoDexSharedPreferences ixnoDexSharedPreferences = new IxnoDexSharedPreferences(context, context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE));
								if(!ixnoDexSharedPreferences.getBoolean("MOBILE_AUTH_ENABLED", false)) {
									enablePushNotification(gestureHandler);
								} else {
									gestureHandler.success(null);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void authenticationError() {
							gestureHandler.failure(null);
						}

						@Override
						public void authenticationException(Exception e) {
							gestureHandler.failure(null);
						}

						@Override
						public void authenticationErrorInvalidRequest() {
							gestureHandler.failure(null);
						}

						@Override
						public void authenticationErrorClientRegistrationFailed() {
							gestureHandler.failure(null);
						}

						@Override
						public void authenticationErrorInvalidState() {
							gestureHandler.failure(null);
						}

						@Override
						public void authenticationErrorInvalidGrant(int remaining) {
							// A wrong PIN reports the remaining count and then calls register
							// again. Because the profile still exists, that call re-checks the
							// network and re-enters authenticateUser on a new thread. For example,
							// remaining 2 first gives failure {"REMAINING_ATTEMPTS":2}, then a new
							// login attempt.
							JSONObject errorData = new JSONObject();
							try {
								errorData.put("REMAINING_ATTEMPTS", remaining);
								gestureHandler.failure(errorData);
								register(gestureHandler);
							} catch(Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void authenticationErrorNotAuthenticated() {
							gestureHandler.failure(null);
						}

						@Override
						public void authenticationErrorInvalidScope() {
							gestureHandler.failure(null);
						}

						@Override
						public void authenticationErrorNotAuthorized() {
							gestureHandler.failure(null);
						}

						@Override
						public void authenticationErrorInvalidGrantType() {
							gestureHandler.failure(null);
						}

						@Override
						public void authenticationErrorTooManyPinFailures() {
							// The preferences are cleared after the failure is reported, which
							// also removes MOBILE_AUTH_ENABLED. A later successful login therefore
							// enrolls for push again.
							try {
								JSONObject errorData = new JSONObject();
								errorData.put("TOO_MANY_PIN_FAILURES", true);
								gestureHandler.failure(errorData);
								clearData();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void authenticationErrorInvalidApplication() {
							gestureHandler.failure(null);
						}

						@Override
						public void authenticationErrorUnsupportedOS() {
							gestureHandler.failure(null);
						}

						@Override
						public void authenticationErrorInvalidProfile() {
							// The stored profile is deregistered and, on success, the preferences
							// are cleared and a fresh registration starts with the same handler. A
							// request error gives failure(null); an exception from deregisterUser
							// is only printed.
							try {
								getMirovelInstance().deregisterUser(userProfile, new MirovelDeregisterUserProfileHandler() {
									@Override
									public void onSuccess() {
										clearData();
										registerUser(gestureHandler);
									}

									@Override
									public void onRequestError() {
										gestureHandler.failure(null);
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				} catch (Exception e) {
					// Errors raised while starting authentication, such as an uninitialized SDK,
					// give failure(null).
					gestureHandler.failure(null);
				}
			}
		};
		// The dialogs are installed before the thread starts, so they are in place before
		// authenticateUser runs on the client.
		try {
			getMirovelInstance().setCurrentPinDialog(new MirovelCurrentPinDialog() {
				@Override
				public void getCurrentPin(UserProfile userProfile, MirovelPinProvidedHandler mirovelPinProvidedHandler) {
					// The client's PIN callback is parked in IxnoDexCurrentPinDialog_SDK's static
					// field, where verifyPin picks it up. Only the latest prompt's handler is
					// kept.
					IxnoDexCurrentPinDialog_SDK.mirovelPinProvidedHandler = mirovelPinProvidedHandler;
					JSONObject pushObj = new JSONObject();
					try {
						pushObj.put("LOGIN_TYPE", "LOGIN_WITH_PIN");
						gestureHandler.success(pushObj);
					} catch (Exception e) {
						gestureHandler.failure(null);
					}
				}
			});
			// The value returned here is not stored, so mirovelAuthenticatorFallbackHandler keeps
			// the handler from initialize. Each fingerprint event is reported through success with
			// a FINGERPRINT_STATUS of ASK_FOR_FINGERPRINT, FINGERPRINT_RECEIVED or
			// HIDE_FINGERPRINT_CONFIRMATION.
			getMirovelInstance().setFingerprintDialog(new MirovelFingerprintDialog() {
				@Override
				public void showFingerprintPopup(UserProfile userProfile) {
					JSONObject pushObj = new JSONObject();
					try {
						pushObj.put("LOGIN_TYPE", "LOGIN_WITH_FINGERPRINT");
						pushObj.put("FINGERPRINT_STATUS", "ASK_FOR_FINGERPRINT");
						gestureHandler.success(pushObj);
					} catch (Exception e) {
						gestureHandler.failure(null);
					}
				}

				@Override
				public void onFingerprintReceived() {
					JSONObject pushObj = new JSONObject();
					try {
						pushObj.put("LOGIN_TYPE", "LOGIN_WITH_FINGERPRINT");
						pushObj.put("FINGERPRINT_STATUS", "FINGERPRINT_RECEIVED");
						gestureHandler.success(pushObj);
					} catch (Exception e) {
						gestureHandler.failure(null);
					}
				}

				@Override
				public void closeFingerprintPopup() {
					JSONObject pushObj = new JSONObject();
					try {
						pushObj.put("LOGIN_TYPE", "LOGIN_WITH_FINGERPRINT");
						pushObj.put("FINGERPRINT_STATUS", "HIDE_FINGERPRINT_CONFIRMATION");
						gestureHandler.success(pushObj);
					} catch (Exception e) {
						gestureHandler.failure(null);
					}
				}
			});
		} catch(Exception e) {
			// A failure to install the dialogs is only printed; the authentication thread still
			// starts.
			e.printStackTrace();
		}
		registerThread.start();
	}

	/**
	 * Redirects user to IxnoDex for reauthentication
	 * @param gestureHandler Handler for reauthentication callback or authentication error
	 */
	public void reauthenticateUser(final GestureHandler gestureHandler) {
		// The first stored profile is used. With no profile, or if the lookup throws, null is
		// passed to the client's reauthenticateUser.
		UserProfile userProfile = null;
		try {
			if(getMirovelInstance().getUserProfiles().iterator().hasNext()) {
				userProfile = getMirovelInstance().getUserProfiles().iterator().next();
			} else {
				userProfile = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A final copy is needed so the anonymous thread class can capture it.
		final UserProfile finalUserProfile = userProfile;
		HandlerThread registerThread = new HandlerThread("RegisterThread") {
			@Override
			public void run() {
				try {
					getMirovelInstance().reauthenticateUser(finalUserProfile, new MirovelAuthenticationHandler() {
						@Override
						public void authenticationSuccess(UserProfile userProfile) {
							try {
								// Unlike authenticateUser, success with REAUTH_TYPE
								// REAUTH_AUTHENTICATOR is sent whether or not enrollment starts.
								// When MOBILE_AUTH_ENABLED is false, the caller can get this
								// success and then a second result from enablePushNotification.
								IxnoDexSharedPreferences ixnoDexSharedPreferences = new IxnoDexSharedPreferences(context, context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE));
								if(!ixnoDexSharedPreferences.getBoolean("MOBILE_AUTH_ENABLED", false)) {
									enablePushNotification(gestureHandler);
								}
								JSONObject pushObj = new JSONObject();
								pushObj.put("REAUTH_TYPE", "REAUTH_AUTHENTICATOR");
								gestureHandler.success(pushObj);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void authenticationError() {
							gestureHandler.failure(null);
						}

						@Override
						public void authenticationException(Exception e) {
							gestureHandler.failure(null);
						}

						@Override
						public void authenticationErrorInvalidRequest() {
							gestureHandler.failure(null);
						}

						@Override
						public void authenticationErrorClientRegistrationFailed() {
							gestureHandler.failure(null);
						}

						@Override
						public void authenticationErrorInvalidState() {
							gestureHandler.failure(null);
						}

						@Override
						public void authenticationErrorInvalidGrant(int remaining) {
							// After reporting the remaining count, reauthentication restarts: the
							// PIN dialog is reinstalled and a new thread starts.
							JSONObject errorData = new JSONObject();
							try {
								errorData.put("REMAINING_ATTEMPTS", remaining);
								gestureHandler.failure(errorData);
								reauthenticateUser(gestureHandler);
							} catch(Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void authenticationErrorNotAuthenticated() {
							gestureHandler.failure(null);
						}

						@Override
						public void authenticationErrorInvalidScope() {
							gestureHandler.failure(null);
						}

						@Override
						public void authenticationErrorNotAuthorized() {
							gestureHandler.failure(null);
						}

						@Override
						public void authenticationErrorInvalidGrantType() {
							gestureHandler.failure(null);
						}

						@Override
						public void authenticationErrorTooManyPinFailures() {
							try {
								JSONObject errorData = new JSONObject();
								errorData.put("TOO_MANY_PIN_FAILURES", true);
								gestureHandler.failure(errorData);
								clearData();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void authenticationErrorInvalidApplication() {
							gestureHandler.failure(null);
						}

						@Override
						public void authenticationErrorUnsupportedOS() {
							gestureHandler.failure(null);
						}

						@Override
						public void authenticationErrorInvalidProfile() {
							// Unlike authenticateUser, an invalid profile is not deregistered
							// here; the caller only gets failure(null).
							gestureHandler.failure(null);
						}
					});
				} catch (Exception e) {
					// Synchronous errors are printed and then reported as failure(null).
					e.printStackTrace();
					gestureHandler.failure(null);
				}
			}
		};
		try {
			// This PIN prompt reports AUTH_TYPE rather than LOGIN_TYPE. It also sets TPA_ENROLL,
			// so the next verifyPin copies the PIN into userPin. Only clearData removes that flag
			// again.
			getMirovelInstance().setCurrentPinDialog(new MirovelCurrentPinDialog() {
				@Override
				public void getCurrentPin(UserProfile userProfile, MirovelPinProvidedHandler mirovelPinProvidedHandler) {
					IxnoDexCurrentPinDialog_SDK.mirovelPinProvidedHandler = mirovelPinProvidedHandler;
					SharedPreferences sharedPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
					IxnoDexSharedPreferences ixnoDexSharedPreferences = new IxnoDexSharedPreferences(context, sharedPref);
					ixnoDexSharedPreferences.edit().putBoolean("TPA_ENROLL", true).apply();
					JSONObject pushObj = new JSONObject();
					try {
						pushObj.put("AUTH_TYPE", "LOGIN_WITH_PIN");
						gestureHandler.success(pushObj);
					} catch (Exception e) {
						gestureHandler.failure(null);
					}
				}
			});
		} catch(Exception e) {
			e.printStackTrace();
		}
		registerThread.start();
	}

	/**
	 * Enrolls the device for push authentication on a new thread, unless MOBILE_AUTH_ENABLED is
	 * already true. The flag is set to true only in enrollmentSuccess and reset to false on every
	 * enrollment error.
	 */
	private void enablePushNotification(final GestureHandler gestureHandler) throws Exception {
		HandlerThread registerThread = new HandlerThread("RegisterThread") {
			@Override
			public void run() {
				// The GCMHelper is built from the static context on the enrollment thread.
				GCMHelper gcmHelper = new GCMHelper(context);
				// If GCM registration throws, the GCM_ERROR failure is reported and enrollment
				// is not attempted, so MOBILE_AUTH_ENABLED stays false.
				String regId = "";
				try {
					regId = gcmHelper.registerForGCMService();
				} catch (Exception e) {
					e.printStackTrace();
					JSONObject errorData = new JSONObject();
					try {
						errorData.put("ERROR", "GCM_ERROR");
						errorData.put("MESSAGE", e.getMessage());
						gestureHandler.failure(errorData);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					return;
				}
				try {
					// The registration id from GCMHelper is what the client enrolls for mobile
					// authentication.
					getMirovelInstance().enrollUserForMobileAuthentication(regId, new MirovelMobileAuthenticationEnrollmentHandler() {
						@Override
						public void enrollmentSuccess() {
							// The caller hears of success before MOBILE_AUTH_ENABLED is written as
							// true.
							gestureHandler.success(null);
							SharedPreferences sharedPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
							IxnoDexSharedPreferences ixnoDexSharedPreferences = new IxnoDexSharedPreferences(context, sharedPref);
							ixnoDexSharedPreferences.edit().putBoolean("MOBILE_AUTH_ENABLED", true).apply();
						}

						@Override
						public void enrollmentError() {
							// Every error path below writes MOBILE_AUTH_ENABLED as false. A later
							// successful login therefore tries enrollment again.
							JSONObject errorData = new JSONObject();
							try {
								SharedPreferences sharedPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
								IxnoDexSharedPreferences ixnoDexSharedPreferences = new IxnoDexSharedPreferences(context, sharedPref);
								ixnoDexSharedPreferences.edit().putBoolean("MOBILE_AUTH_ENABLED", false).apply();
								errorData.put("ERROR", "ENROLLMENT_ERROR");
								errorData.put("MESSAGE", "There was an error while registering for push notification");
								gestureHandler.failure(errorData);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void enrollmentNotAuthenticated() {
							JSONObject errorData = new JSONObject();
							try {
								SharedPreferences sharedPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
								IxnoDexSharedPreferences ixnoDexSharedPreferences = new IxnoDexSharedPreferences(context, sharedPref);
								ixnoDexSharedPreferences.edit().putBoolean("MOBILE_AUTH_ENABLED", false).apply();
								errorData.put("ERROR", "ENROLLMENT_ERROR");
								errorData.put("MESSAGE", "There was an error while registering for push notification: Authentication");
								gestureHandler.failure(errorData);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void enrollmentException(Exception e) {
							JSONObject errorData = new JSONObject();
							try {
								SharedPreferences sharedPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
								IxnoDexSharedPreferences ixnoDexSharedPreferences = new IxnoDexSharedPreferences(context, sharedPref);
								ixnoDexSharedPreferences.edit().putBoolean("MOBILE_AUTH_ENABLED", false).apply();
								errorData.put("ERROR", "ENROLLMENT_ERROR");
								errorData.put("MESSAGE", "There was an error while registering for push notification: " + e.getMessage());
								gestureHandler.failure(errorData);
							} catch (JSONException e1) {
								e.printStackTrace();
							}
						}

						@Override
						public void enrollmentNotAvailable() {
							JSONObject errorData = new JSONObject();
							try {
								SharedPreferences sharedPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
								IxnoDexSharedPreferences ixnoDexSharedPreferences = new IxnoDexSharedPreferences(context, sharedPref);
								ixnoDexSharedPreferences.edit().putBoolean("MOBILE_AUTH_ENABLED", false).apply();
								errorData.put("ERROR", "ENROLLMENT_ERROR");
								errorData.put("MESSAGE", "There was an error while registering for push notification: Enrollment");
								gestureHandler.failure(errorData);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void enrollmentInvalidRequest() {
							JSONObject errorData = new JSONObject();
							try {
								SharedPreferences sharedPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
								IxnoDexSharedPreferences ixnoDexSharedPreferences = new IxnoDexSharedPreferences(context, sharedPref);
								ixnoDexSharedPreferences.edit().putBoolean("MOBILE_AUTH_ENABLED", false).apply();
								errorData.put("ERROR", "ENROLLMENT_ERROR");
								errorData.put("MESSAGE", "There was an error while registering for push notification: Invalid Request");
								gestureHandler.failure(errorData);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void enrollmentInvalidClientCredentials() {
							JSONObject errorData = new JSONObject();
							try {
								SharedPreferences sharedPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
								IxnoDexSharedPreferences ixnoDexSharedPreferences = new IxnoDexSharedPreferences(context, sharedPref);
								ixnoDexSharedPreferences.edit().putBoolean("MOBILE_AUTH_ENABLED", false).apply();
								errorData.put("ERROR", "ENROLLMENT_ERROR");
								errorData.put("MESSAGE", "There was an error while registering for push notification: Invalid Client");
								gestureHandler.failure(errorData);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void enrollmentDeviceAlreadyEnrolled() {
							JSONObject errorData = new JSONObject();
							try {
								SharedPreferences sharedPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
								IxnoDexSharedPreferences ixnoDexSharedPreferences = new IxnoDexSharedPreferences(context, sharedPref);
								ixnoDexSharedPreferences.edit().putBoolean("MOBILE_AUTH_ENABLED", false).apply();
								// For this case the GCMHelper registration is also removed, on a
								// separate thread that is not awaited. The failure is reported
								// without waiting for it.
								new Thread(new Runnable() {
									@Override
									public void run() {
										try {
											new GCMHelper(context).unRegisterFromGCM();
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
								}).start();
								errorData.put("ERROR", "ENROLLMENT_ERROR");
								errorData.put("MESSAGE", "There was an error while registering for push notification: Already enrolled");
								gestureHandler.failure(errorData);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void enrollmentUserAlreadyEnrolled() {
							// Here the MESSAGE is the code USER_ALREADY_ENROLLED rather than a
							// sentence. The flag is reset after the callback, and also when
							// building the JSON fails.
							JSONObject errorData = new JSONObject();
							try {
								errorData.put("ERROR", "ENROLLMENT_ERROR");
								errorData.put("MESSAGE", "USER_ALREADY_ENROLLED");
								gestureHandler.failure(errorData);
								SharedPreferences sharedPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
								IxnoDexSharedPreferences ixnoDexSharedPreferences = new IxnoDexSharedPreferences(context, sharedPref);
								ixnoDexSharedPreferences.edit().putBoolean("MOBILE_AUTH_ENABLED", false).apply();
							} catch (JSONException e) {
								e.printStackTrace();
								SharedPreferences sharedPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
								IxnoDexSharedPreferences ixnoDexSharedPreferences = new IxnoDexSharedPreferences(context, sharedPref);
								ixnoDexSharedPreferences.edit().putBoolean("MOBILE_AUTH_ENABLED", false).apply();
							}
						}
					});
				} catch (Exception e) {
					// Synchronous errors from the client call are reported as ENROLLMENT_ERROR,
					// with the flag reset as in the callbacks.
					e.printStackTrace();
					JSONObject errorData = new JSONObject();
					try {
						SharedPreferences sharedPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
						IxnoDexSharedPreferences ixnoDexSharedPreferences = new IxnoDexSharedPreferences(context, sharedPref);
						ixnoDexSharedPreferences.edit().putBoolean("MOBILE_AUTH_ENABLED", false).apply();
						errorData.put("ERROR", "ENROLLMENT_ERROR");
						errorData.put("MESSAGE", "There was an error while registering for push notification: " + e.getMessage());
						gestureHandler.failure(errorData);
					} catch (JSONException e1) {
						e.printStackTrace();
					}
				}
			}
		};
		// The flag is checked on the calling thread. When it is already true, success(null) is
		// sent there at once, and the prepared thread never starts and no network call is made.
		IxnoDexSharedPreferences ixnoDexSharedPreferences = new IxnoDexSharedPreferences(context, context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE));
		if(!ixnoDexSharedPreferences.getBoolean("MOBILE_AUTH_ENABLED", false)) {
			registerThread.start();
		} else {
			gestureHandler.success(null);
		}
	}

	/**
	 * This method should be used on Android activity receiving the callback from IxnoDex after registration.
	 * @param intent intent
	 */
	public void handleRegisterCallback(Intent intent) throws Exception {
		// The URI is read before the network check, so when offline the exception is thrown
		// without touching the client.
		Uri uri = intent.getData();
		checkNetworkAvailable();
		MirovelClient mirovelClient = getMirovelInstance();
		if(uri != null && uri.getScheme().equals(mirovelClient.getConfigModel().getAppScheme())) {
			mirovelClient.handleAuthorizationCallback(uri);
		} else {
			throw new Exception("Supplied intent is not a gesture registration callback");
		}
	}

	/**
	 * Looks up MirovelClient.getInstance on every call and throws until initialize has set up the
	 * client. Every method that reaches the client goes through this check.
	 */
	static MirovelClient getMirovelInstance() throws Exception {
		if(MirovelClient.getInstance() == null) {
			throw new Exception("SDK has not been initialized yet");
		}
		return MirovelClient.getInstance();
	}

	/**
	 * Method to process push bundle received by the application on Android
	 * @param bundle Bundle received
	 * @param gestureHandler Handler for success or error.
	 * @throws Exception
	 */
	public void processPushBundle(final Bundle bundle, final GestureHandler gestureHandler) throws Exception {
		// Three confirmation dialogs are installed before the bundle is handed to the client. Each
		// records the client's handler in a static field and reports the confirmation to the
		// caller through success. The caller then answers with the matching accept, deny or
		// fallback method.
		checkNetworkAvailable();
		getMirovelInstance().setConfirmationDialogSelector(new ConfirmationDialogSelector() {
			@Override
			public AlertInterface selectConfirmationDialog(String type) {
				return new AlertInterface() {
					@Override
					public void showAlert(String title, String message, UserProfile userProfile, String positiveButton, String negativeButton, AlertHandler alertHandler) {
						GestureSDK.alertHandler = alertHandler;
						JSONObject pushObj = new JSONObject();
						try {
							pushObj.put("TITLE", message);
							pushObj.put("AUTH_TYPE", "CONFIRM_WITH_PUSH");
							gestureHandler.success(pushObj);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
			}

			// Left empty; this dialog does not use the context passed in.
			@Override
			public void setContext(Context context) {

			}
		});
		getMirovelInstance().setConfirmationWithFingerprintDialog(new ConfirmationWithFingerprint() {
			// Keeps the confirmation text so that later fingerprint events repeat it as TITLE;
			// hideConfirmation leaves TITLE out.
			String message;
			@Override
			public void showConfirmation(String confirmationMessage, UserProfile userProfile, ConfirmationWithFingerprintHandler confirmationWithFingerprintHandler) {
				GestureSDK.confirmationWithFingerprintHandler = confirmationWithFingerprintHandler;
				JSONObject pushObj = new JSONObject();
				message = confirmationMessage;
				// Each confirmation starts with a first fingerprint prompt.
				firstAttempt = true;
				try {
					pushObj.put("TITLE", message);
					pushObj.put("AUTH_TYPE", "CONFIRM_WITH_FINGERPRINT");
					pushObj.put("FINGERPRINT_STATUS", "ASK_FOR_FINGERPRINT_CONFIRMATION");
					gestureHandler.success(pushObj);
				} catch (Exception e) {
					gestureHandler.failure(null);
				}
			}

			@Override
			public void askForFingerprint() {
				JSONObject pushObj = new JSONObject();
				try {
					pushObj.put("AUTH_TYPE", "CONFIRM_WITH_FINGERPRINT");
					pushObj.put("TITLE", message);
					// firstAttempt is static and showConfirmation sets it to true. The first prompt
					// of a confirmation sets it to false, so every later askForFingerprint of that
					// confirmation is reported through failure with TRY_AGAIN.
					if(firstAttempt) {
						pushObj.put("FINGERPRINT_STATUS", "ASK_FOR_FINGERPRINT");
						gestureHandler.success(pushObj);
						firstAttempt = false;
					} else {
						pushObj.put("FINGERPRINT_STATUS", "TRY_AGAIN");
						gestureHandler.failure(pushObj);
					}
				} catch (Exception e) {
					gestureHandler.failure(null);
				}
			}

			@Override
			public void onFingerprintReceived() {
				JSONObject pushObj = new JSONObject();
				try {
					pushObj.put("TITLE", message);
					pushObj.put("AUTH_TYPE", "CONFIRM_WITH_FINGERPRINT");
					pushObj.put("FINGERPRINT_STATUS", "FINGERPRINT_RECEIVED");
					gestureHandler.success(pushObj);
				} catch (Exception e) {
					gestureHandler.failure(null);
				}
			}

			@Override
			public void hideConfirmation() {
				JSONObject pushObj = new JSONObject();
				try {
					pushObj.put("AUTH_TYPE", "CONFIRM_WITH_FINGERPRINT");
					pushObj.put("FINGERPRINT_STATUS", "HIDE_FINGERPRINT_CONFIRMATION");
					gestureHandler.success(pushObj);
				} catch (Exception e) {
					gestureHandler.failure(null);
				}
			}

			@Override
			public void setContext(Context context) {

			}
		});
		getMirovelInstance().setConfirmationWithPinDialog(new ConfirmationWithPin() {
			@Override
			public void showConfirmation(String title, String message, UserProfile userProfile, int attemptCount, int maxAllowedAttempts, ConfirmationWithPinHandler confirmationWithPinHandler) {
				// When the user is not enrolled for fingerprint, fingerprint is disabled before
				// the PIN confirmation. If that throws, the caller gets failure(null) and the PIN
				// confirmation still follows, so failure and then success can both arrive.
				if(!isRegisteredForFingerprintAuthentication()) {
					try {
						deregisterForFingerPrint();
					} catch (Exception e) {
						e.printStackTrace();
						gestureHandler.failure(null);
					}
				}
				GestureSDK.confirmationWithPinHandler = confirmationWithPinHandler;
				String content = bundle.getString("content");
				String gcmMessageId = content.split(",")[1].split(":")[1];
				gcmMessageId = gcmMessageId.replaceAll("\"", "");
				JSONObject pushObj = new JSONObject();
				try {
					pushObj.put("TITLE", message);
					pushObj.put("AUTH_TYPE", "CONFIRM_WITH_PIN");
					// The client's counters are passed through unchanged. For example,
					// attemptCount 1 and maxAllowedAttempts 3 give PUSH_WITH_PIN_ATTEMPT_COUNT 1
					// and MAX_ATTEMPTS_PUSH_WITH_PIN 3.
					pushObj.put("PUSH_WITH_PIN_ATTEMPT_COUNT", attemptCount);
					pushObj.put("MAX_ATTEMPTS_PUSH_WITH_PIN", maxAllowedAttempts);
					gestureHandler.success(pushObj);
					Log.d("ConfirmWithPIN: ", "attemptCount: " + attemptCount + ", maxAllowedAttempts:" + maxAllowedAttempts);
				} catch (Exception e) {
					e.printStackTrace();
					gestureHandler.failure(null);
				}
			}

			@Override
			public void setContext(Context context) {

			}
		});
		// Runs last, so the dialogs above are already installed when the client handles the
		// bundle.
		getMirovelInstance().handlePushNotification(bundle);
	}

	/**
	 * Method to check if the user is registered on the device
	 * @return true if the user is registered, false otherwise
	 * @throws Exception
	 */
	public boolean isRegistered() throws Exception {
		// Only the first stored profile is asked about. With no profile the result is false
		// without a call to isUserRegistered.
		UserProfile userProfile;
		if(getMirovelInstance().getUserProfiles().iterator().hasNext()) {
			userProfile  = getMirovelInstance().getUserProfiles().iterator().next();
		} else {
			userProfile = null;
		}
		if(userProfile != null) {
			return getMirovelInstance().isUserRegistered(userProfile);
		} else {
			return false;
		}
	}

	/**
	 * Method to check if fingerprint authentication is available on the device
	 * @return true if fingerprint authentication is available, false otherwise
	 * @throws Exception
	 */
	public boolean isFingerprintAuthenticationAvailable() throws Exception {
		return getMirovelInstance().isFingerprintAuthenticationAvailable();
	}

	/**
	 * Method to register for fingerprint authentication, this will display the fingerprint scan dialog if the user is not registered for fingerprint
	 * @param gestureHandler Handler for success or error
	 * @throws Exception
	 */
	public void registerForFingerPrint(final GestureHandler gestureHandler) throws Exception {
		// The network check and the dialog installation run on the caller's thread. Enrollment
		// runs on a new thread. If fingerprint is unavailable, or the user is already enrolled,
		// that thread ends without any callback to the caller.
		checkNetworkAvailable();
		HandlerThread registerForFPThread = new HandlerThread("FingerPrintRegisterThread") {
			@Override
			public void run() {
				try {
					MirovelClient mirovelClient = getMirovelInstance();
					if (mirovelClient.isFingerprintAuthenticationAvailable()) {
						if(!mirovelClient.isEnrolledForFingerprintAuthentication()) {
							mirovelClient.enrollForFingerprintAuthentication(new MirovelFingerprintEnrollmentHandler() {
								@Override
								public void enrollmentSuccess() {
									gestureHandler.success(null);
								}

								@Override
								public void enrollmentFailure() {
									gestureHandler.failure(null);
								}

								// Unlike authenticateUser, a wrong PIN here only reports
								// REMAINING_ATTEMPTS; enrollment is not retried.
								@Override
								public void enrollmentErrorInvalidPin(int remaining) {
									JSONObject errorData = new JSONObject();
									try {
										errorData.put("REMAINING_ATTEMPTS", remaining);
										gestureHandler.failure(errorData);
									} catch(Exception e) {
										e.printStackTrace();
									}
								}

								@Override
								public void enrollmentErrorTooManyPinFailures() {
									try {
										JSONObject errorData = new JSONObject();
										errorData.put("TOO_MANY_PIN_FAILURES", true);
										gestureHandler.failure(errorData);
										// Clearing the preferences also drops MOBILE_AUTH_ENABLED
										// and TPA_ENROLL.
										clearData();
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					gestureHandler.failure(null);
				}
			}
		};
		// Installed before the thread starts, so a PIN request during enrollment reaches the
		// caller as AUTH_TYPE LOGIN_WITH_PIN. The caller answers it with verifyPin.
		getMirovelInstance().setCurrentPinDialog(new MirovelCurrentPinDialog() {
			@Override
			public void getCurrentPin(UserProfile userProfile, MirovelPinProvidedHandler mirovelPinProvidedHandler) {
				IxnoDexCurrentPinDialog_SDK.mirovelPinProvidedHandler = mirovelPinProvidedHandler;
				JSONObject pushObj = new JSONObject();
				try {
					pushObj.put("AUTH_TYPE", "LOGIN_WITH_PIN");
					gestureHandler.success(pushObj);
				} catch (Exception e) {
					gestureHandler.failure(null);
				}
			}
		});
		registerForFPThread.start();
	}

	/**
	 * Method to deregister for fingerprint authentication
	 * @throws Exception
	 */
	public void deregisterForFingerPrint() throws Exception {
		// Needs a network connection and an initialized client; either missing throws to the
		// caller.
		checkNetworkAvailable();
		getMirovelInstance().disableFingerprintAuthentication();
	}

	/**
	 * Method to handle PIN set callback from user of an application
	 * @param pin Pin array
	 */
	public void setPin(char[] pin) {
		// Answers the pending PIN-creation prompt through IxnoDexCreatePinDialog_SDK's static
		// handler. A create-PIN prompt must have stored that handler first.
		IxnoDexCreatePinDialog_SDK.mirovelPinProvidedHandler.onPinProvided(pin);
	}

	/**
	 * Method to handle PIN verification callback from user of an application
	 * @param pin Pin array
	 */
	public void verifyPin(char[] pin) {
		// While TPA_ENROLL is true, every call copies the PIN into userPin before answering the
		// prompt. The flag is not reset here, so capturing continues until the preferences are
		// cleared.
		SharedPreferences sharedPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		IxnoDexSharedPreferences ixnoDexSharedPreferences = new IxnoDexSharedPreferences(context, sharedPref);
		boolean tpaEnroll = ixnoDexSharedPreferences.getBoolean("TPA_ENROLL", false);
		if(tpaEnroll) {
			setUserPin(new String(pin));
		}
		// Answers whichever current-PIN prompt most recently stored its handler.
		IxnoDexCurrentPinDialog_SDK.mirovelPinProvidedHandler.onPinProvided(pin);
	}

	/**
	 * Method to check if PIN entered is correct
	 * @param pin Pin array
	 * @param gestureHandler Handler for success or error
	 */
	public void isPinValid(char[] pin, GestureHandler gestureHandler) {
		// success is sent only when the client returns true; a false result gives no callback at
		// all. Any exception, including an uninitialized SDK, gives failure(null).
		try {
			JSONObject successData = new JSONObject();
			successData.put("IS_PIN_VALID", true);
			if(getMirovelInstance().isPinValid(pin, new IxnoDexCreatePinDialog_SDK(gestureHandler))) {
				gestureHandler.success(successData);
			}
		} catch(Exception e) {
			e.printStackTrace();
			gestureHandler.failure(null);
		}
	}

	/**
	 * Method to remove device registration from the server and client
	 * @param forgetDeviceHandler Handle for success or error
	 * @throws Exception
	 */
	public void forgetDevice(final GestureHandler forgetDeviceHandler) throws Exception {
		// Uses the authenticated profile rather than the first stored one, so without an
		// authenticated session this throws "No user found to deregister".
		checkNetworkAvailable();
		UserProfile userProfile = getMirovelInstance().getAuthenticatedUserProfile();
		if(userProfile != null) {
			getMirovelInstance().deregisterUser(userProfile, new MirovelDeregisterUserProfileHandler() {
				@Override
				public void onSuccess() {
					// The caller is notified before the preferences are cleared.
					forgetDeviceHandler.success(null);
					clearData();
				}

				@Override
				public void onRequestError() {
					forgetDeviceHandler.failure(null);
				}
			});
		} else {
			throw new Exception("No user found to deregister");
		}
	}

	/**
	 * Method to remove session but keep the registration on device
	 * @param logoutHandler Handler for success or error
	 * @throws Exception
	 */
	public void sessionLogout(final GestureHandler logoutHandler) throws Exception {
		// Only the session ends; the stored profile and the preferences are kept.
		checkNetworkAvailable();
		getMirovelInstance().logout(new MirovelLogoutHandler() {
			@Override
			public void logoutSuccess() {
				logoutHandler.success(null);
			}

			@Override
			public void logoutError() {
				logoutHandler.failure(null);
			}
		});
	}

	/**
	 * Method to check if user if registered for fingerprint authentication
	 * @return true if the user is registered for fingerprint authentication
	 */
	public boolean isRegisteredForFingerprintAuthentication() {
		// Any error, including an uninitialized SDK, is printed and reported as false.
		boolean enrolledForFA = false;
		try {
			enrolledForFA = getMirovelInstance().isEnrolledForFingerprintAuthentication();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return enrolledForFA;
	}

	/**
	 * Method used to accept an auth push
	 * @throws Exception
	 */
	public void acceptAuthPush() throws Exception {
		// The network check comes first, so when offline it throws and the stored handler is not
		// clicked. The alert handler must have been stored by a showAlert in processPushBundle.
		checkNetworkAvailable();
		Log.d("acceptAuthPush", alertHandler != null ? alertHandler.toString() : "null");
		alertHandler.alertPositiveClick();
	}

	/**
	 * Method used to deny an auth push
	 * @throws Exception
	 */
	public void denyAuthPush() throws Exception {
		// Same order as acceptAuthPush: the network check first, then the latest stored alert
		// handler.
		checkNetworkAvailable();
		Log.d("denyAuthPush", alertHandler != null ? alertHandler.toString() : "null");
		alertHandler.alertNegativeClick();
	}

	/**
	 * Method used to accept a push with fingerprint
	 * @throws Exception
	 */
	public void acceptFingerprintPush() throws Exception {
		// Answers the fingerprint confirmation last shown by processPushBundle's dialog.
		checkNetworkAvailable();
		Log.d("acceptFingerprintPush", confirmationWithFingerprintHandler != null ? confirmationWithFingerprintHandler.toString() : "null");
		confirmationWithFingerprintHandler.confirmationPositiveClick();
	}

	/**
	 * Method used to deny a push with fingerprint
	 * @throws Exception
	 */
	public void denyFingerprintPush() throws Exception {
		checkNetworkAvailable();
		Log.d("denyFingerprintPush", confirmationWithFingerprintHandler != null ? confirmationWithFingerprintHandler.toString() : "null");
		confirmationWithFingerprintHandler.confirmationNegativeClick();
	}

	/**
	 * Method used to request PIN instead of fingerprint when push with fingerprint is received
	 * @throws Exception
	 */
	public void fallbackFingerprintPush() throws Exception {
		// Asks the client to switch the pending fingerprint confirmation to PIN.
		checkNetworkAvailable();
		Log.d("fallbackFingerprintPush", confirmationWithFingerprintHandler != null ? confirmationWithFingerprintHandler.toString() : "null");
		confirmationWithFingerprintHandler.confirmationFallbackClick();
	}

	/**
	 * Method used to accept a push with PIN
	 * @param pin Pin array
	 * @throws Exception
	 */
	public void acceptAuthPushWithPIN(char[] pin) throws Exception {
		// Sends the PIN to the latest PIN confirmation stored by processPushBundle.
		checkNetworkAvailable();
		Log.d("acceptAuthPushWithPIN", confirmationWithPinHandler != null ? confirmationWithPinHandler.toString() : "null");
		confirmationWithPinHandler.confirmationPositiveClick(pin);
	}

	/**
	 * Method used to deny a push with pin
	 * @throws Exception
	 */
	public void denyAuthPushWithPIN() throws Exception {
		checkNetworkAvailable();
		Log.d("denyAuthPushWithPIN", confirmationWithPinHandler != null ? confirmationWithPinHandler.toString() : "null");
		confirmationWithPinHandler.confirmationNegativeClick();
	}

	/**
	 * Method to register for biometric authentication.
	 * @param bioType Type of biometric
	 * @param gestureHandler Handler for success or error
	 */
	public void registerForBiometricAuthentication(final String bioType, final GestureHandler gestureHandler) {
		// When BiometricsManager fails to initialize, this is only logged and the caller gets no
		// callback.
		BiometricsManager biometricsManager = BiometricsManager.getInstance(context);
		if(biometricsManager.initialize()) {
			Log.d("Init::", "Initialisation success");
			// Enroll, verify and flushEngine all use appId BiometricManager and id "test " plus
			// the lowercased type. For example, "Face" gives type "face" and id "test face", so
			// these values must stay aligned.
			Intent intent = new Intent();
			intent.putExtra("appId", "BiometricManager");
			intent.putExtra("id", "test "+bioType.toLowerCase());
			boolean statusEnroll = biometricsManager.enroll(bioType.toLowerCase(), new OnBiometricsEnrollListener() {
				@Override
				public void onEnrollmentPrepared() {
					Log.d("enroll::","enroll prepared");
				}
				@Override
				public void onEnrollmentFinished(int engineNo, String mKeyID) {
					Log.d("enroll::","enroll finished");
					// A non-null key id is read as a successful enrollment.
					if(mKeyID != null) {
						Log.d("onEnrollmentFinished:", mKeyID);
						gestureHandler.success(null);
					} else {
						gestureHandler.failure(null);
					}
				}
			}, intent);
			// A false return from enroll reports failure at once, on the calling thread.
			if(!statusEnroll) {
				gestureHandler.failure(null);
			}
		} else {
			Log.d("Init::","Initialisation failure");
		}
	}

	/**
	 * Method to verify biometric authentication
	 * @param bioType Type of biometric
	 * @param gestureHandler Handler for success or error
	 */
	public void verifyBiometricAuthentication(final String bioType, final GestureHandler gestureHandler) {
		// An initialization failure gives no callback, and a type that is not enrolled gives
		// failure(null).
		BiometricsManager biometricsManager = BiometricsManager.getInstance(context);
		if(biometricsManager.initialize()) {
			if(biometricsManager.hasEnrolled(bioType.toLowerCase())) {
				Intent intent = new Intent();
				intent.putExtra("appId", "BiometricManager");
				intent.putExtra("id", "test "+bioType.toLowerCase());
				boolean statusVerify = biometricsManager.verify(bioType.toLowerCase(), new OnBiometricsVerifyListener() {
					@Override
					public void onVerificationPrepared() {}
					@Override
					public void onVerificationFinished(int engineNo, String mKeyID) {
						if(mKeyID != null) {
							gestureHandler.success(null);
						} else {
							gestureHandler.failure(null);
						}
					}
				}, intent);
				// A false return from verify gives failure at once, on the calling thread.
				if(!statusVerify) {
					gestureHandler.failure(null);
				}
			} else {
				gestureHandler.failure(null);
			}
		}
	}

	/**
	 * Method to deregister from biometric authentication.
	 * @param bioType Type of biometric
	 * @param gestureHandler Handler for success or error
	 */
	public void disableBiometricAuthentication(final String bioType, final GestureHandler gestureHandler) {
		// flushEngine receives the same appId and id that enrollment used, so the right entry is
		// removed.
		BiometricsManager biometricsManager = BiometricsManager.getInstance(context);
		if(biometricsManager.initialize()) {
			if(biometricsManager.hasEnrolled(bioType.toLowerCase())) {
				boolean status = biometricsManager.flushEngine(bioType.toLowerCase(), "BiometricManager", "test "+bioType.toLowerCase());
				if(status) {
					gestureHandler.success(null);
				} else {
					gestureHandler.failure(null);
				}
			} else {
				gestureHandler.failure(null);
			}
		}
	}

	/**
	 * Method to check if user is enrolled for Biometric authentication.
	 * @param bioType Type of biometric
	 * @return true if user is registered for the type else false
	 */
	public boolean checkIfBiometricAuthenticationEnabled(final String bioType) {
		// Returns false when BiometricsManager fails to initialize, as well as when nothing is
		// enrolled for the type.
		BiometricsManager biometricsManager = BiometricsManager.getInstance(context);
		if(biometricsManager.initialize()) {
			return biometricsManager.hasEnrolled(bioType.toLowerCase());
		}
		return false;
	}

	/**
	 * Method to fetch user token from IxnoDex
	 * @return User token
	 */
	public String getUserToken() {
		// Any error, including an uninitialized SDK, is printed and gives null.
		String userToken = null;
		try {
			GetProfileHttpClient getProfileHttpClient = new GetProfileHttpClient(getMirovelInstance());
			userToken = getProfileHttpClient.getUserToken();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return userToken;
	}

	/**
	 * Method used to fetch user id
	 * @return User id
	 * @throws Exception
	 */
	public String getUserId() throws Exception {
		// Sends the user token as {"token": …} by POST to baseUrl plus "/gesture/users/validate"
		// and returns reference_id from the reply. For example, baseUrl "B" gives
		// "B/gesture/users/validate". A null token gives null without any request.
		checkNetworkAvailable();
		String userToken = getUserToken();
		String referenceId = null;
		if(userToken != null) {
			try {
				String baseUrl = getMirovelInstance().getConfigModel().getBaseUrl();
				String url = baseUrl + "/gesture/users/validate";
				JSONObject userTokenObj = new JSONObject();
				userTokenObj.put("token", userToken);
				InputStream responseInputStream = UrlFactory.callIxnoDexServer(url, userTokenObj.toString(), "POST");
				JSONObject responseObj = null;
				if(responseInputStream != null) {
					// The stream is read as a JSON object; with no stream, or no reference_id in
					// the reply, the result is null.
					responseObj = (JSONObject) ProcessInputStream.convertStream(responseInputStream, "JSONObject");
				}
				referenceId = responseObj != null && responseObj.has("reference_id") ? responseObj.getString("reference_id") : null;
			} catch(JSONException e) {
				e.printStackTrace();
			} catch(Exception e) {
				throw e;
			}
		}
		return referenceId;
	}

	/**
	 * This method allows an application to send a crash report to IxnoDex server.
	 * @param exception Exception which needs to posted to IxnoDex server
	 * @throws Exception
	 */
	public static void sendCrashReportToServer(Throwable exception) throws Exception {
		// The stack trace is written into a string so it can go into the JSON report.
		StringWriter errors = new StringWriter();
		exception.printStackTrace(new PrintWriter(errors));
		// getUserId runs first, so the report needs the instance, a network connection and a
		// token. An exception there stops the report.
		final String userName = getInstance().getUserId();
		String baseUrl = getMirovelInstance().getConfigModel().getBaseUrl();
		String url = baseUrl + "/gesture/report";
		JSONObject traceObj = new JSONObject();
		// Device details come from the platform: the ANDROID_ID setting, the brand and model, and
		// the release and API level.
		traceObj.put("device", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
		traceObj.put("deviceName", Build.BRAND + " " + Build.MODEL);
		traceObj.put("version", Build.VERSION.RELEASE + "(API Level: " + Build.VERSION.SDK_INT + ")");
		final Date date = new Date();
		final Timestamp timestamp = new Timestamp(date.getTime());
		traceObj.put("timestamp", timestamp);
		// org.json removes a key whose value is null, so a throwable without a cause or message is
		// sent without those keys.
		traceObj.put("cause", exception.getCause());
		traceObj.put("message", exception.getMessage());
		traceObj.put("stack", errors.toString());
		traceObj.put("username", userName);
		// The server's reply is not read.
		UrlFactory.callIxnoDexServer(url, traceObj.toString(), "POST");
	}

	/**
	 * Uses the static context, so it needs initialize. Offline it throws
	 * InternetNotAvailableException, which is the first step of most public calls.
	 */
	private static void checkNetworkAvailable() throws Exception {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		if(activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
			throw new InternetNotAvailableException();
		}
	}

	/**
	 * This method will cleanup all user data from device and server.
	 * @throws Exception
	 */
	public void forgetAll() throws Exception {
		// The user id is resolved before deregistration. After forgetDevice succeeds, a DELETE
		// goes to baseUrl plus "/gesture/users/<id>/devices", for example
		// "/gesture/users/42/devices". Errors there and a failed deregistration are not reported
		// to the caller.
		final String userId = getUserId();
		forgetDevice(new GestureHandler() {
			@Override
			public void success(JSONObject data) {
				// With a null user id, only the device is deregistered and the server call is
				// skipped.
				if(userId != null) {
					try {
						String baseUrl = getMirovelInstance().getConfigModel().getBaseUrl();
						UrlFactory.callIxnoDexServer(baseUrl + "/gesture/users/" + userId + "/devices", null, "DELETE");
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
			@Override
			public void failure(JSONObject errorData) {

			}
		});
	}

	/**
	 * Empties the whole IXNODEX_SHAREDPREF file, including MOBILE_AUTH_ENABLED and TPA_ENROLL.
	 */
	private void clearData() {
		SharedPreferences sharedPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		IxnoDexSharedPreferences ixnoDexSharedPreferences = new IxnoDexSharedPreferences(context, sharedPref);
		ixnoDexSharedPreferences.edit().clear().apply();
	}

	/**
	 * Method used to register for changing existing PIN
	 * @param gestureHandler Handler for success or error
	 * @throws Exception
	 */
	public void changePIN(final GestureHandler gestureHandler) throws Exception {
		// No network check here. A create-PIN dialog bound to this handler takes the new PIN
		// through setPin. The current-PIN prompt arrives as LOGIN_TYPE LOGIN_WITH_PIN and is
		// answered with verifyPin. Results use CHANGE_PIN_STATUS, so the caller tells prompts from
		// results by their keys.
		getMirovelInstance().setCreatePinDialog(new IxnoDexCreatePinDialog_SDK(gestureHandler));
		getMirovelInstance().setCurrentPinDialog(new MirovelCurrentPinDialog() {
			@Override
			public void getCurrentPin(UserProfile userProfile, MirovelPinProvidedHandler mirovelPinProvidedHandler) {
				IxnoDexCurrentPinDialog_SDK.mirovelPinProvidedHandler = mirovelPinProvidedHandler;
				JSONObject pushObj = new JSONObject();
				try {
					pushObj.put("LOGIN_TYPE", "LOGIN_WITH_PIN");
					gestureHandler.success(pushObj);
				} catch (Exception e) {
					gestureHandler.failure(null);
				}
			}
		});
		getMirovelInstance().changePin(new MirovelChangePinHandler() {
			@Override
			public void pinChanged() {
				JSONObject successData = new JSONObject();
				try {
					successData.put("CHANGE_PIN_STATUS", "SUCCESS");
					gestureHandler.success(successData);
				} catch (JSONException e) {
					e.printStackTrace();
					gestureHandler.failure(null);
				}
			}

			@Override
			public void invalidCurrentPin(int remainingAttempts) {
				JSONObject errorData = new JSONObject();
				try {
					errorData.put("CHANGE_PIN_STATUS", "FAILURE");
					errorData.put("ERROR", "INVALID_PIN");
					errorData.put("REMAINING_ATTEMPTS", remainingAttempts);
					gestureHandler.failure(errorData);
				} catch (JSONException e) {
					e.printStackTrace();
					gestureHandler.failure(null);
				}
			}

			@Override
			public void pinChangeErrorTooManyPinFailures() {
				// Unlike the other paths that clear the preferences, this one clears them before
				// reporting the failure.
				JSONObject errorData = new JSONObject();
				try {
					errorData.put("CHANGE_PIN_STATUS", "FAILURE");
					errorData.put("ERROR", "INVALID_PIN");
					errorData.put("TOO_MANY_PIN_FAILURES", true);
					clearData();
					gestureHandler.failure(errorData);
				} catch (JSONException e) {
					e.printStackTrace();
					gestureHandler.failure(null);
				}
			}

			@Override
			public void pinChangeErrorInvalidClient() {
				JSONObject errorData = new JSONObject();
				try {
					errorData.put("CHANGE_PIN_STATUS", "FAILURE");
					errorData.put("ERROR", "CHANGE_PIN_ERROR");
					errorData.put("MESSAGE", "UNKNOWN");
					gestureHandler.failure(errorData);
				} catch (JSONException e) {
					e.printStackTrace();
					gestureHandler.failure(null);
				}
			}

			@Override
			public void pinChangeError() {
				JSONObject errorData = new JSONObject();
				try {
					errorData.put("CHANGE_PIN_STATUS", "FAILURE");
					errorData.put("ERROR", "CHANGE_PIN_ERROR");
					errorData.put("MESSAGE", "UNKNOWN");
					gestureHandler.failure(errorData);
				} catch (JSONException e) {
					e.printStackTrace();
					gestureHandler.failure(null);
				}
			}

			@Override
			public void pinChangeException(Exception e) {
				JSONObject errorData = new JSONObject();
				try {
					errorData.put("CHANGE_PIN_STATUS", "FAILURE");
					errorData.put("ERROR", "CHANGE_PIN_ERROR");
					errorData.put("MESSAGE", e.getMessage());
					gestureHandler.failure(errorData);
				} catch (JSONException e1) {
					e1.printStackTrace();
					gestureHandler.failure(null);
				}
			}
		});
	}

	public void fingerprintFallBackHandler() {
		// mirovelAuthenticatorFallbackHandler is set only during initialize's first setup. Before
		// that, this throws NullPointerException.
		mirovelAuthenticatorFallbackHandler.triggerFallback();
	}

	/**
	 * The captured PIN is taken and the field is cleared before the call, so one captured PIN
	 * serves at most one encrypt. Without a capture, null is passed. Errors are only printed.
	 */
	public static void encrypt(String type, byte[] key) {
		try {
			String userPin = getUserPin();
			setUserPin(null);
			AuthManager.encrypt(userPin, type, key);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any error is printed and gives null.
	 */
	public static String decrypt(String type, byte[] key) {
		String decrypted = null;
		try {
			decrypted = AuthManager.decrypt(type, key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return decrypted;
	}
}
