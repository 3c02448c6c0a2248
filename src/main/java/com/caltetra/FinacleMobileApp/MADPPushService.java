/*
 * Receives each Firebase message, flattens it into one JSON object, decrypts its payload when
 * needed and hands it to the Cordova plugin while the app is in the foreground. It then stores the
 * object in the local JSONStore "push" collection and posts a notification through GCMUtil. The
 * static counter gives each message its own notification id within the process. The order matters:
 * decryption runs before the object is serialized into the intent, while the userId default added
 * during storage comes after and never reaches the notification.
 */
package com.caltetra.FinacleMobileApp;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.jsonstore.api.JSONStore;
import com.jsonstore.api.JSONStoreAddOptions;
import com.jsonstore.api.JSONStoreCollection;
import com.jsonstore.api.JSONStoreInitOptions;
import com.jsonstore.database.SearchFieldType;
import com.jsonstore.exceptions.JSONStoreAddException;
import com.jsonstore.exceptions.JSONStoreCloseAllException;
import com.jsonstore.exceptions.JSONStoreDatabaseClosedException;
import com.jsonstore.exceptions.JSONStoreFileAccessException;
import com.jsonstore.exceptions.JSONStoreInvalidPasswordException;
import com.jsonstore.exceptions.JSONStoreInvalidSchemaException;
import com.jsonstore.exceptions.JSONStoreMigrationException;
import com.jsonstore.exceptions.JSONStoreSchemaMismatchException;
import com.jsonstore.exceptions.JSONStoreTransactionDuringInitException;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for Receiving payload from FCM Cloud
 */
public class MADPPushService extends FirebaseMessagingService {
    /**
     * Incremented once per message and used as the notification id; it restarts at 0 when the
     * process does.
     */
    public static int count = 0;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Context mContext = getApplicationContext();
        GCMUtil gcmUtil = new GCMUtil(count++);
        Intent intent = new Intent();
        JSONObject payLoad = formPayLoadFromRemoteMessage(remoteMessage);

        gcmUtil.decryptPayload(payLoad);

        intent.putExtra("payload", payLoad.toString());

        if (gcmUtil.applicationInForeGround(mContext)) {
            IFCMPlugin fcmPlugin = new FCMPluginImpl();
            fcmPlugin.pushPayLoadToPlugin(mContext, payLoad);
        }

        writeDetailsToJSON(payLoad);

        gcmUtil.notificationViewGenerate(mContext, intent);
    }

    private JSONObject formPayLoadFromRemoteMessage(RemoteMessage pRemoteMsg) {
        JSONObject jObj = new JSONObject();
        try {

            if (pRemoteMsg.getNotification() != null) {
                // Title and body go under "alert" and "message"; data keys are copied afterwards,
                // so a data entry with either name overrides them.
                jObj.put("alert", pRemoteMsg.getNotification().getTitle());
                jObj.put("message", pRemoteMsg.getNotification().getBody());
            }
            for (String key : pRemoteMsg.getData().keySet()) {
                Object value = pRemoteMsg.getData().get(key);
                Log.d("FCM", "\tKey: " + key);
                jObj.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jObj;
    }

    /**
     * Write arrived payload to Local JSON Store
     */
    private void writeDetailsToJSON(JSONObject jsonObj) {

        try {
            JSONStoreCollection pushCollection = new JSONStoreCollection("push");
            // Indexes "userId" as a string and "type" as an integer for searches within the push
            // collection.
            pushCollection.setSearchField("userId", SearchFieldType.STRING);
            pushCollection.setSearchField("type", SearchFieldType.INTEGER);

            JSONStoreInitOptions init = new JSONStoreInitOptions();
            init.setUsername("storeuser");
            init.setPassword("<JSONSTORE_PASSWORD>");

            if (!jsonObj.has("userId")) {
                // Messages without a recipient are stored under "__ALL__"; this mutates the
                // caller's object too.
                jsonObj.put("userId", "__ALL__");
            }

            List<JSONStoreCollection> collections = new LinkedList<JSONStoreCollection>();
            collections.add(pushCollection);
            JSONStore.getInstance(getApplicationContext()).openCollections(collections, init);
            JSONStore.getInstance(getApplicationContext())
                    .getCollectionByName("push");

            JSONStoreAddOptions options = new JSONStoreAddOptions();
            // Adds the record marked dirty; each JSONStore or JSON failure is only printed, so a
            // failed store never stops the notification from being posted.
            options.setMarkDirty(true);
            pushCollection.addData(jsonObj, options);
        } catch (JSONStoreInvalidSchemaException e) {
            e.printStackTrace();
        } catch (JSONStoreFileAccessException e) {
            e.printStackTrace();
        } catch (JSONStoreMigrationException e) {
            e.printStackTrace();
        } catch (JSONStoreCloseAllException e) {
            e.printStackTrace();
        } catch (JSONStoreInvalidPasswordException e) {
            e.printStackTrace();
        } catch (JSONStoreSchemaMismatchException e) {
            e.printStackTrace();
        } catch (JSONStoreTransactionDuringInitException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (JSONStoreAddException e) {
            e.printStackTrace();
        } catch (JSONStoreDatabaseClosedException e) {
            e.printStackTrace();
        }
    }
}
