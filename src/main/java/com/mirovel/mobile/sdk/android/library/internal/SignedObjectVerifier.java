/*
 * Checks signed JOSE objects against a signing key kept in local preferences, and stores the
 * registration params holding that key set plus one serialised JOSE object. parseSignedObject
 * first tries the stored signature key. If that fails, it asks KeyService for the key set, and
 * JwksCallback saves the set through saveRegistrationParams and checks again with findSigningKey.
 * Registration params are kept in memory after the first successful load or any save. Storage keys
 * and log messages come from decode and STRING_DATA. The constructor builds the Retrofit adapter
 * used for the download.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import android.content.Context;
import android.util.Log;

import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JOSEObject;
import com.nimbusds.jose.JOSEObjectHandler;
import com.nimbusds.jose.JWEObject;
import com.nimbusds.jose.JWSObject;
import com.nimbusds.jose.JWSVerifier;
import com.nimbusds.jose.PlainObject;
import com.nimbusds.jose.crypto.ECDSAVerifier;
import com.nimbusds.jose.crypto.RSASSAVerifier;
import com.nimbusds.jose.jwk.ECKey;
import com.nimbusds.jose.jwk.JWK;
import com.nimbusds.jose.jwk.JWKSet;
import com.nimbusds.jose.jwk.KeyUse;
import com.nimbusds.jose.jwk.RSAKey;
import com.mirovel.mobile.sdk.android.library.helpers.TypedBodyConverter;
import com.mirovel.mobile.sdk.android.library.model.MirovelClientConfigModel;

import java.security.NoSuchAlgorithmException;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.text.ParseException;

import retrofit.RestAdapter;
import retrofit.client.OkClient;

public class SignedObjectVerifier {

    private static final byte[] STRING_DATA = {63, 6, 46, 76, -2, 17, -28, -9, -4, 6, 0, 67, -85, 4, 78, -81, 14, -18, -2, 13,
            68, -74, 4, 4, -22, 4, 3, 5, -10, 77, -80, 12, -9, 4, 1, -18, 83, -71, -13, 2, 1, 76, -77, -4, 11, 1, -12,
            75, -84, -2, 4, -4, 16, -7, 1, 56, 11, 0, 8, -3, -3, -6, 4, 37, -42, 2, 3, -10, -7, 48, -48, 12, 0, -2, -10,
            -7, 10, 7, -12, -8, -28, -9, -4, 6, 0, 67, -85, 4, 78, -87, 16, -14, 8, 2, -20, 88, -74, 4, 4, -22, 4, 3, 5,
            -10, 77, -84, 9, 1, -8, 12, -20, -2, 2, 12, 56, 11, -28, -9, -4, 6, 0, 67, -85, 4, 78, -81, 14, -18, -2, 13,
            68, -75, -14, 11, -9, 82, -13, 11, -28, -9, -4, 6, 0, 67, -85, 4, 78, -72, 1, -10, 8, -14, 16, -20, 14, 68,
            -74, 4, 4, -22, 4, 3, 5, -10, 77, -84, 9, 1, -8, 12, -20, -2, 2, 12, 68, -87, 16, -14, 8, 2, -4, 5, 1, -20,
            10, -7, 0, 77, -76, 5, -21, 76, 11, 0, 8, -3, -3, -6, 4, 25, -34, 10, -10, 36, -28, 32, -45, 0, -1, 8, 1,
            -18, 38, -25, -16, 18, -4, 2, -20, 18, 0, 8, -3, -3, -6, 4, 25, -34, 10, -10, 36, -28, 32, -45, 0, -1, 8, 1,
            -18, 42, -28, 15, -28, 3, 5, -10, 1};

    /**
     * Shared by decode call sites for the key-type names and the stored-object key; changing it
     * changes those strings.
     */
    private static int decodeSeed = 34;

    // Encoded string data used by the JOSE object handler in parseSignedObject
    private static final byte[] HANDLER_STRING_DATA = {109, -71, 59, 43, 44, -8, 18, 10, -6, 7, -12, 2, -65, 76, -2,
            -2, 24, -2, -1, -3, 12, 8, -80, 70, 21, 0, 3, -10, 12, 9, -5, 16, -86, 81, 4, 8, -81, 86, 5, -2, 3, 2,
            6, 5, -12, 2, -51};

    private static int handlerDecodeSeed = 129;

    /**
     * Log tag shared with JwksCallback.
     */
    static final String TAG = SignedObjectVerifier.class.getSimpleName();

    private final PreferencesStorage storage;

    private final ClientCredentialsStore credentialsStore;

    /**
     * Retrofit service built in the constructor; parseSignedObject uses it to fetch the key set
     * when the stored key fails.
     */
    private KeyService keyService;

    /**
     * Holds whatever key was last passed to verifySignature, null included; it is read only inside
     * that method.
     */
    private JWK cachedKey;

    /**
     * Stays null until a load finds stored params or a save sets them.
     */
    private RegistrationParams cachedParams;

    /**
     * Any Throwable from the body, checked ones from reflection included, leaves unchanged through
     * rethrow, so the constructor declares no throws clause.
     */
    @Tagged
    public SignedObjectVerifier(final Context context,
                                final MirovelClientConfigModel configModel,
                                final HttpClientsProvider httpClientsProvider,
                                final ClientCredentialsStore credentialsStore) {
        try {
            this.credentialsStore = credentialsStore;
            final byte seed = (byte) STRING_DATA[10];
            // Preferences file name comes from decode, so every instance shares the same storage.
            storage = new PreferencesStorage(context, decode(seed, (short) (seed | 0x34), (byte) STRING_DATA[205]));

            OkClient client = httpClientsProvider.getDefaultClient();
            UserAgentInterceptor requestInterceptor = new UserAgentInterceptor(configModel);

            RestAdapter.Builder builder = new RestAdapter.Builder().setClient(client);

            // The logging configuration is resolved by class and method name
            Object loggingConfig;
            // RuntimeSettings is looked up by name and getInstance is called with a null receiver,
            // as a static method. A failure rethrows the Throwable's cause, which for an
            // InvocationTargetException is the exception raised inside the method.
            try {
                loggingConfig = ClassResolver.forName("com.mirovel.mobile.sdk.android.library.internal.RuntimeSettings")
                        .getMethod("getInstance", null).invoke(null, null);
            } catch (Throwable e) {
                throw e.getCause();
            }
            boolean loggingEnabled;
            try {
                // Full Retrofit logging is turned on only when isFullLogging returns true on that
                // instance; otherwise nothing is logged.
                loggingEnabled = (Boolean) ClassResolver.forName("com.mirovel.mobile.sdk.android.library.internal.RuntimeSettings")
                        .getMethod("isFullLogging", null).invoke(loggingConfig, null);
            } catch (Throwable e) {
                throw e.getCause();
            }

            // Requests go to the configured base URL through the default OkClient, pass through
            // the interceptor built from the config model, and convert bodies with
            // TypedBodyConverter.
            RestAdapter adapter = builder
                    .setLogLevel(loggingEnabled ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
                    .setRequestInterceptor(requestInterceptor).setEndpoint(configModel.getBaseUrl())
                    .setConverter(new TypedBodyConverter()).build();

            keyService = adapter.create(KeyService.class);
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Converts the configuration and persists it through saveRegistrationParams, which also refreshes the
     * in-memory copy.
     */
    public final void storeRegistration(final OpenIdConfiguration configuration) {
        saveRegistrationParams(JwkHelper.toRegistrationParams(configuration));
    }

    /**
     * Writes under the same key that loadRegistrationParams reads. Setting the field afterwards keeps later
     * loadRegistrationParams calls from reading storage again.
     */
    void saveRegistrationParams(final RegistrationParams registrationParams) {
        final byte seed = (byte) STRING_DATA[10];
        storage.putJson(decode(seed, (short) (seed | 0xbc), (byte) -STRING_DATA[6]), registrationParams);
        cachedParams = registrationParams;
    }

    final RegistrationParams loadRegistrationParams() {
        // A null result from storage leaves the field null, so the next call reads storage again.
        if (cachedParams == null) {
            final byte seed = (byte) STRING_DATA[10];
            cachedParams = storage.getObject(decode(seed, (short) (seed | 0xbc), (byte) -STRING_DATA[6]), RegistrationParams.class);
        }
        return cachedParams;
    }

    /**
     * Parses a serialized JOSE object. Signed objects are verified with the stored signature key; when that fails the
     * key set is downloaded and verification is retried.
     *
     * @param serialized serialized JOSE object
     * @param callback   callback for handling success or failure
     * @return the parsed object, or null when it could not be parsed or is not signed
     */
    public final JOSEObject parseSignedObject(final String serialized, final VerificationCallback callback) {
        final VerificationCallback handler = callback;
        JOSEObject object;
        try {
            // The static JOSEObject.parse overload, reached through the JWSObject name, sends
            // plain, signed and encrypted input to the matching handler method.
            object = JWSObject.parse(serialized, new JOSEObjectHandler<JOSEObject>() {
                @Override
                public JOSEObject onPlainObject(final PlainObject plainObject) {
                    // Unsigned objects always fail and give back null.
                    handler.onFailure();
                    return null;
                }

                @Override
                public JOSEObject onJWSObject(final JWSObject jwsObject) {
                    // When the stored key verifies, success is reported at once. Otherwise the
                    // download is started and JwksCallback reports later. The object is returned
                    // in both cases, so a non-null result does not mean it was verified.
                    if (verifySignature(jwsObject, findSigningKey())) {
                        handler.onSuccess();
                    } else {
                        // The client id from the stored credentials is sent with the key-set
                        // request.
                        keyService.fetchJwks(credentialsStore.getCredentials().getClientId(), new JwksCallback(SignedObjectVerifier.this, jwsObject, handler));
                    }
                    return jwsObject;
                }

                @Override
                public JOSEObject onJWEObject(final JWEObject jweObject) {
                    // Encrypted objects are logged and rejected, and null is returned.
                    final byte seed = (byte) HANDLER_STRING_DATA[25];
                    Log.d(TAG, decodeHandlerString(seed, seed, seed).intern());
                    handler.onFailure();
                    return null;
                }
            });
        } catch (final ParseException e) {
            // Malformed input reports failure straight to the caller's callback and returns null.
            callback.onFailure();
            object = null;
        }
        return object;
    }

    /**
     * Picks a verifier by the key's type string. The first decoded name leads to an RSAKey cast,
     * the second to an ECKey cast. A null key, any other type, or a key that cannot be converted
     * gives false.
     */
    boolean verifySignature(final JWSObject jwsObject, final JWK key) {
        boolean result = false;
        cachedKey = key;
        if (cachedKey != null) {
            JWSVerifier verifier = null;
            final String kty = cachedKey.getKeyType().getValue();
            final short rsaOffset = (short) STRING_DATA[208];
            if (kty.equals(decode((byte) (decodeSeed - 5), rsaOffset, (byte) (rsaOffset & 0x35)))) {
                verifier = createRsaVerifier((RSAKey) cachedKey);
            } else if (kty.equals(decode((byte) STRING_DATA[239], (short) 241, (byte) (decodeSeed | 0x14)))) {
                verifier = createEcVerifier((ECKey) cachedKey);
            }
            if (verifier != null) {
                try {
                    jwsObject.verify(verifier);
                    // True only when the object's state is VERIFIED after the check; a
                    // JOSEException is logged and leaves the result false.
                    result = JWSObject.State.VERIFIED.equals(jwsObject.getState());
                } catch (final JOSEException e) {
                    Log.d(TAG, decode((byte) (STRING_DATA[239] - 1), (short) STRING_DATA[47], (byte) (STRING_DATA[215] + 1)), e);
                }
            }
        }
        return result;
    }

    /**
     * Gives back null when the key cannot be turned into an RSA public key; verifySignature then
     * reports false.
     */
    private static RSASSAVerifier createRsaVerifier(final RSAKey key) {
        RSASSAVerifier verifier = null;
        try {
            final RSAPublicKey publicKey = key.toRSAPublicKey();
            verifier = new RSASSAVerifier(publicKey);
        } catch (final NoSuchAlgorithmException e) {
            Log.d(TAG, decode((byte) (STRING_DATA[239] - 1), (short) 133, (byte) STRING_DATA[10]), e);
        } catch (final InvalidKeySpecException e) {
            Log.d(TAG, decode((byte) (STRING_DATA[239] - 1), (short) 133, (byte) STRING_DATA[10]), e);
        }
        return verifier;
    }

    private static ECDSAVerifier createEcVerifier(final ECKey key) {
        ECDSAVerifier verifier = null;
        try {
            final ECPublicKey publicKey = key.toECPublicKey();
            // The EC verifier is built from the affine x and y of the public point.
            verifier = new ECDSAVerifier(publicKey.getW().getAffineX(), publicKey.getW().getAffineY());
        } catch (final NoSuchAlgorithmException e) {
            Log.d(TAG, decode((byte) (STRING_DATA[239] - 1), (short) 133, (byte) STRING_DATA[10]), e);
        } catch (final InvalidKeySpecException e) {
            Log.d(TAG, decode((byte) (STRING_DATA[239] - 1), (short) 133, (byte) STRING_DATA[10]), e);
        }
        return verifier;
    }

    /**
     * Returns the first signature key of the stored key set.
     *
     * @return the signature jwk from store, or null if there is none
     */
    final JWK findSigningKey() {
        final RegistrationParams registrationParams = loadRegistrationParams();
        if (registrationParams != null) {
            final String jwksKeys = registrationParams.getJwkSetJson();
            if (jwksKeys != null) {
                final JWKSet jwkSet;
                try {
                    jwkSet = JWKSet.parse(jwksKeys);
                } catch (final ParseException e) {
                    final byte seed = (byte) (STRING_DATA[239] - 1);
                    final short offset = (short) (seed | 0x46);
                    Log.d(TAG, decode(seed, offset, (byte) (offset & 0xb1)), e);
                    return null;
                }
                for (final JWK jwk : jwkSet.getKeys()) {
                    if (KeyUse.SIGNATURE.equals(jwk.getKeyUse())) {
                        return jwk;
                    }
                }
            }
        }
        return null;
    }

    public final void storeObject(final JOSEObject object) {
        final byte seed = (byte) STRING_DATA[10];
        // Passing null writes a null string under the same key, so a later loadObject returns
        // null.
        if (object == null) {
            storage.putString(decode(seed, (short) (seed | 0xd7), (byte) (decodeSeed - 5)), (String) null);
        } else {
            storage.putString(decode(seed, (short) (seed | 0xd7), (byte) (decodeSeed - 5)), object.serialize());
        }
    }

    /**
     * Returns null when nothing is stored or the stored text no longer parses; a parse error is
     * logged.
     */
    public final JOSEObject loadObject() {
        JOSEObject object = null;
        final byte seed = (byte) STRING_DATA[10];
        final String serialized = storage.getString(decode(seed, (short) (seed | 0xd7), (byte) (decodeSeed - 5)));
        if (serialized != null) {
            try {
                object = JOSEObject.parse(serialized);
            } catch (final ParseException e) {
                Log.d(TAG, decode((byte) (STRING_DATA[239] - 1), (short) STRING_DATA[34], (byte) STRING_DATA[13]), e);
            }
        }
        return object;
    }

    /**
     * Produces 56-lengthSeed bytes and interns the result. The first byte is 111-valueSeed, and
     * each next one is the previous value minus data[position] minus 1, reading from offset+5 on.
     * For example, with valueSeed 11 and lengthSeed 54, two bytes are produced: 100, then 99 minus
     * STRING_DATA[offset+5].
     */
    private static String decode(final byte valueSeed, final short offset, final int lengthSeed) {
        final byte[] data = STRING_DATA;
        final int length = 56 - lengthSeed;
        int value = 111 - valueSeed;
        final byte[] out = new byte[length];
        int index = 0;
        int position = offset + 4;
        while (true) {
            position++;
            final int next = index + 1;
            out[index] = (byte) value;
            if (next == length) {
                return new String(out, 0).intern();
            }
            value = value - data[position] - 1;
            index = next;
        }
    }

    /**
     * Produces lengthSeed*4+44 bytes from HANDLER_STRING_DATA: the first is valueSeed*2+69, and
     * each next one adds the following entry minus 3, read from index offsetSeed*3+4 on.
     */
    private static String decodeHandlerString(final byte lengthSeed, final byte valueSeed, final byte offsetSeed) {
        int value = valueSeed * 2 + 69;
        final int offset = offsetSeed * 3 + 4;
        final byte[] data = HANDLER_STRING_DATA;
        final int length = lengthSeed * 4 + 44;
        final byte[] out = new byte[length];
        int index;
        int position;
        if (data == null) {
            index = 0;
            position = offset;
            position++;
            value = offset + value - 3;
        } else {
            index = 0;
            position = offset;
        }
        while (true) {
            final int next = index + 1;
            out[index] = (byte) value;
            if (next == length) {
                return new String(out, 0);
            }
            final byte delta = data[position];
            index = next;
            position++;
            value = delta + value - 3;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
