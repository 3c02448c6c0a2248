package com.mirovel.mobile.sdk.android.library.internal;

import android.content.Context;

import com.mirovel.mobile.sdk.android.library.model.MirovelClientConfigModel;

/**
 * The passphrase SecureStringCipher derives the encrypted preferences' keys from: the app
 * identifier with the device's secure setting.
 */
public final class DevicePassphrase {

    private final MirovelClientConfigModel configModel;

    private final Context context;

    public DevicePassphrase(final MirovelClientConfigModel configModel, final Context context) {
        this.configModel = configModel;
        this.context = context;
    }

    public String get() {
        return configModel.getAppIdentifier() + SecureSettingProvider.getSecureSetting(context);
    }
}
