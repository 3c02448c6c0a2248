/*
 * Supplies an EnrollmentApi by building a REST adapter from the client config model and the
 * default HTTP client, both fetched from singleton providers on each get call. Instances come only
 * from create. The constructor rejects null dependencies with AssertionError, but only when
 * assertions are enabled. A null interface from the adapter becomes a NullPointerException whose
 * message is decoded from encodedStrings.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import com.mirovel.mobile.sdk.android.library.model.MirovelClientConfigModel;

public final class EnrollmentApiFactory implements Factory {

    private final RestClientModule restClientModule;

    private final SingletonProvider configModelProvider;

    private final SingletonProvider httpClientsProvider;

    private EnrollmentApiFactory(RestClientModule restClientModule, SingletonProvider configModelProvider, SingletonProvider httpClientsProvider) {
        if (!assertionsDisabled && restClientModule == null) {
            throw new AssertionError();
        }
        this.restClientModule = restClientModule;
        if (!assertionsDisabled && configModelProvider == null) {
            throw new AssertionError();
        }
        this.configModelProvider = configModelProvider;
        if (!assertionsDisabled && httpClientsProvider == null) {
            throw new AssertionError();
        }
        this.httpClientsProvider = httpClientsProvider;
    }

    public static EnrollmentApiFactory create(RestClientModule restClientModule, SingletonProvider configModelProvider, SingletonProvider httpClientsProvider) {
        return new EnrollmentApiFactory(restClientModule, configModelProvider, httpClientsProvider);
    }

    @Override
    public final Object get() {
        // Every call builds a new adapter and proxy. The casts throw ClassCastException if the
        // providers are bound to other types than MirovelClientConfigModel and
        // HttpClientsProvider.
        EnrollmentApi api = PinPolicyValidator.createRestAdapter(
                (MirovelClientConfigModel) this.configModelProvider.get(),
                ((HttpClientsProvider) this.httpClientsProvider.get()).getDefaultClient()).create(EnrollmentApi.class);
        if (api == null) {
            byte seed = (byte) encodedStrings[31];
            throw new NullPointerException(decodeString(seed, (byte) seed, (byte) encodedStrings[25]).intern());
        }
        return api;
    }

    /**
     * Computed once at class initialisation. With assertions off, which is the usual runtime
     * default, the constructor's null checks do nothing.
     */
    private static final boolean assertionsDisabled = !EnrollmentApiFactory.class.desiredAssertionStatus();

    /**
     * Message length is 56 - 4*seed1 and the first byte is 67 - 4*seed0. Each next byte adds the
     * entry after index seed2 + 4, minus one. For example, seed1 3 would give 44 bytes.
     */
    private static String decodeString(int seed0, short seed1, byte seed2) {
        byte[] fromJSON = encodedStrings;
        int dx = seed2 + 4;
        int dy = 67 - seed0 * 4;

        byte[] toJSON = new byte[56 - seed1 * 4];
        int i = 0;
        while (true) {
            toJSON[i] = (byte)dy;
            if (i == toJSON.length - 1) {
                return new String(toJSON, 0);
            }
            dy += fromJSON[++dx] - 1;
            i++;
        }
    }

    private static final byte[] encodedStrings = new byte[] {15, -103, -74, 127, 31, 14, 1, 2, 6, -83, 83, -12, 16, 2, -2, -3, -77, 79, 8, -8, 1, -75, 71, 13, -2, -1, -76, 66, -64, 79, 2, 0, -64, 20, 15, 40, -8, 1, -10, 2, 11, -6, -68, 33, 17, 35, -2, 8, -12, -4, 2, 15, -82, 78, -7, 16, -11, 8, -10};
}
