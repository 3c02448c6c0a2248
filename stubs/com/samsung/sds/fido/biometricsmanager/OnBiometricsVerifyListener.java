// Stand-in: listener of the device maker's biometrics engine (see BiometricsManager).
package com.samsung.sds.fido.biometricsmanager;

public interface OnBiometricsVerifyListener {
    void onVerificationPrepared();

    void onVerificationFinished(int engineNo, String keyId);
}
