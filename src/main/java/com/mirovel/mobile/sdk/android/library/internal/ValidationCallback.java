/*
 * Callback for a validation result: success delivers the client config and redirect URLs, and each
 * failure kind has its own method.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import java.util.List;

public interface ValidationCallback {

	void validationError();

	void validationSuccess(ClientConfig clientConfig, List<String> redirectUrls);

	void validationErrorInvalidClient();

	void validationErrorInvalidApplication();

	void validationErrorUnsupportedOS();

    void validationLoopDetected();
}
