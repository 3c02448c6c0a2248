/*
 * Drives the app's plug-ins through the Cordova bridge of a freshly started MainActivity and
 * checks the result messages they post back. Each test builds its own AppBridge and changes device
 * state through Robolectric shadows between exec calls. Callback ids count up per service, so the
 * first CustomTheme call is CustomTheme1, the second CustomTheme2.
 */
package com.caltetra.FinacleMobileApp;

import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class AppPluginsTest {
    @Test
    public void customThemeTellsWhetherTheDeviceIsUnsecure() throws Exception {
        AppBridge app = new AppBridge();
        // Build.TAGS is switched between the two calls: the plug-in answers false for release-keys
        // and true for test-keys.
        ShadowBuild.setTags("release-keys");
        String clean = app.exec("CustomTheme", "isUnSecure", "[]");
        ShadowBuild.setTags("test-keys");
        String rooted = app.exec("CustomTheme", "isUnSecure", "[]");
        String unknown = app.exec("CustomTheme", "isSecure", "[]");
        // A Cordova message reads S or F, a keep-callback digit, the two-digit status, the
        // callback id, then the payload; s marks a string. So S01 is a one-shot OK, and F07 is
        // status 7, INVALID_ACTION.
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
        // Once the network provider has a last known location, the answer becomes a JSON object;
        // the accuracy of 20f prints as 20.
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
        // No location permission is granted here, so the call fails with INVALID_ACTION, like an
        // unknown action.
        String refused = app.exec("Utils", "isGpsEnabled", "[]");
        assertTrue(refused, refused.contains("F07 Utils1 sInvalid action"));
    }

    @Test
    public void smsReaderServiceHandsIncomingSmsToTheCallback() throws Exception {
        AppBridge app = new AppBridge();
        // Robolectric only records the service start, so the test builds and starts
        // SmsReaderActivity itself from the recorded intent.
        app.exec("SmsReaderPlugin", "startReading", "[]");
        Intent started = shadowOf(app.activity.getApplication()).getNextStartedService();
        assertTrue(String.valueOf(started), started.getComponent().getClassName().endsWith(".SmsReaderActivity"));
        Robolectric.buildService(SmsReaderActivity.class, started).create().startCommand(0, 1);
        // SMS-DELIVER from +31641600986: "How are you?"
        String pdu = "07911326040000F0040B911346610089F60000208062917314080CC8F71D14969741F977FD07";
        // Each pair of hex digits becomes one byte of the raw PDU.
        byte[] bytes = new byte[pdu.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(pdu.substring(2 * i, 2 * i + 2), 16);
        }
        Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        sms.putExtra("pdus", new Object[] {bytes});
        sms.putExtra("format", "3gpp");
        app.activity.sendBroadcast(sms);
        String received = app.poll();
        // S11 is OK with the callback kept, so later messages can reuse the same callback id.
        assertTrue(received, received.contains("S11 SmsReaderPlugin1 sHow are you?"));
    }
}
