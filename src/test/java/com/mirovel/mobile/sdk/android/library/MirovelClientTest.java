/*
 * Robolectric tests that drive the authentication client and its internal helpers against the test
 * application context. Each test builds its own inputs: the shared config() feeds both
 * MirovelClient.setupInstance and DevicePassphrase. Tests that touch encrypted preferences call
 * EncryptedPreferencesFactory.initEncryptor before creating any PreferencesStorage. Several tests
 * write through one PreferencesStorage and read through a new one opened on the same name, so they
 * check what the shared preferences file holds rather than an object kept in memory.
 */
package com.mirovel.mobile.sdk.android.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import com.caltetra.FinacleMobileApp.AppBridge;
import com.google.gson.Gson;
import com.mirovel.mobile.sdk.android.library.internal.ClientConfig;
import com.mirovel.mobile.sdk.android.library.internal.ClientCredentials;
import com.mirovel.mobile.sdk.android.library.internal.TokenHolder;
import com.mirovel.mobile.sdk.android.library.internal.EncryptedData;
import com.mirovel.mobile.sdk.android.library.internal.EncryptedPreferencesFactory;
import com.mirovel.mobile.sdk.android.library.internal.KeyStoreWrapper;
import com.mirovel.mobile.sdk.android.library.internal.OpenIdConfiguration;
import com.mirovel.mobile.sdk.android.library.internal.PgpDecryptor;
import com.mirovel.mobile.sdk.android.library.internal.PgpKeyGenerator;
import com.mirovel.mobile.sdk.android.library.internal.PgpMessageEncryptor;
import com.mirovel.mobile.sdk.android.library.internal.PinPolicy;
import com.mirovel.mobile.sdk.android.library.internal.PinPolicyValidator;
import com.mirovel.mobile.sdk.android.library.internal.PreferencesStorage;
import com.mirovel.mobile.sdk.android.library.internal.PushKeyStore;
import com.mirovel.mobile.sdk.android.library.internal.TokenResponse;
import com.mirovel.mobile.sdk.android.library.internal.PgpKeyPair;
import com.mirovel.mobile.sdk.android.library.internal.ClientCredentialsStore;
import com.mirovel.mobile.sdk.android.library.model.MirovelClientConfigModel;
import com.mirovel.mobile.sdk.android.library.utils.dialogs.MirovelPinValidationDialog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.spec.SecretKeySpec;

import ixnodex.edge.ev.com.gesturesdk.model.IxnoDexConfigModel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The authentication SDK set up as GestureSDK sets it up, the PIN policy its client config brings,
 * and the client secret a registration marks encrypted.
 * The host sets up what Android has in place before an app starts (AppBridge.setUpDevice).
 */
@RunWith(RobolectricTestRunner.class)
public class MirovelClientTest {

    /**
     * Called anew by each test that needs a config; the JSON fixes the PIN failure limit at 3 and
     * the timeout at 30000.
     */
    private static MirovelClientConfigModel config() throws Exception {
        return IxnoDexConfigModel.setupInstance(RuntimeEnvironment.getApplication(), new JSONObject()
                .put("appIdentifier", "com.caltetra.FinacleMobileApp").put("appPlatform", "android")
                .put("appScheme", "com.caltetra.finaclemobileapp").put("appVersion", "1.0.0")
                .put("baseUrl", "https://127.0.0.1:8443").put("resourceBaseUrl", "https://127.0.0.1:8443")
                .put("maxPinFailures", 3).put("idTokenRequested", false).put("timeout", 30000)
                .put("keyStoreHash", "C2953448E26579CE72994C54A2D0E527EF9065834154D061882A89204395675D"));
    }

    @Test
    public void setupInstanceGivesAClientWithNoUserOnANewInstall() throws Exception {
        // Device setup runs before setupInstance in both tests that build the client.
        AppBridge.setUpDevice();
        MirovelClient client = MirovelClient.setupInstance(RuntimeEnvironment.getApplication(), config());
        // setupInstance must hand back the same object that getInstance later returns.
        assertSame(client, MirovelClient.getInstance());
        // A new Robolectric application has no stored registration, so the client starts
        // unregistered.
        assertFalse(client.isRegistered());
    }

