package com.mirovel.mobile.sdk.android.library.internal;

import android.content.Context;

import com.mirovel.mobile.sdk.android.library.model.MirovelClientConfigModel;

/**
 * Module holding what the client is set up with: the context and the config model (contextModule).
 */
public final class ContextModule {
    private final Context context;
    private final MirovelClientConfigModel configModel;

    public ContextModule(final Context context, final MirovelClientConfigModel configModel) {
        this.context = context;
        this.configModel = configModel;
    }

    final Context getContext() {
        return context;
    }

    final MirovelClientConfigModel getConfigModel() {
        return configModel;
    }
}
