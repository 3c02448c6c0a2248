package ixnodex.edge.ev.com.gesturesdk;

import org.json.JSONObject;

/**
 * Receives the results and prompts of a GestureSDK call as JSON data; either may be null.
 */
public interface GestureHandler {

	void success(JSONObject data);

	void failure(JSONObject data);
}