    @Test
    public void aMessageSealedWithANewProfileKeyOpensWithItsIntegrityChecked() throws Exception {
        AppBridge.setUpDevice();
        MirovelClient.setupInstance(RuntimeEnvironment.getApplication(), config());
        // The passphrase given here is the one that must open the secret key again, both to sign
        // in encrypt and to read in decrypt.
        PgpKeyPair keys = PgpKeyGenerator.generateKeys("profile-1", "passphrase".toCharArray());
        byte[] message = "{\"transaction_id\":\"t1\"}".getBytes(StandardCharsets.UTF_8);
        // The recipient's public key seals the message and the passphrase-protected secret key
        // signs it.
        byte[] sealed = PgpMessageEncryptor.encrypt(message, keys.getPublicKey(), keys.getSecretKey(), "passphrase".toCharArray());
        // Decryption also takes the signer's public key to check the signature; getting back the
        // exact original bytes shows the round trip worked.
        assertArrayEquals(message, PgpDecryptor.decryptPgpMessage(sealed, keys.getSecretKey(), "passphrase".toCharArray(), keys.getPublicKey()));
    }

    @Test
    public void anEncryptedPreferenceIsKeyedWithAtLeast10000RoundsAndReadBack() throws Exception {
        EncryptedPreferencesFactory.initEncryptor(
                new com.mirovel.mobile.sdk.android.library.internal.DevicePassphrase(config(), RuntimeEnvironment.getApplication()));
        // Written through PreferencesStorage, so the value lands in the "rounds" file in its
        // encrypted form.
        new PreferencesStorage(RuntimeEnvironment.getApplication(), "rounds").putString("attempts", "2");
        // Reading SharedPreferences directly skips decryption and gives the stored JSON, which
        // Gson maps to EncryptedData.
        EncryptedData stored = new Gson().fromJson(RuntimeEnvironment.getApplication().getSharedPreferences("rounds", Context.MODE_PRIVATE)
                .getString("attempts", null), EncryptedData.class);
        // The iteration count is the failure message, so a failing run shows the actual number.
        assertTrue(String.valueOf(stored.getIterationCount()), stored.getIterationCount() >= 10000);
        // A second PreferencesStorage on the same file must decrypt the value back to "2".
        assertEquals("2", new PreferencesStorage(RuntimeEnvironment.getApplication(), "rounds").getString("attempts"));
    }

    @Test
    public void clearingTheSecondaryAccessTokenKeepsTheUserTokens() {
        TokenHolder tokens = new TokenHolder();
        tokens.setTokens(new TokenResponse("Bearer", "user-access", "user-refresh", null, 3600, "user-id-token", "p1"));
        // The secondary response carries only an access token, with no refresh or ID token.
        tokens.setSecondaryTokens(new TokenResponse("Bearer", "client-access", null, null, 3600, null, null));
        tokens.clearSecondaryAccessToken();
        assertFalse(tokens.hasSecondaryAccessToken());
        // The user's ID token must survive clearing the secondary access token.
        assertEquals("user-id-token", tokens.getTokens().getIdToken());
    }

    @Test
    public void theServerKeyAnEnrollmentSavesReadsBackAsItsBytes() throws Exception {
        EncryptedPreferencesFactory.initEncryptor(
                new com.mirovel.mobile.sdk.android.library.internal.DevicePassphrase(config(), RuntimeEnvironment.getApplication()));
        byte[] serverKey = "server public key".getBytes(StandardCharsets.UTF_8);
        // The key is Base64-encoded URL-safe and unwrapped, the form the handshake JSON carries it
        // in.
        ClientConfig handshake = new Gson().fromJson("{\"identifier\":\"e1\",\"public_key\":\""
                + Base64.encodeToString(serverKey, Base64.NO_WRAP | Base64.URL_SAFE) + "\"}", ClientConfig.class);
        new PushKeyStore(new PreferencesStorage(RuntimeEnvironment.getApplication(), "remote")).saveServerPublicKey(handshake);
        // A fresh store over a fresh PreferencesStorage must return the original bytes, so the
        // decoded key must be what persists.
        assertArrayEquals(serverKey, new PushKeyStore(new PreferencesStorage(RuntimeEnvironment.getApplication(), "remote")).getServerPublicKey());
    }

