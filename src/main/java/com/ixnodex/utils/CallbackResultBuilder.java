package com.ixnodex.utils;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the plugin result of an event: {"method": name, "args": [...]}, OK for a success method
 * and ERROR for an error method. Each with*Method call replaces the event set before.
 */
public class CallbackResultBuilder {

	private PluginResult.Status status;
	private String method;
	private String[] args;
	private boolean keepCallback;

	public CallbackResultBuilder withSuccessMethod(String method, String... args) {
		return withMethod(PluginResult.Status.OK, method, args);
	}

	public CallbackResultBuilder withErrorMethod(String method, String... args) {
		return withMethod(PluginResult.Status.ERROR, method, args);
	}

	public CallbackResultBuilder withCallbackKept() {
		keepCallback = true;
		return this;
	}

	public PluginResult build() {
		JSONObject message = new JSONObject();
		try {
			message.put("method", method);
			message.put("args", new JSONArray(args));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		PluginResult pluginResult = new PluginResult(status, message);
		pluginResult.setKeepCallback(keepCallback);
		return pluginResult;
	}

	private CallbackResultBuilder withMethod(PluginResult.Status status, String method, String[] args) {
		this.status = status;
		this.method = method;
		this.args = args;
		return this;
	}
}
