package com.caltetra.FinacleMobileApp;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaBridge;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

/**
 * Starts MainActivity under Robolectric and talks to its Cordova bridge as cordova.js does:
 * the prompt handshake for the bridge secret, then exec and polls of the message queue.
 * Before the app starts, the host puts in the platform's security provider, as Android does.
 */
public class AppBridge {
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final CordovaWebView webView;
    private final CordovaBridge bridge;
    private final int secret;
    private int nextCallback;

    public AppBridge() throws Exception {
        PlatformSecurityProvider.install();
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

    /** Sends one call through the bridge and returns the messages the plug-in has sent back so far. */
    public String exec(String service, String action, String jsonArgs) throws Exception {
        String callbackId = service + (++nextCallback);
        String messages = bridge.jsExec(secret, service, action, callbackId, jsonArgs);
        return (messages == null ? "" : messages) + poll();
    }

    /** Lets queued work run, then returns the messages waiting for JavaScript. */
    public String poll() throws Exception {
        ShadowLooper.idleMainLooper();
        String messages = bridge.jsRetrieveJsMessages(secret, false);
        return messages == null ? "" : messages;
    }
}
