package com.caltetra.FinacleMobileApp;

import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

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

    @Test
    public void utilsAnswersTheLastNetworkLocationWhenGpsAndNetworkAreOn() throws Exception {
        AppBridge app = new AppBridge();
        shadowOf(app.activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        String noFix = app.exec("Utils", "isGpsEnabled", "[]");
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(12.5);
        fix.setLongitude(77.25);
        fix.setAccuracy(20f);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        String located = app.exec("Utils", "isGpsEnabled", "[]");
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        String gpsOff = app.exec("Utils", "isGpsEnabled", "[]");
        assertTrue(noFix, noFix.contains("S01 Utils1 strue"));
        assertTrue(located, located.contains("S01 Utils2 {\"latitude\":12.5,\"longitude\":77.25,\"accuracy\":20}"));
        assertTrue(gpsOff, gpsOff.contains("S01 Utils3 sfalse"));
    }

    @Test
    public void utilsRefusesWithoutLocationPermission() throws Exception {
        AppBridge app = new AppBridge();
        String refused = app.exec("Utils", "isGpsEnabled", "[]");
        assertTrue(refused, refused.contains("F07 Utils1 sInvalid action"));
    }
}
