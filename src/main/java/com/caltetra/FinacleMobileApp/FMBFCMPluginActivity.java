/*
 * Runs when a push notification is tapped. It copies each key and value of the JSON in the "data"
 * extra into a map flagged wasTapped=true, and passes that map to FCMPlugin.sendPushPayload. It
 * then brings MainActivity to the front and closes itself, showing no screen of its own.
 */
package com.caltetra.FinacleMobileApp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.gae.scaffolder.plugin.FCMPlugin;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Started when the user taps a push notification: hands the notification's payload (the "data"
 * extra) to the FCM plug-in as tapped, then brings up the main activity.
 */
public class FMBFCMPluginActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // wasTapped is put in first, so a payload key of the same name overwrites it.
        Map<String, Object> notificationData = new HashMap<>();
        notificationData.put("wasTapped", true);
        Bundle extras = getIntent().getExtras();
        // Without a data extra, the plug-in still receives a map holding only wasTapped.
        if (extras != null && extras.getString("data") != null) {
            try {
                JSONObject payLoad = new JSONObject(extras.getString("data"));
                Iterator<String> iter = payLoad.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    notificationData.put(key, payLoad.get(key));
                }
            } catch (JSONException e) {
                // A payload that does not parse is only logged, and the map still goes out with
                // wasTapped alone.
                Log.d("FCM", "\tUnreadable notification data: " + e.getMessage());
            }
        }
        FCMPlugin.sendPushPayload(notificationData);

        Intent main = new Intent(this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a running MainActivity and removes the activities above
        // it, instead of stacking a second instance.
        main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(main);
        finish();
    }
}
