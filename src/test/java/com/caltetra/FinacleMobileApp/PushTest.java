/*
 * Exercises the app's push notifications under Robolectric. GCMUtil builds notifications from a
 * JSON payload, and their PendingIntents lead either to FMBFCMPluginActivity or to
 * NotificationActionService. MADPPushService takes RECEIVE intents, posts a notification and
 * stores each message in the push table of storeuser.sqlite. The FCMPlugin and NotificationHandler
 * plug-ins answer through the Cordova bridge; tests that check a JavaScript callback call
 * registerNotification first.
 */
package com.caltetra.FinacleMobileApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The number given to GCMUtil is the id the notification is posted under, so id 7 here is read
     * back from the shadow NotificationManager.
     */
    private static Notification show(Context context, String payload) {
        Intent intent = new Intent();
        intent.putExtra("payload", payload);
        new GCMUtil(7).notificationViewGenerate(context, intent);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(7);
    }

    @Test
    public void notificationHandlerClearsNotifications() throws Exception {
        AppBridge app = new AppBridge();
        NotificationManager nm = (NotificationManager) app.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        show(app.activity, "{\"alert\":\"Offer\",\"message\":\"New rates\"}");
        // One notification shows before the call, so the later count of zero shows that
        // clearNotifications removed it.
        assertEquals(1, shadowOf(nm).size());
        String cleared = app.exec("NotificationHandler", "clearNotifications", "[]");
        // An unknown action fails with status 9 (ERROR) and the plug-in's own text.
        String unknown = app.exec("NotificationHandler", "clear", "[]");
        assertTrue(cleared, cleared.contains("S01 NotificationHandler1 "));
        assertEquals(0, shadowOf(nm).size());
        assertTrue(unknown, unknown.contains("F09 NotificationHandler2 sInvalid action passed"));
    }

    @Test
    public void tappedNotificationHandsThePayloadToTheFcmPluginAndBringsUpTheApp() throws Exception {
        AppBridge app = new AppBridge();
        app.exec("FCMPlugin", "registerNotification", "[]");
        Notification n = show(app.activity, "{\"alert\":\"Offer\",\"message\":\"New rates\",\"offerId\":\"42\"}");
        // getSavedIntent recovers the Intent inside the content PendingIntent; starting
        // FMBFCMPluginActivity with it replays the user's tap.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        Robolectric.buildActivity(FMBFCMPluginActivity.class, tap).setup();
        // The tap reaches the page as a javascript: call with wasTapped true, and MainActivity is
        // then the next activity started on the application.
        String js = app.poll();
        Intent next = shadowOf(app.activity.getApplication()).getNextStartedActivity();
        assertTrue(js, js.contains("javascript:FCMPlugin.onNotificationReceived({\"wasTapped\":true"));
        assertTrue(js, js.contains("\"offerId\":\"42\""));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void notificationButtonsCallOpenALinkOrTheApp() throws Exception {
        AppBridge app = new AppBridge();
        // buttonName and actions are parallel lists split on the bar: the i-th button gets the
        // i-th action, and the CALL and LINK keys hold the values those actions use.
        Notification n = show(app.activity, "{\"alert\":\"Card\",\"message\":\"Blocked\",\"buttonName\":\"Call|Visit|Dismiss|Open\","
                + "\"actions\":\"CALL|LINK|CANCEL|APP\",\"CALL\":\"18001234\",\"LINK\":\"https://bank.example/card\"}");
        NotificationManager nm = (NotificationManager) app.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent[] started = new Intent[n.actions.length];
        for (int i = 0; i < n.actions.length; i++) {
            Notification.Action action = n.actions[i];
            Intent button = shadowOf(action.actionIntent).getSavedIntent();
            // Building and starting NotificationActionService with the button's saved intent runs
            // the press; idling every looper lets its posted work finish. Every press, Dismiss
            // included, also cancels the notification.
            Robolectric.buildService(GCMUtil.NotificationActionService.class, button).create().startCommand(0, 1);
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                shadowOf(looper).idle();
            }
            started[i] = shadowOf(app.activity.getApplication()).getNextStartedActivity();
            assertEquals(0, shadowOf(nm).size());
        }
        // CALL dials tel: plus the CALL value, LINK views the LINK URL, CANCEL starts nothing, and
        // APP opens FMBFCMPluginActivity with the whole payload in the data extra.
        assertEquals(Intent.ACTION_CALL, started[0].getAction());
        assertEquals("tel:18001234", started[0].getDataString());
        assertEquals(Intent.ACTION_VIEW, started[1].getAction());
        assertEquals("https://bank.example/card", started[1].getDataString());
        assertEquals(null, started[2]);
        assertEquals(FMBFCMPluginActivity.class.getName(), started[3].getComponent().getClassName());
        assertTrue(started[3].getStringExtra("data"), started[3].getStringExtra("data").contains("\"alert\":\"Card\""));
    }

    @Test
    public void pushReachesTheAppIsStoredAndShownUntilItExpires() throws Exception {
        AppBridge app = new AppBridge();
        app.exec("FCMPlugin", "registerNotification", "[]");
        // Reports MainActivity as the top of a running task through the shadow ActivityManager,
        // unlike the data-only test, which reports no task.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app.activity, MainActivity.class);
        shadowOf((ActivityManager) app.activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // The gcm.notification extras give the title and body, and the other extras are data
        // fields. An expiryTime of 60000 ms means 60 s, which the looper steps below check.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.putExtra("gcm.notification.title", "Offer");
        push.putExtra("gcm.notification.body", "New rates");
        push.putExtra("userId", "u1");
        push.putExtra("type", "2");
        push.putExtra("loginrequired", "false");
        push.putExtra("content", "Rates from today");
        push.putExtra("expiryTime", "60000");
        Robolectric.buildService(MADPPushService.class, push).create().startCommand(0, 1);

        // The message reaches the page untapped with action pushJSONWriter, the title mapped to
        // alert, and data fields such as userId carried along.
        String js = app.poll();
        assertTrue(js, js.contains("javascript:FCMPlugin.onNotificationReceived({"));
        assertTrue(js, js.contains("\"wasTapped\":false") && js.contains("\"action\":\"pushJSONWriter\"")
                && js.contains("\"alert\":\"Offer\"") && js.contains("\"userId\":\"u1\""));
        NotificationManager nm = (NotificationManager) app.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Offer", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New rates", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("New rates", n.extras.getString(Notification.EXTRA_BIG_TEXT));
        assertEquals("Rates from today", n.extras.getString(Notification.EXTRA_SUMMARY_TEXT));
        SQLiteDatabase db = app.activity.openOrCreateDatabase("storeuser.sqlite", Context.MODE_PRIVATE, null);
        // One row per message: userId, type parsed from "2" to 2, _dirty set to 1, and the whole
        // message as JSON whose message field holds the body.
        Cursor row = db.rawQuery("SELECT userId, type, _dirty, _json FROM push", null);
        assertTrue(row.moveToFirst());
        assertEquals("u1", row.getString(0));
        assertEquals(2, row.getInt(1));
        assertEquals(1, row.getInt(2));
        assertEquals("New rates", new JSONObject(row.getString(3)).getString("message"));
        assertEquals(1, row.getCount());
        row.close();
        db.close();
        // Idling advances the clock: at 59 of 60 seconds the notification still shows, and one
        // second later it is gone.
        ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
        assertEquals(1, shadowOf(nm).size());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void dataOnlyPushIsStoredAndShownWhileTheAppIsNotRunning() throws Exception {
        AppBridge app = new AppBridge();
        // With no gcm.notification extras, alert and message come straight from the data and still
        // yield both the notification and the stored row.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.putExtra("alert", "Offer");
        push.putExtra("message", "New rates");
        Robolectric.buildService(MADPPushService.class, push).create().startCommand(0, 1);

        NotificationManager nm = (NotificationManager) app.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("New rates", shadowOf(nm).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
        SQLiteDatabase db = app.activity.openOrCreateDatabase("storeuser.sqlite", Context.MODE_PRIVATE, null);
        Cursor row = db.rawQuery("SELECT _json FROM push", null);
        assertTrue(row.moveToFirst());
        assertEquals("Offer", new JSONObject(row.getString(0)).getString("alert"));
        row.close();
        db.close();
    }

    @Test
    public void eachNotificationKeepsItsOwnTapAndButton() throws Exception {
        AppBridge app = new AppBridge();
        Notification first = show(app.activity, "{\"alert\":\"Card\",\"message\":\"Blocked\",\"buttonName\":\"Call\",\"actions\":\"CALL\",\"CALL\":\"18001234\"}");
        Intent intent = new Intent();
        intent.putExtra("payload", "{\"alert\":\"Loan\",\"message\":\"Due\",\"buttonName\":\"Call\",\"actions\":\"CALL\",\"CALL\":\"18005678\"}");
        // Android treats PendingIntents that differ only in extras as equal. Posting a second
        // notification under id 8 checks that the first tap keeps its Card payload and the second
        // button keeps its own CALL value.
        new GCMUtil(8).notificationViewGenerate(app.activity, intent);
        Notification second = shadowOf((NotificationManager) app.activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(8);

        first.contentIntent.send();
        Intent tapped = shadowOf(app.activity.getApplication()).getNextStartedActivity();
        assertTrue(tapped.getStringExtra("data"), tapped.getStringExtra("data").contains("\"alert\":\"Card\""));
        assertEquals("18005678", shadowOf(second.actions[0].actionIntent).getSavedIntent().getStringExtra("value"));
    }

    @Test
    public void fcmPluginGivesOneTokenPerInstallationAndSubscribesToTopics() throws Exception {
        AppBridge app = new AppBridge();
        // The regex captures the first reply's token so that the second getToken reply can be
        // required to repeat it.
        String first = app.exec("FCMPlugin", "getToken", "[]");
        String second = app.exec("FCMPlugin", "getToken", "[]");
        java.util.regex.Matcher token = java.util.regex.Pattern.compile("S01 FCMPlugin1 s(\\S+)").matcher(first);
        assertTrue(first, token.find());
        assertTrue(second, second.contains("S01 FCMPlugin2 s" + token.group(1)));
        String subscribed = app.exec("FCMPlugin", "subscribeToTopic", "[\"offers\"]");
        String unsubscribed = app.exec("FCMPlugin", "unsubscribeFromTopic", "[\"offers\"]");
        // The topic replies can arrive after exec returns, so the test waits, polls, and looks for
        // both OK replies across all three strings.
        Thread.sleep(300);
        String answers = subscribed + unsubscribed + app.poll();
        assertTrue(answers, answers.contains("S01 FCMPlugin3 ") && answers.contains("S01 FCMPlugin4 "));
    }

    @Test
    public void decryptPayloadOpensAnEncryptedPayloadAndLeavesOthers() throws Exception {
        String salt = "00112233445566778899aabbccddeeff";
        String iv = "0f0e0d0c0b0a09080706050403020100";
        String passPhrase = "pass-phrase-0016";
        // PBKDF2WithHmacSHA1 with 1000 iterations derives a 128-bit AES key from the pass phrase
        // and the 16-byte salt. The JSON is then encrypted with AES/CBC/PKCS5Padding under the
        // 16-byte IV and Base64-encoded without line breaks.
        PBEKeySpec spec = new PBEKeySpec(passPhrase.toCharArray(), SecurityUtility.hexStringToByteArray(salt), 1000, 128);
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(SecurityUtility.hexStringToByteArray(iv)));
        String body = android.util.Base64.encodeToString(cipher.doFinal("{\"amount\":\"150.00\"}".getBytes("UTF-8")), android.util.Base64.NO_WRAP);

        // p1 joins a six-character prefix, the 32-hex-digit salt, the 32-hex-digit IV, the
        // 16-character pass phrase and the Base64 body. With this prefix, decryptPayload replaces
        // the payload string with the decrypted JSON object.
        JSONObject encrypted = new JSONObject().put("payload", new JSONObject().put("p1", "4f1cef" + salt + iv + passPhrase + body).toString());
        new GCMUtil(0).decryptPayload(encrypted);
        assertEquals("150.00", encrypted.getJSONObject("payload").getString("amount"));

        // Any other prefix leaves the payload string unchanged.
        String otherKey = new JSONObject().put("p1", "000000" + salt + iv + passPhrase + body).toString();
        JSONObject unknown = new JSONObject().put("payload", otherKey);
        new GCMUtil(0).decryptPayload(unknown);
        assertEquals(otherKey, unknown.getString("payload"));
    }
}
