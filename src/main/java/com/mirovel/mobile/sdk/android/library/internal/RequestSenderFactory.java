package com.mirovel.mobile.sdk.android.library.internal;

/**
 * Each get() builds a new RequestSender. The component is stored but not used by get().
 */
public final class RequestSenderFactory implements Factory {
    private static boolean assertionsDisabled = !RequestSenderFactory.class.desiredAssertionStatus();

    private final ServiceModule component;
    private final SingletonProvider apiConfigProvider;

    @Override
    public final Object get() {
        EnrollmentApi apiConfig = (EnrollmentApi) apiConfigProvider.get();
        return new RequestSender(apiConfig);
    }

    private RequestSenderFactory(ServiceModule component, SingletonProvider apiConfigProvider) {
        // Checks run only with assertions enabled. Otherwise a null provider surfaces later as a
        // NullPointerException in get().
        if (!assertionsDisabled && component == null) {
            throw new AssertionError();
        } else {
            this.component = component;
            if (!assertionsDisabled && apiConfigProvider == null) {
                throw new AssertionError();
            } else {
                this.apiConfigProvider = apiConfigProvider;
            }
        }
    }

    public static RequestSenderFactory create(ServiceModule component, SingletonProvider apiConfigProvider) {
        return new RequestSenderFactory(component, apiConfigProvider);
    }
}
