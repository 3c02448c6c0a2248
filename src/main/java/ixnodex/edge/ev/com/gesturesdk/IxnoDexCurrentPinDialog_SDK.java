package ixnodex.edge.ev.com.gesturesdk;

import com.mirovel.mobile.sdk.android.library.handlers.MirovelPinProvidedHandler;
import com.mirovel.mobile.sdk.android.library.model.entity.UserProfile;
import com.mirovel.mobile.sdk.android.library.utils.dialogs.MirovelCurrentPinDialog;

/**
 * The current-PIN prompt installed at initialize: it keeps the SDK's reply handler, which
 * GestureSDK.verifyPin answers.
 */
public class IxnoDexCurrentPinDialog_SDK implements MirovelCurrentPinDialog {

	/**
	 * The SDK's reply handler of the most recent current-PIN prompt.
	 */
	static MirovelPinProvidedHandler mirovelPinProvidedHandler;

	@Override
	public void getCurrentPin(UserProfile userProfile, MirovelPinProvidedHandler mirovelPinProvidedHandler) {
		IxnoDexCurrentPinDialog_SDK.mirovelPinProvidedHandler = mirovelPinProvidedHandler;
	}
}
