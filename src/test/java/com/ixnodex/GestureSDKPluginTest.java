package com.ixnodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.PowerManager;

import com.caltetra.FinacleMobileApp.AppBridge;
import com.caltetra.FinacleMobileApp.InstalledCaCertificate;
import com.caltetra.FinacleMobileApp.MainActivity;
import com.caltetra.standin.AuthServerStandIn;
import com.ixnodex.gcm.GCMIntentService;
import com.mirovel.mobile.sdk.android.library.MirovelClient;
import com.mirovel.mobile.sdk.android.library.internal.DialogConfirmation;
import com.mirovel.mobile.sdk.android.library.internal.DialogRegistry;
import com.mirovel.mobile.sdk.android.library.utils.dialogs.ConfirmationWithFingerprint;
import com.mirovel.mobile.sdk.android.library.utils.dialogs.ConfirmationWithPin;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.cordova.Config;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

import standin.gesture.GestureServer;

/**
 * The gesture plug-in's jobs, called through the Cordova bridge as the app's JavaScript does:
 * initialize, then initGestureCallbackSession, then the job.
 */
@RunWith(RobolectricTestRunner.class)
public class GestureSDKPluginTest {
    private static final String PLUGIN = "GestureSDKPlugin";
    private AppBridge app;
    private AuthServerStandIn server;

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

    /** The loopback stand-in (sign-in server with the gesture endpoints) on the base URLs; its CA installed. */
    private void startStandIn() throws Exception {
        server = new AuthServerStandIn(getClass().getResourceAsStream("/auth_server.p12"), "changeit".toCharArray()).start();
        GestureServer.register(server.getServer(), server);
        InstalledCaCertificate.install();
        Config.getPreferences().set("EVBaseUrl", server.baseUrl());
        Config.getPreferences().set("EVResourceBaseUrl", server.baseUrl());
    }

    @After
    public void stopStandIn() {
        if (server != null) {
            server.stop();
        }
    }

    /** Polls the bridge until the messages (those given, then new ones) hold the text; the SDK answers on its own threads. */
    private String await(String text, String... given) throws Exception {
        StringBuilder messages = new StringBuilder(String.join("", given));
        for (long end = System.currentTimeMillis() + 20000; messages.indexOf(text) < 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            messages.append(app.poll());
        }
        assertTrue(messages.toString(), messages.indexOf(text) >= 0);
        return messages.toString();
    }

    private static String assertHas(String text, String messages) {
        assertTrue(messages, messages.contains(text));
        return messages;
    }

    /** The text a call's plain result carries (callback n). */
    private static String result(int n, String messages) {
        Matcher m = Pattern.compile("[SF]0\\d " + PLUGIN + n + " s(.*?)(?=\\d+ [SF]|$)").matcher(messages);
        assertTrue(messages, m.find());
        return m.group(1);
    }

    /** The args of the last event of that name in the messages. */
    private static JSONArray event(String messages, String method) throws Exception {
        Matcher m = Pattern.compile("\\{\"method\":\"" + method + "\",\"args\":\\[[^\\]]*\\]\\}").matcher(messages);
        String last = null;
        while (m.find()) {
            last = m.group();
        }
        assertNotNull(messages, last);
        return new JSONObject(last).getJSONArray("args");
    }

    /**
     * Enrolment through register (callback 3) up to the create-PIN prompt: the registration URL handed
     * to JS is opened as the browser does, its redirect to the app scheme comes back through
     * MainActivity.onNewIntent.
     */
    private void registerUpToTheCreatePinPrompt() throws Exception {
        startStandIn();
        open();
        String url = event(await("handleRegisterURL", call("register")), "handleRegisterURL").getString(0);
        app.openInBrowser(url);
        assertEquals("CREATE", event(await("createPin"), "createPin").getString(0));
    }

    /** The whole enrolment: the create-PIN prompt answered with setPin (callback 4), then push enrolment ends register. */
    private void registerUser(String pin) throws Exception {
        registerUpToTheCreatePinPrompt();
        await("S11 " + PLUGIN + "3 s{message:success}", assertHas("set pin successful", call("setPin", pin)));
    }

    /**
     * A GCM message as the push service sends it: through GCMBroadCastReceiver to GCMIntentService, run to its end
     * (with the app's screen as its task on top, or with no task of the app's).
     */
    private void deliverPush(Intent push, boolean appOnScreen) throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(context, MainActivity.class);
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(appOnScreen ? Collections.singletonList(task) : Collections.emptyList());
        // The push service holds the permission the receiver asks of its senders.
        shadowOf(context).grantPermissions("com.google.android.c2dm.permission.SEND");
        context.sendOrderedBroadcast(push.addCategory(context.getPackageName()), "com.google.android.c2dm.permission.SEND");
        ShadowLooper.idleMainLooper();

