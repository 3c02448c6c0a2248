package com.ixnodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.caltetra.FinacleMobileApp.AppBridge;
import com.caltetra.FinacleMobileApp.MainActivity;
import com.ixnodex.gcm.GCMIntentService;
import com.mirovel.mobile.sdk.android.library.MirovelClient;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import org.apache.cordova.Config;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * The gesture plug-in's jobs, called through the Cordova bridge as the app's JavaScript does:
 * initialize, then initGestureCallbackSession, then the job.
 */
@RunWith(RobolectricTestRunner.class)
public class GestureSDKPluginTest {
    private static final String PLUGIN = "GestureSDKPlugin";
    private AppBridge app;

    @Before
    public void startApp() throws Exception {
        // A new process: the authentication SDK is not set up yet.
        Field instance = MirovelClient.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        app = new AppBridge();
    }

    private String initialize() throws Exception {
        ShadowLog.clear();
        return app.exec(PLUGIN, "initialize", "[]");
    }

    /** initialize, then the session callback of initGestureCallbackSession (callback 2). */
    private void open() throws Exception {
        initialize();
        app.exec(PLUGIN, "initGestureCallbackSession", "[]");
    }

    private String call(String action, String... args) throws Exception {
        return app.exec(PLUGIN, action, new JSONArray(Arrays.asList(args)).toString());
    }

    private static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (message.equals(item.msg)) {
                return true;
            }
        }
        return false;
    }

    /** With config.xml's preferences, initialize sets up the authentication SDK. */
    @Test
    public void initializeSetsUpTheAuthenticationSdkFromConfigXml() throws Exception {
        String result = initialize();
        assertTrue(result, result.contains("S01 " + PLUGIN + "1 "));
        assertNotNull(MirovelClient.getInstance());
        String session = app.exec(PLUGIN, "initGestureCallbackSession", "[]");
        assertTrue(session, session.contains("S11 " + PLUGIN + "2 {\"method\":\"callbackSessionSuccess\",\"args\":[]}"));
    }

    @Test
    public void initializeRefusesAConfigWithoutARequiredPreference() throws Exception {
        Config.getPreferences().set("EVTimeout", (String) null);
        String result = initialize();
        assertTrue(result, result.contains("F09 " + PLUGIN + "1 sError"));
        assertTrue(logged("timeout is missing"));
        assertFalse(logged("Failed to pin certificate"));
    }

    @Test
    public void unknownActionIsRefused() throws Exception {
        String result = app.exec(PLUGIN, "noSuchAction", "[]");
        assertTrue(result, result.contains("F09 " + PLUGIN + "1 sAction \"noSuchAction\" is not supported"));
    }

    @Test
    public void aNewInstallHasNoRegisteredUserAndNoFingerprint() throws Exception {
        open();
        assertTrue(call("isRegistered", "isRegistered").contains("F09 " + PLUGIN + "3 sUser not registered"));
        assertTrue(call("isFingerprintSupported", "checkFPSupported").contains("sFingerprint not available on the device"));
        assertTrue(call("isRegisteredForFingerprint", "checkFPRegister").contains("sFingerprint not enrolled"));
    }

    @Test
    public void deregisterFingerprintAndFallbackToPinSucceedWithoutAFingerprint() throws Exception {
        open();
        assertTrue(call("deregisterFingerprint").contains("S01 " + PLUGIN + "3 sOK"));
        assertTrue(call("fallbackToPin").contains("S01 " + PLUGIN + "4 sOK"));
    }

    @Test
    public void pushMessageGoesFromTheReceiverToTheServiceUnderAWakeLock() throws Exception {
        open();
        Application context = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(context, MainActivity.class);
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // The push service holds the permission the receiver asks of its senders.
        shadowOf(context).grantPermissions("com.google.android.c2dm.permission.SEND");
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(context.getPackageName())
                .putExtra("message", "Pay 10?");
        context.sendOrderedBroadcast(push, "com.google.android.c2dm.permission.SEND");
        ShadowLooper.idleMainLooper();

        Intent started = shadowOf(context).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
        assertEquals("Pay 10?", started.getStringExtra("message"));
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
    }
}
