package com.caltetra.FinacleMobileApp;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class AppPluginsTest {
    @Test
    public void customThemeTellsWhetherTheDeviceIsUnsecure() throws Exception {
        AppBridge app = new AppBridge();
        ShadowBuild.setTags("release-keys");
        String clean = app.exec("CustomTheme", "isUnSecure", "[]");
        ShadowBuild.setTags("test-keys");
        String rooted = app.exec("CustomTheme", "isUnSecure", "[]");
        String unknown = app.exec("CustomTheme", "isSecure", "[]");
        assertTrue(clean, clean.contains("S01 CustomTheme1 sfalse"));
        assertTrue(rooted, rooted.contains("S01 CustomTheme2 strue"));
        assertTrue(unknown, unknown.contains("F07 CustomTheme3 sInvalid action"));
    }
}
