// Stand-in: listener of the device maker's biometrics engine (see BiometricsManager).
package com.samsung.sds.fido.biometricsmanager;

public interface OnBiometricsEnrollListener {
    void onEnrollmentPrepared();

    void onEnrollmentFinished(int engineNo, String keyId);
}
