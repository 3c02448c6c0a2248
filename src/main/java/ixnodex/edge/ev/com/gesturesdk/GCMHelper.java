package ixnodex.edge.ev.com.gesturesdk;

import android.content.Context;

import com.caltetra.FinacleMobileApp.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Registers the app with the push service under the sender id of res/values (gcm_sender_id).
 * Both calls do network I/O and must not run on the main thread.
 */
public class GCMHelper {

	private final Context context;

	public GCMHelper(Context context) {
		this.context = context;
	}

	/**
	 * @return the registration id the authentication SDK enrols for push
	 */
	public String registerForGCMService() throws IOException {
		return GoogleCloudMessaging.getInstance(context).register(context.getString(R.string.gcm_sender_id));
	}

	public void unRegisterFromGCM() throws IOException {
		GoogleCloudMessaging.getInstance(context).unregister();
	}
}
