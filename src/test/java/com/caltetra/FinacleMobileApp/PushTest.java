package com.caltetra.FinacleMobileApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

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
        assertEquals(1, shadowOf(nm).size());
        String cleared = app.exec("NotificationHandler", "clearNotifications", "[]");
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
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        Robolectric.buildActivity(FMBFCMPluginActivity.class, tap).setup();
        String js = app.poll();
        Intent next = shadowOf(app.activity.getApplication()).getNextStartedActivity();
        assertTrue(js, js.contains("javascript:FCMPlugin.onNotificationReceived({\"wasTapped\":true"));
        assertTrue(js, js.contains("\"offerId\":\"42\""));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void notificationButtonsCallOpenALinkOrTheApp() throws Exception {
        AppBridge app = new AppBridge();
        Notification n = show(app.activity, "{\"alert\":\"Card\",\"message\":\"Blocked\",\"buttonName\":\"Call|Visit|Dismiss|Open\","
                + "\"actions\":\"CALL|LINK|CANCEL|APP\",\"CALL\":\"18001234\",\"LINK\":\"https://bank.example/card\"}");
        NotificationManager nm = (NotificationManager) app.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent[] started = new Intent[n.actions.length];
        for (int i = 0; i < n.actions.length; i++) {
            Notification.Action action = n.actions[i];
            Intent button = shadowOf(action.actionIntent).getSavedIntent();
            Robolectric.buildService(GCMUtil.NotificationActionService.class, button).create().startCommand(0, 1);
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                shadowOf(looper).idle();
            }
            started[i] = shadowOf(app.activity.getApplication()).getNextStartedActivity();
            assertEquals(0, shadowOf(nm).size());
        }
        assertEquals(Intent.ACTION_CALL, started[0].getAction());
        assertEquals("tel:18001234", started[0].getDataString());
        assertEquals(Intent.ACTION_VIEW, started[1].getAction());
        assertEquals("https://bank.example/card", started[1].getDataString());
        assertEquals(null, started[2]);
        assertEquals(FMBFCMPluginActivity.class.getName(), started[3].getComponent().getClassName());
        assertTrue(started[3].getStringExtra("data"), started[3].getStringExtra("data").contains("\"alert\":\"Card\""));
    }
}
