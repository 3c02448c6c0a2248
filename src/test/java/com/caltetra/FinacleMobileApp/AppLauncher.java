package com.caltetra.FinacleMobileApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric:
 *   mvn -B test -Dtest=AppLauncher [-Dservice=NAME -Daction=ACTION -Dargs='[...]']
 * and prints every result message the plug-in sends back through the Cordova bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void launch() throws Exception {
        AppBridge app = new AppBridge();
        System.out.println("started " + app.activity.getClass().getName() + " at " + app.webView.getUrl());
        String service = System.getProperty("service");
        if (service != null) {
            String action = System.getProperty("action", "");
            System.out.println(app.exec(service, action, System.getProperty("args", "[]")));
            for (int i = 0; i < 10; i++) {
                Thread.sleep(200);
                String more = app.poll();
                if (!more.isEmpty()) System.out.println(more);
            }
        }
    }
}
