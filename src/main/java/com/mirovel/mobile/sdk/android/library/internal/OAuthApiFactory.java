/*
 * Supplies an OAuthApi by building a REST adapter from the client config model and the default
 * HTTP client, both fetched from singleton providers. It follows the same construction and
 * assertion pattern as EnrollmentApiFactory, but uses its own table and arithmetic to decode the
 * message thrown when the adapter yields null.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import com.mirovel.mobile.sdk.android.library.model.MirovelClientConfigModel;

public final class OAuthApiFactory implements Factory {

    private final RestClientModule restClientModule;

    private final SingletonProvider configModelProvider;

    private final SingletonProvider httpClientsProvider;

    private OAuthApiFactory(RestClientModule restClientModule, SingletonProvider configModelProvider, SingletonProvider httpClientsProvider) {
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

    public static OAuthApiFactory create(RestClientModule restClientModule, SingletonProvider configModelProvider, SingletonProvider httpClientsProvider) {
        return new OAuthApiFactory(restClientModule, configModelProvider, httpClientsProvider);
    }

    @Override
    public final Object get() {
        // A fresh adapter is built on every call from the providers' current values, and nothing
        // is cached here.
        OAuthApi api = PinPolicyValidator.createRestAdapter(
                (MirovelClientConfigModel) this.configModelProvider.get(),
                ((HttpClientsProvider) this.httpClientsProvider.get()).getDefaultClient()).create(OAuthApi.class);
        if (api == null) {
            byte seed = (byte) encodedStrings[31];
            // One table entry serves as all three seeds, so the message's length, start byte and
            // table offset all shift together if that entry changes.
            throw new NullPointerException(decodeString(seed, seed, seed).intern());
        }
        return api;
    }

    /**
     * Evaluated once at class initialisation, so the constructor's null checks run only when
     * assertions are enabled for this class.
     */
    private static final boolean assertionsDisabled = !OAuthApiFactory.class.desiredAssertionStatus();

    /**
     * Length is 56 - 2*seed0, the first byte is 67 + 2*seed2, and the table is read from index 4 +
     * 2*seed1 with post-increment, each step subtracting the entry and one. Unlike
     * EnrollmentApiFactory, the first entry read is the one at the start index itself.
     */
    private static String decodeString(short seed0, short seed1, int seed2) {
        byte[] fromJSON = encodedStrings;
        int dx = seed1 * 2 + 4;
        int dy = seed2 * 2 + 67;

        byte[] toJSON = new byte[56 - seed0 * 2];
        int i = 0;
        while (true) {
            toJSON[i] = (byte)(dy);
            if (i == toJSON.length - 1) {
                return new String(toJSON, 0);
            }
            i++;
            dy = dy - fromJSON[dx++] - 1;
        }
    }

    private static final byte[] encodedStrings = new byte[] {39, -79, 39, -105, -31, -14, -1, -2, -6, 83, -83, 12, -16, -2, 2, 3, 77, -79, -8, 8, -1, 75, -71, -13, 2, 1, 76, -66, 64, -79, -2, 0, 64, -20, -15, -40, 8, -1, 10, -2, -11, 6, 68, -33, -17, -35, 2, -8, 12, 4, -2, -15, 82, -78, 7, -16, 11, -8, 10};
}
