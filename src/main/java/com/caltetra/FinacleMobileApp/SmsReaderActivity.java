/*
 * A background service that, while running, listens for the system's SMS-received broadcast and
 * sends the text of each arriving message to the callback held in
 * SmsReaderPlugin.SmsReadCallbackContext. The receiver is registered in onCreate and unregistered
 * in onDestroy, so messages are relayed only between the service's start and stop. Each result is
 * sent with keep-callback set, so one JavaScript callback receives every later message.
 */
package com.caltetra.FinacleMobileApp;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;

/**
 * Service started by SmsReaderPlugin: listens for incoming SMS and hands each message's text
 * to SmsReaderPlugin.SmsReadCallbackContext (the callback is kept for the next message).
 */
public class SmsReaderActivity extends Service {
    private final BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            StringBuilder body = new StringBuilder();
            // A long SMS arrives as several parts, and their bodies are joined in order into one
            // text.
            for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
                body.append(message.getMessageBody());
            }
            CallbackContext callbackContext = SmsReaderPlugin.SmsReadCallbackContext;
            // With no callback stored yet, the message is dropped, not queued.
            if (callbackContext != null) {
                PluginResult result = new PluginResult(PluginResult.Status.OK, body.toString());
                result.setKeepCallback(true);
                callbackContext.sendPluginResult(result);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        // From API 33 (TIRAMISU) a receiver registered at runtime must state whether it is
        // exported; it is exported so that the system's SMS broadcast can reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(smsReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(smsReceiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(smsReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and is only ever started.
        return null;
    }
}
