// Stand-in: the device maker's biometrics engine. This device has none, so initialize reports
// failure and nothing is ever enrolled.
package com.samsung.sds.fido.biometricsmanager;

import android.content.Context;
import android.content.Intent;

public class BiometricsManager {
    private static BiometricsManager instance;

    public static synchronized BiometricsManager getInstance(Context context) {
        if (instance == null) {
            instance = new BiometricsManager();
        }
        return instance;
    }

    public boolean initialize() {
        return false;
    }

    public boolean enroll(String type, OnBiometricsEnrollListener listener, Intent intent) {
        return false;
    }

    public boolean verify(String type, OnBiometricsVerifyListener listener, Intent intent) {
        return false;
    }

    public boolean hasEnrolled(String type) {
        return false;
    }

    public boolean flushEngine(String type, String appId, String id) {
        return false;
    }
}
