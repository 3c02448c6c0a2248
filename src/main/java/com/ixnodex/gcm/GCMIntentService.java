/*
 * Handles a push message handed over by a broadcast receiver: it logs the GCM message type and,
 * when available, the package of the foreground task. It then passes the message extras to the
 * gesture SDK instance. The SDK reports back through a handler that reads AUTH_TYPE,
 * FINGERPRINT_STATUS and related fields from a JSON object. The handler forwards a matching
 * GestureResponse name, with its arguments, to the shared callback session. A bundle with no
 * extras is not processed, exceptions are only printed, and the wake lock is released in every
 * case.
 */
package com.ixnodex.gcm;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.List;

import com.ixnodex.GestureSDKPlugin;
import com.ixnodex.actions.GestureCallbackSession;
import com.ixnodex.response.GestureResponse;
import com.ixnodex.utils.CallbackResultBuilder;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import ixnodex.edge.ev.com.gesturesdk.GestureHandler;
import ixnodex.edge.ev.com.gesturesdk.GestureSDK;

import org.json.JSONObject;

public class GCMIntentService extends IntentService {

	static final String TAG = "GestureCordovaPlugin Notifications";
	
	public GCMIntentService() {
		super("GCMIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			Bundle extras = intent.getExtras();
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
			// The getMessageType() intent parameter must be the intent you
			// received in your BroadcastReceiver.
			String messageType = gcm.getMessageType(intent);

			Log.d("GCMIntentService", "GCM Intent");
			// Extras of every message type, including send errors and deletions, reach
			// processBundle; the type only changes what is logged.
			if (!extras.isEmpty()) {
				if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
						.equals(messageType)) {
					Log.i(TAG, "Error");
				} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
						.equals(messageType)) {
					Log.i(TAG, "Deleted");
				} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
						.equals(messageType)) {
					Log.i(TAG, "Received: " + extras.toString());
				}
				ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
				// The first in the list of RunningTasks is always the foreground
				// task. The list is empty while the app has no task of its own, and
				// a task may have no top activity; the package name is then not logged.
				List<RunningTaskInfo> runningTasks = manager.getRunningTasks(1);
				if (!runningTasks.isEmpty() && runningTasks.get(0).topActivity != null) {
					RunningTaskInfo foregroundTaskInfo = runningTasks.get(0);
					ComponentName topActivity = foregroundTaskInfo.topActivity;
					String packageName = topActivity.getPackageName();
					Log.d("GCMIntentService", "package name: " + packageName);
				}
				
