// Stand-in: Google's push-service client, which no served registry holds. register hands out a
// registration id for this app installation (kept until unregister); no message ever arrives from
// a server, so a push is a broadcast the caller sends to the app's receiver itself.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private static GoogleCloudMessaging instance;
    private final Context context;
    private String registrationId;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging(context);
        }
        return instance;
    }

    /** The message_type extra of a received push; a plain message carries none. */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type == null ? MESSAGE_TYPE_MESSAGE : type;
    }

    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0 || senderIds[0] == null || senderIds[0].isEmpty()) {
            throw new IOException("INVALID_SENDER");
        }
        if (registrationId == null) {
            registrationId = context.getPackageName() + ":" + UUID.randomUUID();
        }
        return registrationId;
    }

    public synchronized void unregister() throws IOException {
        if (registrationId == null) {
            throw new IOException("NOT_REGISTERED");
        }
        registrationId = null;
    }
}