        Intent started = shadowOf(context).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        Robolectric.buildIntentService(GCMIntentService.class, started).create().handleIntent();
        assertFalse(wakeLock.isHeld());
    }

    /** Records the calls of the SDK's reply handlers, as "method" or "method arg". */
    @SuppressWarnings("unchecked")
    private static <T> T recorder(Class<T> type, List<String> calls) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : type.getName();
            }
            calls.add(method.getName() + (args == null ? "" : " " + new String((char[]) args[0])));
            return null;
        });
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
    public void registerEnrolsTheUserWithTheRegistrationRedirectAndTheCreatedPin() throws Exception {
        registerUser("19284");
        assertTrue(call("isRegistered", "isRegistered").contains("S01 " + PLUGIN + "5 sOK"));
    }

    @Test
    public void pinsAgainstThePolicyAreRefusedAtTheCreatePinPrompt() throws Exception {
        registerUpToTheCreatePinPrompt();
        assertTrue(call("validatePin", "1928").contains("F09 " + PLUGIN + "4 sPIN_TOO_SHORT"));
        assertTrue(call("validatePin", "12345").contains("sPIN_SHOULD_NOT_BE_A_SEQUENCE"));
        assertTrue(call("validatePin", "12131").contains("sPIN_SHOULD_NOT_USE_SIMILAR_DIGITS - Allowed MAX_SIMILAR_DIGITS = 2"));
        assertTrue(call("validatePin", "19284").contains("S01 " + PLUGIN + "7 sOK"));
        String refused = call("setPin", "12345");
        assertTrue(refused, refused.contains("F19 " + PLUGIN + "2 {\"method\":\"pinErrors\",\"args\":[\"PIN_SHOULD_NOT_BE_A_SEQUENCE\"]}"));
        assertFalse(refused, refused.contains(PLUGIN + "8 "));
    }

    @Test
    public void getUserTokenAndGetUserIdGiveTheTokenAndTheIdTheGestureServerKnowsItBy() throws Exception {
        registerUser("19284");
        String token = result(5, call("getUserToken", "userToken"));
        String userId = result(6, call("getUserId", "userId"));
        assertEquals(server.userForToken(token), userId);
        assertNotNull(server.pushTokenOf(userId));
    }

    @Test
    public void registerAfterLogoutLogsInWithTheVerifiedPin() throws Exception {
        registerUser("19284");
        await("S01 " + PLUGIN + "5 sOK", call("logout", "logout"));
        assertHas("sUser Token not available", call("getUserToken", "userToken"));
        assertEquals("LOGIN", event(await("createPin", call("register")), "createPin").getString(0));
        await("S11 " + PLUGIN + "7 s{message:success}", assertHas("sPIN verified successfully", call("verifyPin", "19284")));
        assertNotNull(result(9, call("getUserToken", "userToken")));
    }

    @Test
    public void wrongPinsAtLoginAreCountedAndTooManyEndTheRegistration() throws Exception {
        registerUser("19284");
        await("S01 " + PLUGIN + "5 sOK", call("logout", "logout"));
        await("createPin", call("register"));
        for (int remaining = 2; remaining > 0; remaining--) {
            String retry = await("createPin", call("verifyPin", "55155"));
            assertEquals(String.valueOf(remaining), event(retry, "loginErrorInvalidPIN").getString(0));
        }
        await("{\"method\":\"loginErrorTooManyPIN\",\"args\":[]}", call("verifyPin", "55155"));
        assertHas("sUser not registered", call("isRegistered", "isRegistered"));
    }

    @Test
    public void changePinAsksTheCurrentPinThenTheNewOneWhichLogsIn() throws Exception {
        registerUser("19284");
        assertEquals("LOGIN_CHANGE_PIN", event(await("createPin", call("changePin")), "createPin").getString(0));
        await("CREATE_CHANGE_PIN", call("verifyPin", "19284"));
        await("S01 " + PLUGIN + "5 sOK", call("setPin", "73915"));
        await("S01 " + PLUGIN + "8 sOK", call("logout", "logout"));
        await("createPin", call("register"));
        await("S11 " + PLUGIN + "9 s{message:success}", call("verifyPin", "73915"));
    }

    /** changePin before the plug-in is initialized cannot start, and says so. */
    @Test
    public void changePinBeforeInitializeIsAnsweredWithAnError() throws Exception {
        assertHas("F09 " + PLUGIN + "1 sError in change pin", call("changePin"));
    }

    @Test
    public void forgetDeviceDeregistersTheUser() throws Exception {
        registerUser("19284");
        await("S01 " + PLUGIN + "5 sOK", call("forgetDevice", "forgetDevice"));
        assertHas("sUser not registered", call("isRegistered", "isRegistered"));
    }

    @Test
    public void forgetAllDevicesAlsoDropsTheUsersDevicesOnTheGestureServer() throws Exception {
        registerUser("19284");
        String userId = result(5, call("getUserId", "userId"));
        assertHas("S01 " + PLUGIN + "6 sOK", call("forgetAllDevices", "forgetAllDevices"));
        for (long end = System.currentTimeMillis() + 20000; server.pushTokenOf(userId) != null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            app.poll();
        }
        assertNull(server.pushTokenOf(userId));
        assertHas("sUser not registered", call("isRegistered", "isRegistered"));
    }

    /** The stand-in's client config does not allow fingerprint: registerFingerprint's thread ends without an answer. */
    @Test
    public void registerFingerprintLeavesFingerprintOffWhileTheClientConfigDoesNotAllowIt() throws Exception {
        ShadowFingerprintManager fingerprints = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        registerUser("19284");
        assertHas("sFingerprint not available on the device", call("isFingerprintSupported", "checkFPSupported"));
        String answers = call("registerFingerprint");
        Thread.sleep(1000);
        answers += app.poll();
        assertEquals("", answers);
        assertHas("sFingerprint not enrolled", call("isRegisteredForFingerprint", "checkFPRegister"));
    }

    /**
     * The push route: the message reaches GestureSDK.processPushBundle, which installs its confirmation
     * dialogs and hands the bundle to the authentication SDK. The stand-in does not yet serve the push
     * transaction in the PGP form the SDK reads, so the test shows the SDK's confirmations itself, as the
     * SDK's push handling does; each becomes an event on the session and the send*Result actions answer it.
     */
    @Test
    public void aPushsConfirmationsGoToTheSessionAndTheResultActionsAnswerThem() throws Exception {
        open();
        // GestureSDK reads the message id from the second field of the message's content.
        deliverPush(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("content", "transaction:T1,id:42"), true);
        List<String> answers = new ArrayList<>();
        DialogRegistry dialogs = DialogRegistry.getInstance();

        dialogs.createConfirmationDialog().showConfirmationDialog("Pay 10?", null, "push", recorder(DialogConfirmation.ConfirmationHandler.class, answers));
        assertEquals("Pay 10?", event(app.poll(), "pushNotificationReceived").getString(0));
        call("sendPushResult", "accept");
        dialogs.getConfirmationWithPin().showConfirmation(null, "Pay 20?", null, 1, 3, recorder(ConfirmationWithPin.ConfirmationWithPinHandler.class, answers));
        assertEquals("[\"Pay 20?\",\"1\",\"3\"]", event(app.poll(), "pinNotificationReceived").toString());
        call("sendPushWithPINResult", "accept", "19284");
        dialogs.getConfirmationWithFingerprint().showConfirmation("Pay 30?", null, recorder(ConfirmationWithFingerprint.ConfirmationWithFingerprintHandler.class, answers));
        event(app.poll(), "fingerprintNotificationReceived");
        call("sendPushFingerprintResult", "deny");
        assertEquals(Arrays.asList("confirmed", "confirmationPositiveClick 19284", "confirmationNegativeClick"), answers);
    }

    /** A push that comes before the plug-in is initialized is not handled, and still ends the receiver's wake lock. */
    @Test
    public void aPushBeforeInitializeReleasesTheWakeLock() throws Exception {
        deliverPush(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("content", "transaction:T1,id:42"), true);
    }

    /** A push while the app has no task of its own (not on screen) still reaches the SDK: its confirmations go to the session. */
    @Test
    public void aPushWhileTheAppHasNoTaskStillReachesTheSdk() throws Exception {
        open();
        DialogRegistry dialogs = DialogRegistry.getInstance();
        // Not the confirmation dialog an earlier push in this process installed.
        dialogs.setConfirmationWithPin(null);
        deliverPush(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("content", "transaction:T1,id:42"), false);
        dialogs.getConfirmationWithPin().showConfirmation(null, "Pay 20?", null, 1, 3, recorder(ConfirmationWithPin.ConfirmationWithPinHandler.class, new ArrayList<>()));
        assertEquals("[\"Pay 20?\",\"1\",\"3\"]", event(app.poll(), "pinNotificationReceived").toString());
    }

    /** Each fingerprint push confirmation first asks for the fingerprint; only a retry within one is TRY_AGAIN. */
    @Test
    public void eachFingerprintPushFirstAsksForTheFingerprint() throws Exception {
        open();
        deliverPush(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("content", "transaction:T1,id:42"), true);
        ConfirmationWithFingerprint confirmation = DialogRegistry.getInstance().getConfirmationWithFingerprint();
        for (String title : new String[]{"Pay 30?", "Pay 40?"}) {
            confirmation.showConfirmation(title, null, recorder(ConfirmationWithFingerprint.ConfirmationWithFingerprintHandler.class, new ArrayList<>()));
            confirmation.askForFingerprint();
            assertEquals(title, event(app.poll(), "askForFingerprint").getString(0));
            confirmation.askForFingerprint();
            assertEquals("TRY_AGAIN", event(app.poll(), "askForFingerprint").getString(0));
        }
    }
}
