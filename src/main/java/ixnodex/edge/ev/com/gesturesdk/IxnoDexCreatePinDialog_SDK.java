/*
 * Bridges the authentication SDK's create-PIN dialog to a GestureHandler: a prompt becomes a
 * success JSON with MESSAGE set to SHOW_CREATE_PIN, and each PIN-policy rejection becomes a
 * failure JSON keyed by its flag. The reply handler is held in a static field shared by all
 * instances, so the latest prompt replaces any earlier one.
 */
package ixnodex.edge.ev.com.gesturesdk;

import com.mirovel.mobile.sdk.android.library.handlers.MirovelPinProvidedHandler;
import com.mirovel.mobile.sdk.android.library.model.entity.UserProfile;
import com.mirovel.mobile.sdk.android.library.utils.dialogs.MirovelCreatePinDialog;

import org.json.JSONObject;

/**
 * Turns the authentication SDK's create-PIN prompt and PIN-policy rejections into JSON for a
 * GestureHandler. Without a handler the prompt's reply handler is only kept for setPin.
 */
public class IxnoDexCreatePinDialog_SDK implements MirovelCreatePinDialog {

	/**
	 * The SDK's reply handler of the most recent create-PIN prompt; GestureSDK.setPin answers it.
	 */
	static MirovelPinProvidedHandler mirovelPinProvidedHandler;
	private GestureHandler gestureHandler;

	public IxnoDexCreatePinDialog_SDK() {
	}

	public IxnoDexCreatePinDialog_SDK(GestureHandler gestureHandler) {
		this.gestureHandler = gestureHandler;
	}

	@Override
	public void createPin(UserProfile userProfile, MirovelPinProvidedHandler mirovelPinProvidedHandler) {
		// Stored before the handler check, so setPin can answer the prompt even when nothing is
		// reported.
		IxnoDexCreatePinDialog_SDK.mirovelPinProvidedHandler = mirovelPinProvidedHandler;
		if(gestureHandler != null) {
			JSONObject pushObj = new JSONObject();
			try {
				pushObj.put("MESSAGE", "SHOW_CREATE_PIN");
				gestureHandler.success(pushObj);
			} catch (Exception e) {
				// Any exception while building the message still reaches the caller, as a failure
				// with null data.
				gestureHandler.failure(null);
			}
		}
	}

	@Override
	public void pinTooShort() {
		sendPinError("PIN_TOO_SHORT", null);
	}

	@Override
	public void pinShouldNotBeASequence() {
		sendPinError("PIN_SHOULD_NOT_BE_A_SEQUENCE", null);
	}

	@Override
	public void pinShouldNotUseSimilarDigits(int maxSimilarDigits) {
		sendPinError("PIN_SHOULD_NOT_USE_SIMILAR_DIGITS", maxSimilarDigits);
	}

	@Override
	public void pinBlackListed() {
		sendPinError("PIN_BLACKLISTED", null);
	}

	/**
	 * For maxSimilarDigits 2 this sends {"PIN_SHOULD_NOT_USE_SIMILAR_DIGITS": true,
	 * "MAX_SIMILAR_DIGITS": 2}; the other rules pass null, so only their flag is set to true.
	 */
	private void sendPinError(String flag, Integer maxSimilarDigits) {
		if(gestureHandler != null) {
			JSONObject errorData = new JSONObject();
			try {
				errorData.put(flag, true);
				if(maxSimilarDigits != null) {
					errorData.put("MAX_SIMILAR_DIGITS", maxSimilarDigits.intValue());
				}
				gestureHandler.failure(errorData);
			} catch (Exception e) {
				gestureHandler.failure(null);
			}
		}
	}
}