    @Test
    public void aKeySetOverAStoreThatNoLongerOpensIsSaved() {
        PreferencesStorage preferences = new PreferencesStorage(RuntimeEnvironment.getApplication(), "client", false);
        // The first entry under "refresh" is stored with a different store key than the one used
        // below.
        new KeyStoreWrapper(preferences).setSecretKey("refresh", new SecretKeySpec(new byte[16], "AES"),
                new SecretKeySpec("an earlier store key".getBytes(StandardCharsets.UTF_8), "AES"));
        SecretKeySpec storeKey = new SecretKeySpec("the store key now".getBytes(StandardCharsets.UTF_8), "AES");
        SecretKeySpec token = new SecretKeySpec("encrypted token!".getBytes(StandardCharsets.UTF_8), "AES");
        // This write must replace the old entry even though the new store key cannot open it.
        new KeyStoreWrapper(preferences).setSecretKey("refresh", token, storeKey);
        // Reading with the new store key gives back exactly the token written last.
        assertArrayEquals(token.getEncoded(), new KeyStoreWrapper(preferences).getSecretKey("refresh", storeKey).getEncoded());
    }

    @Test
    public void pinPolicyRejectsShortSequentialSimilarAndBlacklistedPins() {
        // Records each callback the validator makes, in order, so the test checks which rule fired
        // as well as the verdict.
        final List<String> calls = new ArrayList<>();
        MirovelPinValidationDialog dialog = new MirovelPinValidationDialog() {
            public void pinTooShort() { calls.add("short"); }
            public void pinShouldNotBeASequence() { calls.add("sequence"); }
            public void pinShouldNotUseSimilarDigits(int max) { calls.add("similar " + max); }
            public void pinBlackListed() { calls.add("blacklisted"); }
        };
        PinPolicy policy = new Gson().fromJson(
                "{\"sequence_allowed\":false,\"max_similar_digits\":2,\"blacklist\":[\"19283\"]}", PinPolicy.class);
        PinPolicyValidator validator = new PinPolicyValidator(policy);

        // "1234" is also an ascending run, yet only "short" is recorded, so the length check stops
        // validation before the sequence check runs.
        assertFalse(validator.validatePin("1234".toCharArray(), dialog));
        // The digits fall by a steady step of 2, and the validator still reports this as a
        // sequence.
        assertFalse(validator.validatePin("97531".toCharArray(), dialog));
        // The digit 1 appears three times, one more than max_similar_digits allows, and the
        // callback receives that limit of 2.
        assertFalse(validator.validatePin("12131".toCharArray(), dialog));
        assertFalse(validator.validatePin("19283".toCharArray(), dialog));
        // This differs from the blacklisted PIN by one digit, has no repeats and forms no run, so
        // it passes and records nothing.
        assertTrue(validator.validatePin("19284".toCharArray(), dialog));
        assertTrue(validator.validatePin("6789a".toCharArray(), dialog)); // a non-digit ends a sequence
        // There is one callback per rejected PIN and none for accepted ones.
        assertEquals(List.of("short", "sequence", "similar 2", "blacklisted"), calls);
    }

    @Test
    public void aClientSecretMarkedEncryptedIsStoredEncryptedAndReadBackClear() throws Exception {
        EncryptedPreferencesFactory.initEncryptor(
                new com.mirovel.mobile.sdk.android.library.internal.DevicePassphrase(config(), RuntimeEnvironment.getApplication()));
        // client_secret_encryption set to true is what makes saveCredentials store the secret
        // encrypted.
        OpenIdConfiguration registration = new Gson().fromJson(
                "{\"client_id\":\"c1\",\"client_secret\":\"s3cret\",\"client_secret_encryption\":true}", OpenIdConfiguration.class);
        new ClientCredentialsStore(new PreferencesStorage(RuntimeEnvironment.getApplication(), "clients")).saveCredentials(registration);

        ClientCredentialsStore repository = new ClientCredentialsStore(new PreferencesStorage(RuntimeEnvironment.getApplication(), "clients"));
        // loadCredentials returns the secret as stored, which must differ from the plain text.
        assertNotEquals("s3cret", repository.loadCredentials().getClientSecret());
        ClientCredentials token = repository.getCredentials();
        assertEquals("c1", token.getClientId());
        // getCredentials returns the secret decrypted back to its original text.
        assertEquals("s3cret", token.getClientSecret());
    }
}
