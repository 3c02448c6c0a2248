package com.mirovel.mobile.sdk.android.library.internal;

import com.mirovel.mobile.sdk.android.library.MirovelClient;

/**
 * The SDK's object graph as SdkComponentBuilder.build() hands it out: fills a client's internals.
 */
public interface ClientComponent {
    void inject(MirovelClient mirovelClient);
}
