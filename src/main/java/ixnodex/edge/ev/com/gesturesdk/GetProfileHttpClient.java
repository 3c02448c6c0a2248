package ixnodex.edge.ev.com.gesturesdk;

import com.mirovel.mobile.sdk.android.library.MirovelClient;

/**
 * Gives the token of the user the authentication SDK has authenticated; the gesture server
 * validates it.
 */
public class GetProfileHttpClient {

	private final MirovelClient mirovelClient;

	public GetProfileHttpClient(MirovelClient mirovelClient) {
		this.mirovelClient = mirovelClient;
	}

	/**
	 * @return the user's access token, or null when no user is authenticated
	 */
	public String getUserToken() {
		return mirovelClient.getAccessToken();
	}
}
