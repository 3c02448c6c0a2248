/*
 * Checks that MainActivity loads index.html and that an exec through the bridge reaches the
 * CoreAndroid plug-in, whose reply carries callback id CoreAndroid1.
 */
package com.caltetra.FinacleMobileApp;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void appStartsAndBridgeReachesAPlugin() throws Exception {
        AppBridge app = new AppBridge();
        assertTrue(app.webView.getUrl(), app.webView.getUrl().endsWith("index.html"));
        String result = app.exec("CoreAndroid", "clearHistory", "[]");
        assertTrue(result, result.contains("CoreAndroid1"));
    }
}
