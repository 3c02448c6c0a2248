package ixnodex.edge.ev.com.gesturesdk;

import com.mirovel.mobile.sdk.android.library.model.entity.UserProfile;
import com.mirovel.mobile.sdk.android.library.utils.dialogs.MirovelFingerprintDialog;

/**
 * The fingerprint dialog installed at initialize; it shows nothing. Authentication installs its
 * own dialog that reports the fingerprint states.
 */
public class IxnoDexFingerprintDialog_SDK implements MirovelFingerprintDialog {

	@Override
	public void showFingerprintPopup(UserProfile userProfile) {
	}

	@Override
	public void closeFingerprintPopup() {
	}

	@Override
	public void onFingerprintReceived() {
	}
}
