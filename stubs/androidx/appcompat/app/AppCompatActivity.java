// Stand-in: Cordova 10's CordovaActivity extends androidx.appcompat's AppCompatActivity, whose real AAR
// clashes in aapt with the support-28 resources the app's screens use; this plain Activity takes its place.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
