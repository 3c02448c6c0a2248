package com.mirovel.mobile.sdk.android.library.internal;

/**
 * The client's answer to an OCRA challenge: the challenge's suite echoed back, the computed OCRA
 * value, and the device's name and identifier.
 */
public final class ClientSubmission {

    private final String suite;
    private final String ocra;
    private final String deviceName;
    private final String deviceIdentifier;

    public ClientSubmission(final String suite, final String ocra, final String deviceName, final String deviceIdentifier) {
        this.suite = suite;
        this.ocra = ocra;
        this.deviceName = deviceName;
        this.deviceIdentifier = deviceIdentifier;
    }

    public final String getSuite() {
        return suite;
    }

    public final String getOcra() {
        return ocra;
    }

    public final String getDeviceName() {
        return deviceName;
    }

    public final String getDeviceIdentifier() {
        return deviceIdentifier;
    }
}
