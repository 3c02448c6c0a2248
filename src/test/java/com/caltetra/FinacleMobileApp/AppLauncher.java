package com.caltetra.FinacleMobileApp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.ListView;

import com.infosys.finacle.voicebanking.VoiceTestServer;

import com.caltetra.standin.AuthServerStandIn;

import java.io.InputStream;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.cordova.ConfigXmlParser;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.gesture.GestureServer;
import voiceserver.LoginService;
import voiceserver.VoiceServer;

/**
 * Starts the app under Robolectric with the stand-ins its settings point at (the voice server and
 * its login service on the ports of assets/voice.properties and cordovaProps.json, the
 * authentication and gesture server on EVBaseUrl's port of config.xml):
 *   mvn -B test -Dtest=AppLauncher [-Dservice=NAME -Daction=ACTION -Dargs='[...]']
 *   mvn -B test -Dtest=AppLauncher -Dcalls='[["SERVICE","ACTION",[ARGS...]], ...]' [-Dchat='TEXT|TEXT']
 * and prints every result message the plug-ins send back through the Cordova bridge. A screen a
 * call opens is started; -Dchat types each text into the chat screen and prints its answer.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void launch() throws Exception {
        VoiceServer voice = VoiceTestServer.start();
        LoginService.on(voice);
        ConfigXmlParser config = new ConfigXmlParser();
        config.parse(RuntimeEnvironment.getApplication());
        int authPort = new URL(config.getPreferences().getString("EVBaseUrl", null)).getPort();
        AuthServerStandIn auth;
        try (InputStream keys = AppLauncher.class.getResourceAsStream("/auth_server.p12")) {
            auth = new AuthServerStandIn(keys, "changeit".toCharArray(), authPort).start();
        }
        GestureServer.register(auth.getServer(), auth);
        InstalledCaCertificate.install();
        try {
            AppBridge app = new AppBridge();
            // the user allows every permission the app asks for
            shadowOf(app.activity.getApplication()).grantPermissions(app.activity.getPackageManager()
                    .getPackageInfo(app.activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
            System.out.println("started " + app.activity.getClass().getName() + " at " + app.webView.getUrl());
            JSONArray calls = calls();
            for (int i = 0; i < calls.length(); i++) {
                JSONArray call = calls.getJSONArray(i);
                System.out.println("> " + call);
                String messages = app.exec(call.getString(0), call.getString(1), call.getJSONArray(2).toString());
                print(messages);
                messages += settle(app);
                // the web page opens a registration URL in the browser, which comes back on the app's scheme
                Matcher registration = Pattern.compile("\\{\"method\":\"handleRegisterURL\",\"args\":\\[[^\\]]*\\]\\}").matcher(messages);
                if (registration.find()) {
                    String url = new JSONObject(registration.group()).getJSONArray("args").getString(0);
                    System.out.println("browser: " + url);
                    print(app.openInBrowser(url));
                    settle(app);
                }
                open(app, shadowOf(app.activity).getNextStartedActivity());
            }
        } finally {
            auth.stop();
            voice.stop();
        }
    }

    private static JSONArray calls() throws Exception {
        String service = System.getProperty("service");
        if (service != null) {
            return new JSONArray().put(new JSONArray().put(service).put(System.getProperty("action", ""))
                    .put(new JSONArray(System.getProperty("args", "[]"))));
        }
        return new JSONArray(System.getProperty("calls", "[]"));
    }

    /** Prints what the plug-ins send back until they have been quiet for a second (ten at most). */
    private static String settle(AppBridge app) throws Exception {
        StringBuilder all = new StringBuilder();
        for (int quiet = 0, waited = 0; quiet < 5 && waited < 50; waited++) {
            Thread.sleep(200);
            String more = app.poll();
            quiet = more.isEmpty() ? quiet + 1 : 0;
            print(more);
            all.append(more);
        }
        return all.toString();
    }

    private static void print(String messages) {
        if (!messages.isEmpty()) {
            System.out.println(messages);
        }
    }

    /** Starts a screen of the app that a call opened and, for the chat screen, types -Dchat into it. */
    private static void open(AppBridge app, Intent intent) throws Exception {
        if (intent == null || intent.getComponent() == null) {
            return;
        }
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        System.out.println("opened " + screen.getName());
        String chat = System.getProperty("chat");
        if (chat == null || activity.findViewById(R.id.messageEdit) == null) {
            return;
        }
        ListView messages = activity.findViewById(R.id.messagesContainer);
        for (String text : chat.split("\\|")) {
            int shown = messages.getAdapter().getCount();
            ((EditText) activity.findViewById(R.id.messageEdit)).setText(text);
            activity.findViewById(R.id.chatSendButton).performClick();
            System.out.println("you: " + text);
            for (int i = 0; i < 100 && !activity.findViewById(R.id.chatSendButton).isEnabled(); i++) {
                Thread.sleep(100);
                app.poll();
            }
            for (int row = shown + 1; row < messages.getAdapter().getCount(); row++) {
                System.out.println("bank: " + ((com.infosys.finacle.banking.chatbanking.ChatMessage) messages.getAdapter().getItem(row)).getMessage());
            }
        }
    }
}
