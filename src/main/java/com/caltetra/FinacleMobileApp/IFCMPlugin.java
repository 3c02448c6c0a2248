package com.caltetra.FinacleMobileApp;

import android.content.Context;

import org.json.JSONObject;

/***
 * Callback Interface for Push Notification
 */
public interface IFCMPlugin {
	/**
	 * Pass Push Notification payload to plugin
	 *
	 * @param pContext
	 * 			Current Activity Context
	 * @param pPayLoadJSON
	 * 			payload in JSON Object format
	 */
	public void pushPayLoadToPlugin(Context pContext, JSONObject pPayLoadJSON);
}
