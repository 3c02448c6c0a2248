/*
 * Turns an incoming push payload into a posted Android notification, and can also decrypt an
 * encrypted payload field before that happens. notificationViewGenerate parses the "payload" extra
 * into the shared jsonObj field, and getValue reads from that field. It then builds the tap
 * target, any picture or big-text style, and any action buttons, and posts the notification under
 * the id count. Action buttons fire the nested NotificationActionService, which cancels the
 * notification by that same id and then dials, opens a link or reopens the app. The same id is
 * used as the notification id, as the PendingIntent request code and for the expiry cancel.
 */
package com.caltetra.FinacleMobileApp;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMUtil {

    /**
     * Parsed payload shared by notificationViewGenerate and getValue; it must be assigned before
     * getValue is called.
     */
    private JSONObject jsonObj;
    public NotificationManager notificationManager;
    /**
     * Notification id and PendingIntent request code for every intent this instance builds, so
     * each instance posts and cancels a single notification.
     */
    int count = 0;

    public GCMUtil(int count){
        this.count = count;
    }

    public void notificationViewGenerate(Context mContext,
                                         Intent intentParam) {

        // Stored in the field because the delayed cancel in messageExpiry reads it later.
        notificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);

        String json_info = intentParam.getExtras().getString("payload");

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);

        Bundle bundle = new Bundle();

        try {
            jsonObj = new JSONObject(json_info);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // The bundle carries the whole payload as "data" plus the id as a string, and becomes the
        // extras of the tap intent and of every button intent.
        bundle.putString("data", jsonObj.toString());
        bundle.putString("notificationId", Integer.toString(count));

        // Each lookup returns "" when the key is absent, so every later check for "" treats a
        // missing field and an empty one alike.
        String message = getValue("message");
        String alert = getValue("alert");
        String target_type = getValue("targettype");
        String target = getValue("target");
        String loginFlag = getValue("loginrequired");
        String contents = getValue("content");
        String image = getValue("image");
        String button = getValue("buttonName");
        String actions = getValue("actions");
        // split takes a regex, so the pipe is escaped; "Call|Visit" gives ["Call","Visit"], and ""
        // gives a single empty element. Button labels and actions are paired by position.
        String[] diffButtons = button.split("\\|");
        String[] diffActions = actions.split("\\|");

        String expiry_time = getValue("expiryTime");

        if (!expiry_time.equalsIgnoreCase("")) {
            // system is passing expiry time in milliseconds.
            messageExpiry(expiry_time);
        }

        Intent intent;

        // A "LINK" target opens the target URI in whatever app handles it; any other type reopens
        // FMBFCMPluginActivity with the payload bundle, reusing an existing instance at the top of
        // the stack.
        if (target_type.equalsIgnoreCase("LINK")) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(target));
        } else {
            intent = new Intent(mContext, FMBFCMPluginActivity.class);
            intent.putExtras(bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        Intent buttonIntents[] = new Intent[diffActions.length];

        // Request code count keeps this notification's PendingIntent apart from other
        // notifications, and FLAG_CANCEL_CURRENT replaces an older one that has the same code.
        PendingIntent pIntent = PendingIntent.getActivity(mContext, count,
                intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        builder.setContentTitle(alert).setContentText(message)
                .setAutoCancel(true).setSmallIcon(R.drawable.notiicon)
                .setContentIntent(pIntent).setAutoCancel(true);

        if (!image.equals("")) {

            // A value without "www" is treated as a drawable resource name in this package;
            // anything else is fetched as a URL on the calling thread.
            if (!image.contains("www")) {
                int res_ID = mContext.getApplicationContext().getResources()
                        .getIdentifier(image, "drawable", mContext.getApplicationContext().getPackageName());
                Bitmap bitmap_image = BitmapFactory.decodeResource(
                        mContext.getResources(), res_ID);

                android.support.v4.app.NotificationCompat.BigPictureStyle style = new android.support.v4.app.NotificationCompat.BigPictureStyle().bigPicture(bitmap_image)
                        .setSummaryText(message);

                builder.setStyle(style);
            } else {
                android.support.v4.app.NotificationCompat.BigPictureStyle style = new android.support.v4.app.NotificationCompat.BigPictureStyle().bigPicture(getBitmapFromURL(image));

                builder.setStyle(style);
            }
        }

        // A builder holds one style, so when login is not required this big-text style replaces
        // any picture style set above.
        if (loginFlag.equalsIgnoreCase("false")){
            android.support.v4.app.NotificationCompat.BigTextStyle bigTextStyle = new android.support.v4.app.NotificationCompat.BigTextStyle()
                    .setBigContentTitle(alert)
                    .setSummaryText(contents)
                    .bigText(message);

            builder.setStyle(bigTextStyle);
        }

        if (!button.equalsIgnoreCase("")) {

            if (button.contains("|")) {

                for (int i = 0; i < diffButtons.length; i++) {

                    // The action name also serves as a payload key, so an action "CALL" takes its
                    // number from the payload field "CALL".
                    buttonIntents[i] = buttonIntent(mContext, intentParam, diffActions[i], getValue(diffActions[i]));
                    buttonIntents[i].putExtras(bundle);

                    // Every button shares request code count, so the differing intent actions are
                    // what keep their PendingIntents apart.
                    PendingIntent buttonPendingIntent = PendingIntent.getService(mContext, count, buttonIntents[i], PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                    builder.addAction(0, diffButtons[i], buttonPendingIntent);
                }
            } else {
                Intent singleButtonIntent = buttonIntent(mContext, intentParam, actions, getValue(actions));
                singleButtonIntent.putExtras(bundle);
                PendingIntent buttonPendingIntent = PendingIntent.getService(mContext, count, singleButtonIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                builder.addAction(0, button, buttonPendingIntent);
            }
        }

        NotificationManager mNotificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // Vibration timings in milliseconds, alternating wait and vibrate: start at once, vibrate
        // 100, pause 200, vibrate 300.
        long[] pattern = {0, 100, 200, 300};

        builder.setVibrate(pattern);
        builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
        // Posting under count lets messageExpiry and the button service cancel this exact
        // notification.
        mNotificationManager.notify(count, builder.build());
    }

    /**
     * Cancels the notification expiry_time milliseconds after it is posted; a value that is not an
     * int throws NumberFormatException from parseInt.
     */
    private void messageExpiry(final String expiry_time) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // This Handler binds to the current thread's Looper, and the outer post to the
                // main looper is what guarantees one exists here.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notificationManager.cancel(count);
                    }
                }, Integer.parseInt(expiry_time));
            }
        });
    }

    /**
     * Check if application is in foreground or not
     */
    protected boolean applicationInForeGround(Context context) {
        // True only when the first running task's top activity belongs to this package; an empty
        // task list gives false.
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningTaskInfo> tasks = activityManager
                .getRunningTasks(Integer.MAX_VALUE);
        return !tasks.isEmpty() && tasks
                .get(0)
                .topActivity
                .getPackageName()
                .toString()
                .equalsIgnoreCase(
                        context.getPackageName().toString());
    }

    /**
     * Read JSON data
     */
    private String getValue(String key) {

        // JSONObject.getString coerces non-string values to text, and both a missing key and a
        // failed read fall through to "".
        if (jsonObj.has(key)) {
            try {
                return jsonObj.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    /**
     * Downloads and decodes the image at strURL, returning null when an IOException occurs or the
     * data cannot be decoded.
     */
    public Bitmap getBitmapFromURL(String strURL) {
        Bitmap myBitmap = null;
        try {
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return myBitmap;
    }

    /**
     * Maps an action name, compared without case, to a NotificationActionService intent: CALL and
     * LINK carry the value, CANCEL carries only the id, and any other name becomes APP. Each
     * intent holds the id as a string, because onHandleIntent parses it back with
     * Integer.parseInt.
     */
    private Intent buttonIntent(Context context, Intent intent, String action, String value) {

        Intent actionIntent;

        if (action.equalsIgnoreCase("CALL")) {
            actionIntent = new Intent(context, NotificationActionService.class).setAction("CALL");
            actionIntent.putExtra("value", value);
            actionIntent.putExtra("notificationId", Integer.toString(count));
        } else if (action.equalsIgnoreCase("LINK")) {
            actionIntent = new Intent(context, NotificationActionService.class).setAction("LINK");
            actionIntent.putExtra("value", value);
            actionIntent.putExtra("notificationId", Integer.toString(count));
        } else if (action.equalsIgnoreCase("CANCEL")) {
            actionIntent = new Intent(context, NotificationActionService.class).setAction("CANCEL");
            actionIntent.putExtra("notificationId", Integer.toString(count));
        } else {
            actionIntent =
                    new Intent(context, NotificationActionService.class).setAction("APP");
            actionIntent.putExtra("notificationId", Integer.toString(count));
            actionIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        return actionIntent;
    }

    /**
     * Runs the button actions off the main thread; each request first removes the notification it
     * came from.
     */
    public static class NotificationActionService extends IntentService {

        public NotificationActionService() {
            super(NotificationActionService.class.getSimpleName());
        }

        @Override
        protected void onHandleIntent(Intent intent) {
            String action = intent.getAction().toString();

            int notificationID = Integer.parseInt(intent.getExtras().getString("notificationId"));

            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(notificationID);

            if (action.equalsIgnoreCase("CALL")) {

                Intent callIntent = new Intent(Intent.ACTION_CALL);
                // NEW_TASK is needed because the activity is started from a service context rather
                // than an activity.
                callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // ACTION_CALL dials immediately, which requires the CALL_PHONE permission.
                callIntent.setData(Uri.parse("tel:" + intent.getExtras().getString("value")));
                startActivity(callIntent);
            } else if (action.equalsIgnoreCase("LINK")) {

                Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                viewIntent.setData(Uri.parse(intent.getExtras().getString("value")));
                viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(viewIntent);
            } else if (action.equalsIgnoreCase("APP")) {
                Intent appIntent = new Intent(getApplicationContext(), FMBFCMPluginActivity.class);
                // Forwards the "data" payload string that the button intent got from the
                // notification bundle.
                appIntent.putExtra("data", intent.getExtras().getString("data"));
                appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(appIntent);
            }
        }
    }

    /**
     * Removes every notification this app has posted, whatever its id.
     */
    public void clearNotifications(Context mContext) {
        NotificationManager nm = (NotificationManager)
                mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
    }

    /**
     * Splits the input into fixed-width fields and, when the first field matches the expected
     * marker, decrypts the rest using AES-CBC. It returns "" when the marker differs or any step
     * throws.
     */
    public String decryptURL(String encryptedValue){

        String result = "";
        String key_hash = "";
        String salt_hex = "";
        String Iv_hex = "";
        String passPhrase = "";
        String aesString = "";

        // Layout: hash key, salt, IV, pass phrase, then the Base64 cipher text
        String arraySplit[] = new String[5];
        // Field start offsets: 6 characters of marker, 32 of salt hex, 32 of IV hex and 16 of
        // passphrase, and the cipher text runs from 86 to the end. A 100-character input gives
        // widths 6, 32, 32, 16 and 14; anything shorter than 86 makes substring throw, and the
        // method returns "".
        int index[] = new int[5];
        index[0] = 0;
        index[1] = 6;
        index[2] = 38;
        index[3] = 70;
        index[4] = 86;

        try {
            for (int i = 0; i < arraySplit.length; i++) {
                if (i == arraySplit.length - 1) {
                    arraySplit[i] = encryptedValue.substring(index[i], encryptedValue.length());
                } else {
                    arraySplit[i] = encryptedValue.substring(index[i], index[i + 1]);
                }
            }

            key_hash = arraySplit[0];
            if(key_hash.equalsIgnoreCase("4f1cef")){
                salt_hex = "0x" + arraySplit[1].toUpperCase();
                Iv_hex = "0x" + arraySplit[2].toUpperCase();
                passPhrase = arraySplit[3];
                aesString = arraySplit[4];

                byte[] salt = SecurityUtility.hexStringToByteArray(salt_hex);

                byte[] ivByte = SecurityUtility.hexStringToByteArray(Iv_hex);

                // Derives a 128-bit key with PBKDF2-HMAC-SHA1 over 1000 iterations, using the
                // passphrase and salt carried in the input itself.
                PBEKeySpec pbeKeySpec = new PBEKeySpec(passPhrase.toCharArray(), salt, 1000, 128);

                SecretKey tmp = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(pbeKeySpec);

                SecretKey key = new SecretKeySpec(tmp.getEncoded(), "AES");

                IvParameterSpec iv = new IvParameterSpec(ivByte);

                Cipher ciphr = Cipher.getInstance("AES/CBC/PKCS5Padding");
                ciphr.init(Cipher.DECRYPT_MODE,key,iv);
                // The Base64-decoded cipher text is decrypted and unpadded with PKCS5; the bytes
                // become text in the platform default charset.
                result = new String(ciphr.doFinal(Base64EncoderDecoder.decode(aesString)));
            }

        } catch(Exception e){
            e.printStackTrace();
        }

        return result;
    }

    /**
     * When the payload string holds a "p1" field, replaces the whole "payload" entry with the
     * decrypted JSON object. If decryption returns "", building the JSONObject throws, the
     * exception is caught and msg stays as it was.
     */
    public void decryptPayload(JSONObject msg) {
        if (msg.has("payload")) {
            JSONObject payloadJson;
            try {
                payloadJson = new JSONObject((String) msg.get("payload"));
                if (payloadJson.has("p1")) {
                    String payloadContent = decryptURL((String) payloadJson.get("p1"));
                    msg.put("payload", new JSONObject(payloadContent));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
