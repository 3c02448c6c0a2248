package com.caltetra.FinacleMobileApp;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaBridge;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Starts MainActivity under Robolectric and talks to its Cordova bridge as cordova.js does:
 * the prompt handshake for the bridge secret, then exec and polls of the message queue.
 * Before the app starts, the host sets up what Android has in place (setUpDevice).
 */
public class AppBridge {
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final CordovaWebView webView;
    private final CordovaBridge bridge;
    private final int secret;
    private int nextCallback;

    public AppBridge() throws Exception {
        setUpDevice();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        Field view = CordovaActivity.class.getDeclaredField("appView");
        view.setAccessible(true);
        webView = (CordovaWebView) view.get(activity);
        SystemWebViewEngine engine = (SystemWebViewEngine) webView.getEngine();
        Field field = SystemWebViewEngine.class.getDeclaredField("bridge");
        field.setAccessible(true);
        bridge = (CordovaBridge) field.get(engine);
        String origin = webView.getUrl();
        secret = Integer.parseInt(bridge.promptOnJsPrompt(origin, "", "gap_init:0"));
    }

    /**
     * What Android has in place before an app starts and Robolectric does not: the platform's
     * security provider, and the device's id.
     */
    public static void setUpDevice() {
        PlatformSecurityProvider.install();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f1c2b7a9d3e4c60");
    }

    /** Sends one call through the bridge and returns the messages the plug-in has sent back so far. */
    public String exec(String service, String action, String jsonArgs) throws Exception {
        String callbackId = service + (++nextCallback);
        String messages = bridge.jsExec(secret, service, action, callbackId, jsonArgs);
        return (messages == null ? "" : messages) + poll();
    }

    /**
     * The browser: opens a page of the app's server and hands its redirect to the app's scheme to
     * MainActivity, as Android delivers it; returns the messages waiting for JavaScript.
     */
    public String openInBrowser(String url) throws Exception {
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(browse(url))));
        return poll();
    }

    /** Opens a page as the browser does (the device's trust) and returns where it redirects to. */
    public static String browse(String url) throws Exception {
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        page.setInstanceFollowRedirects(false);
        return page.getHeaderField("Location");
    }

    /** Lets queued work run, then returns the messages waiting for JavaScript. */
    public String poll() throws Exception {
        ShadowLooper.idleMainLooper();
        String messages = bridge.jsRetrieveJsMessages(secret, false);
        return messages == null ? "" : messages;
    }
}
