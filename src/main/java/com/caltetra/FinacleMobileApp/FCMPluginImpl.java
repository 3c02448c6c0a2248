/*
 * Copies every key of an incoming push payload into a map, adds a not-tapped flag and a fixed
 * action tag, then forwards the map to FCMPlugin.sendPushPayload.
 */
package com.caltetra.FinacleMobileApp;

import android.content.Context;
import android.util.Log;

import com.gae.scaffolder.plugin.FCMPlugin;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FCMPluginImpl implements IFCMPlugin{
    @Override
    public void pushPayLoadToPlugin(Context mContext, JSONObject payLoad) {
        Map<String, Object> notificationData = new HashMap<>();
        // Set before the copy loop, so a payload key named wasTapped overwrites this false.
        notificationData.put("wasTapped",false);
        Iterator<String> iter = payLoad.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            try {
                Object value = payLoad.get(key);
                Log.d("FCM", "\tKey: " + key + " Value: " + value);
                notificationData.put(key,value);
            } catch (JSONException e) {
                // A key whose value cannot be read is logged and skipped, and the remaining keys
                // are still copied.
                e.printStackTrace();
            }
        }
        // Put after the loop, so this value always replaces any action key the payload carried.
        notificationData.put("action","pushJSONWriter");
        Log.d("FCM", "\tNotification Data: " + notificationData.toString());
        FCMPlugin.sendPushPayload( notificationData);
    }
}