				// The SDK instance comes from a static accessor on the plugin class; an exception
				// from it or from processing is caught and printed below.
				processBundle(extras,GestureSDKPlugin.getGestureSDKInstance());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Releases the wake lock taken when the receiver started this service, after
			// processing and also when it failed.
			GCMBroadCastReceiver.completeWakefulIntent(intent);
		}
	}

	private void showNotification(Bundle extras) {
	}
	
	private void processBundle(Bundle extras,GestureSDK gestureSDK) throws Exception{
		Log.d("GCMIntentService", "ProcessBundle start");
		gestureSDK.processPushBundle(extras, new GestureHandler(){
			// One builder instance is reused by every branch of both callbacks of this handler.
			CallbackResultBuilder callbackResultBuilder = new CallbackResultBuilder();
			
			@Override
			public void success(JSONObject jsonObject) {
				if (jsonObject !=null){
				try{
				// Keys are read with getString, which throws JSONException when a key is missing;
				// the catch at the end prints it and no result is sent.
				if ("CONFIRM_WITH_PUSH".equalsIgnoreCase(jsonObject.getString("AUTH_TYPE"))){
					 GestureCallbackSession.getGestureCallback().sendPluginResult(
			 				 				callbackResultBuilder.withSuccessMethod(
					 				 				  				GestureResponse.NOTIFY_PUSH.getName(), jsonObject.getString("TITLE"))
					 				 								.withCallbackKept()
					 				 								.build());
				}else if ("CONFIRM_WITH_FINGERPRINT".equalsIgnoreCase(jsonObject.getString("AUTH_TYPE"))){
					
					// This test is a separate if, so FINGERPRINT_STATUS is checked again by the
					// chain below; the four status strings differ, so at most one result is sent
					// per call.
					if (jsonObject.getString("FINGERPRINT_STATUS").equalsIgnoreCase("ASK_FOR_FINGERPRINT_CONFIRMATION")){
						
						 				 GestureCallbackSession.getGestureCallback().sendPluginResult(
								 				 						callbackResultBuilder.withSuccessMethod(
										 				 				  				GestureResponse.CONFRIM_WITH_FINGERPRINT_PUSH.getName())
										 				 								.withCallbackKept()
										 				 								.build());
					}
					if(jsonObject.getString("FINGERPRINT_STATUS").equalsIgnoreCase("ASK_FOR_FINGERPRINT")){
		
						GestureCallbackSession.getGestureCallback().sendPluginResult(
		 				 						callbackResultBuilder.withSuccessMethod(
				 				 				  				GestureResponse.CONFRIM_WITH_FINGERPRINT.getName(), jsonObject.getString("TITLE"))
				 				 								.withCallbackKept()
				 				 								.build());
					}else if(jsonObject.getString("FINGERPRINT_STATUS").equalsIgnoreCase("FINGERPRINT_RECEIVED")){
						
						GestureCallbackSession.getGestureCallback().sendPluginResult(
		 				 				callbackResultBuilder.withSuccessMethod(
				 				 				  			   GestureResponse.FINGERPRINT_PROVIDED.getName(), jsonObject.getString("TITLE"))
										 				 	  .withCallbackKept()
										 				 	  .build());
						
					}else if(jsonObject.getString("FINGERPRINT_STATUS").equalsIgnoreCase("HIDE_FINGERPRINT_CONFIRMATION")){
					
						// Unlike the other branches, the argument is the fixed string
						// NOTIFICATION_CLOSE rather than the TITLE.
						GestureCallbackSession.getGestureCallback().sendPluginResult(
		 				 				callbackResultBuilder.withSuccessMethod(
				 				 				  			   GestureResponse.HIDE_FINGERPRINT.getName(), "NOTIFICATION_CLOSE")
				 				 				  			   .withCallbackKept()
				 				 				  			   .build());
						
					}
					
				}else if ("CONFIRM_WITH_PIN".equalsIgnoreCase(jsonObject.getString("AUTH_TYPE"))){
					// The attempt count and maximum are read as ints and sent as strings, so 1 and
					// 3 become "1" and "3"; a non-numeric value throws and nothing is sent.
					GestureCallbackSession.getGestureCallback().sendPluginResult(
	 				 				callbackResultBuilder.withSuccessMethod(
			 				 				  			   GestureResponse.PUSH_WITH_PIN.getName(), 
			 				 				  			   jsonObject.getString("TITLE"),Integer.toString(jsonObject.getInt("PUSH_WITH_PIN_ATTEMPT_COUNT")),Integer.toString(jsonObject.getInt("MAX_ATTEMPTS_PUSH_WITH_PIN")))
			 				 				  			    .withCallbackKept()
			 				 				  			   .build());
				}
				} catch (Exception e) {
					  e.printStackTrace();
				}
				}
				
				
			}

			// Only a fingerprint failure with status TRY_AGAIN is reported, and it goes out
			// through withSuccessMethod under the askForFingerprint name with argument TRY_AGAIN;
			// other failures are dropped, and a null error is caught and printed.
			@Override
			public void failure(JSONObject error) {
				  
					try {
						if("CONFIRM_WITH_FINGERPRINT".equalsIgnoreCase(error.getString("AUTH_TYPE")) && error.getString("FINGERPRINT_STATUS").equalsIgnoreCase("TRY_AGAIN")){
							
								GestureCallbackSession.getGestureCallback().sendPluginResult(
				 				callbackResultBuilder.withSuccessMethod(
		 				 				  			  GestureResponse.CONFRIM_WITH_FINGERPRINT.getName(), "TRY_AGAIN")
		 				 				  			   	.withCallbackKept()
		 				 				  			   	.build());					
							
						}
				
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
		

			
		});
	}
}
