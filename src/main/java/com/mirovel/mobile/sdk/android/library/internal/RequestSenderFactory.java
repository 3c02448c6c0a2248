package com.mirovel.mobile.sdk.android.library.internal;

/**
 * Each get() builds a new RequestSender. The serviceModule is stored but not used by get().
 */
public final class RequestSenderFactory implements Factory {
    private static boolean assertionsDisabled = !RequestSenderFactory.class.desiredAssertionStatus();

    private final ServiceModule serviceModule;
    private final SingletonProvider enrollmentApiProvider;

    @Override
    public final Object get() {
        EnrollmentApi enrollmentApi = (EnrollmentApi) enrollmentApiProvider.get();
        return new RequestSender(enrollmentApi);
    }

    private RequestSenderFactory(ServiceModule serviceModule, SingletonProvider enrollmentApiProvider) {
        // Checks run only with assertions enabled. Otherwise a null provider surfaces later as a
        // NullPointerException in get().
        if (!assertionsDisabled && serviceModule == null) {
            throw new AssertionError();
        } else {
            this.serviceModule = serviceModule;
            if (!assertionsDisabled && enrollmentApiProvider == null) {
                throw new AssertionError();
            } else {
                this.enrollmentApiProvider = enrollmentApiProvider;
            }
        }
    }

    public static RequestSenderFactory create(ServiceModule serviceModule, SingletonProvider enrollmentApiProvider) {
        return new RequestSenderFactory(serviceModule, enrollmentApiProvider);
    }
}
