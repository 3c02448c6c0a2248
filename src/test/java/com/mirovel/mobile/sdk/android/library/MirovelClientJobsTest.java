/*
 * Drives each MirovelClient job against an AuthServerStandIn started fresh for every test.
 * Handlers and PIN dialogs are recording proxies that append call names to calls, and await pumps
 * the main looper until a matching entry appears. Registration needs a browser step. The URL
 * handler only stores the authorization URI in openedUrls, and followAuthorizationUri fetches it
 * through AppBridge.browse and passes the resulting redirect to handleAuthorizationCallback. PIN
 * prompts are answered at once from nextPins, then from pin, so a test sets those fields before it
 * starts a job that asks for a PIN.
 */
package com.mirovel.mobile.sdk.android.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;

import com.caltetra.FinacleMobileApp.AppBridge;
import com.caltetra.FinacleMobileApp.InstalledCaCertificate;
import com.caltetra.standin.AuthServerStandIn;
import com.mirovel.mobile.sdk.android.library.handlers.MirovelAuthenticationHandler;
import com.mirovel.mobile.sdk.android.library.exception.MirovelClientNotValidatedException;
import com.mirovel.mobile.sdk.android.library.helpers.AnonymousResourceHelperAbstract;
import com.mirovel.mobile.sdk.android.library.helpers.ResourceHelperAbstract;
import com.mirovel.mobile.sdk.android.library.helpers.TypedBodyConverter;
import com.mirovel.mobile.sdk.android.library.handlers.MirovelAuthorizationHandler;
import com.mirovel.mobile.sdk.android.library.handlers.MirovelChangePinHandler;
import com.mirovel.mobile.sdk.android.library.handlers.MirovelClientAuthenticationHandler;
import com.mirovel.mobile.sdk.android.library.handlers.MirovelDeregisterUserProfileHandler;
import com.mirovel.mobile.sdk.android.library.handlers.MirovelDisconnectHandler;
import com.mirovel.mobile.sdk.android.library.handlers.MirovelFingerprintEnrollmentHandler;
import com.mirovel.mobile.sdk.android.library.handlers.MirovelLogoutHandler;
import com.mirovel.mobile.sdk.android.library.handlers.MirovelMobileAuthEnrollmentHandler;
import com.mirovel.mobile.sdk.android.library.handlers.MirovelMobileAuthenticationEnrollmentHandler;
import com.mirovel.mobile.sdk.android.library.handlers.MirovelPinProvidedHandler;
import com.mirovel.mobile.sdk.android.library.handlers.MirovelResourceHandler;
import com.mirovel.mobile.sdk.android.library.handlers.MirovelURLHandler;
import com.mirovel.mobile.sdk.android.library.internal.PinPolicyValidator;
import com.mirovel.mobile.sdk.android.library.internal.StorageConfig;
import com.mirovel.mobile.sdk.android.library.model.entity.UserProfile;
import com.mirovel.mobile.sdk.android.library.utils.dialogs.MirovelCreatePinDialog;
import com.mirovel.mobile.sdk.android.library.utils.dialogs.MirovelCurrentPinDialog;
import com.mirovel.mobile.sdk.android.library.utils.dialogs.MirovelPinValidationDialog;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.function.Consumer;

import ixnodex.edge.ev.com.gesturesdk.model.IxnoDexConfigModel;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Header;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;
import org.spongycastle.bcpg.HashAlgorithmTags;
import org.spongycastle.openpgp.PGPPublicKeyRing;
import org.spongycastle.openpgp.PGPSignature;
import org.spongycastle.openpgp.operator.jcajce.JcaKeyFingerprintCalculator;

/**
 * Every job of MirovelClient as GestureSDK calls it, over the SDK's own HTTP stack (certificate
 * pinning on) against the loopback authentication server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MirovelClientJobsTest {

    private static final char[] PASSWORD = "changeit".toCharArray();

    private AuthServerStandIn server;
    private MirovelClient client;
    /** Calls the handlers and dialogs got, as "method" or "method arg". */
    private final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    /**
     * Synchronized because the URL handler may add entries on an SDK thread while
     * followAuthorizationUri reads the size on the test thread; calls is wrapped for the same
     * reason.
     */
    private final List<Uri> openedUrls = Collections.synchronizedList(new ArrayList<>());
    /**
     * The fallback PIN for every prompt; tests change it to a wrong PIN or to the next PIN before
     * starting a job.
     */
    private String pin = "19284";
    /** PINs the next prompts give before falling back to pin. */
    private final Deque<String> nextPins = new ArrayDeque<>();

    @Before
    public void setUp() throws Exception {
        // Started first because the client config below takes its baseUrl from the running server.
        server = new AuthServerStandIn(getClass().getResourceAsStream("/auth_server.p12"), PASSWORD).start();
        // Device setup and CA install come before setupInstance, so the client's HTTPS stack is
        // built on a prepared device.
        AppBridge.setUpDevice();
        InstalledCaCertificate.install();
        // maxPinFailures 3 sets the countdown seen in
        // aWrongPinIsCountedAndTooManyRemoveTheProfile: wrong PINs report 2, then 1, then too
        // many.
        client = MirovelClient.setupInstance(RuntimeEnvironment.getApplication(), IxnoDexConfigModel.setupInstance(
                RuntimeEnvironment.getApplication(), new JSONObject()
                        .put("appIdentifier", "com.caltetra.FinacleMobileApp").put("appPlatform", "android")
                        .put("appScheme", "com.caltetra.finaclemobileapp").put("appVersion", "1.0.0")
                        .put("baseUrl", server.baseUrl()).put("resourceBaseUrl", server.baseUrl())
                        .put("maxPinFailures", 3).put("idTokenRequested", false).put("timeout", 30000)
                        .put("keyStoreHash", "C2953448E26579CE72994C54A2D0E527EF9065834154D061882A89204395675D")));
        // Recording proxies answer each PIN prompt synchronously inside the prompt call, so no
        // test needs to type a PIN.
        client.setCreatePinDialog(recorder(MirovelCreatePinDialog.class));
        client.setCurrentPinDialog(recorder(MirovelCurrentPinDialog.class));
        // Only records the URI, so nothing is fetched until a test calls followAuthorizationUri.
        client.setMirovelURLHandler(new MirovelURLHandler() {
            @Override
            public void onOpenURL(Uri uri) {
                openedUrls.add(uri);
            }
        });
    }

    @After
    public void tearDown() {
        // setUp starts a new server for every test, so each one is stopped here.
        server.stop();
    }

    /** A handler or dialog that records each call; PIN prompts are answered with the next PIN, else pin. */
    @SuppressWarnings("unchecked")
    private <T> T recorder(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Object methods are answered directly and never recorded: equals by identity,
            // hashCode 0, toString the interface name.
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : type.getName();
            }
            // Adds the argument only for single-argument calls that are not a PIN handler or a
            // profile; for example, a handler call with 2 is recorded as
            // "authenticationErrorInvalidGrant 2", while getCurrentPin(handler) is recorded as
            // "getCurrentPin".
            calls.add(method.getName() + (args != null && args.length == 1 && !(args[0] instanceof MirovelPinProvidedHandler)
                    && !(args[0] instanceof UserProfile) ? " " + args[0] : ""));
            // Calls without arguments pass null, so an empty array stands in for the loop.
            for (Object arg : args == null ? new Object[0] : args) {
                // poll removes the head, so each queued PIN answers one prompt. In changePin,
                // nextPins [19284] and pin 73915 give getCurrentPin 19284 and createPin 73915.
                if (arg instanceof MirovelPinProvidedHandler) {
                    ((MirovelPinProvidedHandler) arg).onPinProvided((nextPins.isEmpty() ? pin : nextPins.poll()).toCharArray());
                }
            }
            // A proxy that returns null for a primitive boolean throws NullPointerException, so
            // boolean methods return false.
            return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
        });
    }

    /** Runs the main looper until a call starts with the given text (the SDK answers on it); that call. */
    private String await(String prefix) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // The SDK posts its answers to the main looper, so it must be idled for handler calls
            // to arrive.
            ShadowLooper.idleMainLooper();
            // Iterating a synchronized list needs its lock, or an SDK thread adding a call could
            // cause ConcurrentModificationException.
            synchronized (calls) {
                for (String call : calls) {
                    // The first match in call order wins, and the prefix matches any outcome:
                    // "authentication" matches authenticationSuccess or any authenticationError.
                    // Tests clear calls first so that older entries do not match.
                    if (call.startsWith(prefix)) {
                        return call;
                    }
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no " + prefix + " in " + calls + "; unhandled " + server.unhandledRequests());
    }

    /** The browser part: opens the authorization URI on the stand-in and hands its redirect back. */
    private void followAuthorizationUri() throws Exception {
        followAuthorizationUri(0, 1);
    }

    /** Waits for the count of opened authorization URIs and follows the one at the index. */
    private void followAuthorizationUri(int index, int count) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        // Waits up to 20 s for the SDK to hand over the expected number of URIs; the assert below
        // then requires exactly that many.
        while (openedUrls.size() < count && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals("authorization URIs; " + calls + "; unhandled " + server.unhandledRequests(), count, openedUrls.size());
        // The stored URI is fetched as a browser would, and the redirect URL that comes back is
        // handed to the client as the app-scheme callback.
        client.handleAuthorizationCallback(Uri.parse(AppBridge.browse(openedUrls.get(index).toString())));
    }

    /** Walks a new user through registration: authorization URI, redirect, create-PIN. */
    private UserProfile registerUser() throws Exception {
        // The authorization URI is opened on the SDK's side, so the browser step must follow
        // before authenticationSuccess can arrive.
        client.registerUser(new String[]{"read"}, recorder(MirovelAuthenticationHandler.class));
        followAuthorizationUri();
        await("authenticationSuccess");
        // Takes the first stored profile; each test starts without any, so it is the one just
        // registered.
        return client.getUserProfiles().iterator().next();
    }

    @Test
    public void registerUserStoresTheProfileAfterTheAuthorizationRedirectAndANewPin() throws Exception {
        UserProfile profile = registerUser();
        assertTrue(calls.contains("createPin"));
        assertTrue(client.isRegistered());
        assertTrue(client.isUserRegistered(profile));
        assertEquals(profile, client.getAuthenticatedUserProfile());
        assertNotNull(client.getAccessToken());
        // The user info's subject must equal the stored profile id.
        assertEquals(profile.getProfileId(), client.getUser().getSub());
    }

    @Test
    public void authenticateClientOnANewInstallRegistersTheClientFirst() throws Exception {
        // No user is registered, so this checks that client authentication works on its own.
        client.authenticateClient(new String[]{"read"}, recorder(MirovelClientAuthenticationHandler.class));
        // The prefix "request" ends the wait on requestSuccess or on any other request outcome.
        assertEquals("requestSuccess", await("request"));
    }

    @Test
    public void authenticateUserAfterLogoutAsksTheCurrentPin() throws Exception {
        UserProfile profile = registerUser();
        client.logout(recorder(MirovelLogoutHandler.class));
        // Logout must leave no authenticated profile; the next assert checks that.
        assertEquals("logoutSuccess", await("logout"));
        assertEquals(null, client.getAuthenticatedUserProfile());
        // Cleared so calls.get(0) is the first prompt of authenticateUser, which must be the
        // current PIN.
        calls.clear();
        client.authenticateUser(profile, recorder(MirovelAuthenticationHandler.class));
        assertEquals("authenticationSuccess", await("authentication"));
        assertEquals("getCurrentPin", calls.get(0));
        assertEquals(profile, client.getAuthenticatedUserProfile());
    }

    @Test
    public void aWrongPinIsCountedAndTooManyRemoveTheProfile() throws Exception {
        UserProfile profile = registerUser();
        // Every prompt from here gets this wrong PIN.
        pin = "55155";
        for (String expected : new String[]{"authenticationErrorInvalidGrant 2", "authenticationErrorInvalidGrant 1",
                "authenticationErrorTooManyPinFailures"}) {
            calls.clear();
            client.reauthenticateUser(profile, recorder(MirovelAuthenticationHandler.class));
            // With maxPinFailures 3, the reported remaining count goes from 2 to 1; the third
            // failure removes the profile.
            assertEquals(expected, await("authentication"));
        }
        assertTrue(client.getUserProfiles().isEmpty());
    }

    @Test
    public void changePinAsksTheCurrentAndANewPinAndTheNewOneAuthenticates() throws Exception {
        UserProfile profile = registerUser();
        calls.clear();
        // The queued PIN is the current one for getCurrentPin, and the changed pin becomes the new
        // PIN for createPin.
        nextPins.add(pin);
        pin = "73915";
        client.changePin(recorder(MirovelChangePinHandler.class));
        assertEquals("pinChanged", await("pin"));
        // The exact list pins down the order: current PIN, then new PIN, then the result.
        assertEquals(List.of("getCurrentPin", "createPin", "pinChanged"), calls);
        calls.clear();
        // getCurrentPin now answers with 73915, so success shows the new PIN is in effect.
        client.reauthenticateUser(profile, recorder(MirovelAuthenticationHandler.class));
        assertEquals("authenticationSuccess", await("authentication"));
    }

    @Test
    public void isPinValidChecksThePinPolicyOfTheValidatedClient() throws Exception {
        MirovelPinValidationDialog dialog = recorder(MirovelPinValidationDialog.class);
        try {
            // No client validation has happened yet, so no PIN policy exists and the call throws.
            client.isPinValid("19284".toCharArray(), dialog);
            throw new AssertionError("a client not validated checks no PIN");
        } catch (MirovelClientNotValidatedException expected) {
            // the PIN policy comes with the client validation
        }
        registerUser();
        calls.clear();
        // Validation answers synchronously, so the dialog calls can be checked right away without
        // await. A valid PIN adds no call.
        assertTrue(client.isPinValid("19284".toCharArray(), dialog));
        assertFalse(client.isPinValid("1928".toCharArray(), dialog));
        assertFalse(client.isPinValid("12345".toCharArray(), dialog));
        // One call per refused PIN: 1928 is too short and 12345 is a sequence.
        assertEquals(List.of("pinTooShort", "pinShouldNotBeASequence"), calls);
    }

    @Test
    public void deregisterUserRemovesTheProfileHereAndOnTheServer() throws Exception {
        UserProfile profile = registerUser();
        client.deregisterUser(profile, recorder(MirovelDeregisterUserProfileHandler.class));
        // The prefix "on" covers the deregistration handler's callbacks.
        assertEquals("onSuccess", await("on"));
        assertTrue(client.getUserProfiles().isEmpty());
        assertFalse(client.isUserRegistered(profile));
        calls.clear();
        // Reauthenticating with the removed profile must fail as an invalid profile, not prompt
        // for a PIN.
        client.reauthenticateUser(profile, recorder(MirovelAuthenticationHandler.class));
        assertEquals("authenticationErrorInvalidProfile", await("authentication"));
    }

    @Test
    public void disconnectDeregistersTheOnlyUser() throws Exception {
        registerUser();
        // disconnect takes no profile; with one registered user, that user's profile is removed.
        client.disconnect(recorder(MirovelDisconnectHandler.class));
        assertEquals("disconnectSuccess", await("disconnect"));
        assertTrue(client.getUserProfiles().isEmpty());
    }

    @Test
    public void authorizeAndReauthorizeTheOnlyUser() throws Exception {
        registerUser();
        client.authorize(new String[]{"read"}, recorder(MirovelAuthorizationHandler.class));
        assertEquals("authorizationSuccess", await("authorization"));
        // Cleared so calls.get(0) below is reauthorize's first prompt.
        calls.clear();
        client.reauthorize(new String[]{"read"}, recorder(MirovelAuthorizationHandler.class));
        assertEquals("authorizationSuccess", await("authorization"));
        assertEquals("getCurrentPin", calls.get(0));
    }

    @Test
    public void enrollUserForMobileAuthenticationRegistersThePushTokenOfTheAuthenticatedUser() throws Exception {
        // Before any registration there is no authenticated user, so enrollment is refused.
        client.enrollUserForMobileAuthentication("push-1", recorder(MirovelMobileAuthenticationEnrollmentHandler.class));
        assertEquals("enrollmentNotAuthenticated", await("enrollment"));
        UserProfile profile = registerUser();
        calls.clear();
        client.enrollUserForMobileAuthentication("push-1", recorder(MirovelMobileAuthenticationEnrollmentHandler.class));
        assertEquals("enrollmentSuccess", await("enrollment"));
        assertEquals("push-1", server.pushTokenOf(profile.getProfileId()));
    }

    @Test
    public void enrollForMobileAuthenticationEnrollsTheOnlyUser() throws Exception {
        UserProfile profile = registerUser();
        // This form takes scopes and enrolls without a profile argument, so the one registered
        // user is used.
        client.enrollForMobileAuthentication("push-2", new String[]{"read"}, recorder(MirovelMobileAuthEnrollmentHandler.class));
        assertEquals("enrollmentSuccess", await("enrollment"));
        assertEquals("push-2", server.pushTokenOf(profile.getProfileId()));
        // The profile key the enrollment made certifies itself with SHA-256.
        byte[] publicKey = new StorageConfig(RuntimeEnvironment.getApplication(), client.getConfigModel())
                .getPushKeyStore(profile).getKeyPair().getPublicKey();
        // Parses it as an OpenPGP public key ring and takes the first signature on its primary
        // key; only that one signature is checked.
        PGPSignature certification = (PGPSignature) new PGPPublicKeyRing(publicKey, new JcaKeyFingerprintCalculator())
                .getPublicKey().getSignatures().next();
        assertEquals(HashAlgorithmTags.SHA256, certification.getHashAlgorithm());
    }

    /**
     * The Retrofit interface method returns void and takes a Callback, so each call runs
     * asynchronously and reports through the callback.
     */
    interface ProfileResource {
        @GET("/resources/profile")
        void get(@Header("Authorization") String authorization, Callback<String> callback);
    }

    /** A resource handler that records the outcome. */
    private MirovelResourceHandler<String> resourceHandler() {
        // Each outcome name starts with "resource", so await("resource") ends on success or on any
        // mapped error, and the assertion shows which one came.
        return new MirovelResourceHandler<String>() {
            public void resourceCallError() { calls.add("resourceCallError"); }
            public void resourceCallBadRequest() { calls.add("resourceCallBadRequest"); }
            public void resourceCallErrorAuthenticationFailed() { calls.add("resourceCallErrorAuthenticationFailed"); }
            public void getUnauthorizedClient() { calls.add("resourceUnauthorizedClient"); }
            public void getScopeError() { calls.add("resourceScopeError"); }
            public void getInvalidGrantType() { calls.add("resourceInvalidGrantType"); }
        };
    }

    /** Answers a resource call into calls, or hands its error to the helper's mapping. */
    private Callback<String> resourceCallback(final Consumer<RetrofitError> onError) {
        return new Callback<String>() {
            // Trimmed so trailing whitespace or newlines in the body do not affect the comparison.
            public void success(String body, Response response) { calls.add("resource " + body.trim()); }
            // Failures go to the consumer, which either records the message or hands the error to
            // the helper's own mapping.
            public void failure(RetrofitError error) { onError.accept(error); }
        };
    }

    @Test
    public void aResourceHelperCallsWithTheUserAccessToken() throws Exception {
        UserProfile profile = registerUser();
        ResourceHelperAbstract<String> helper = new ResourceHelperAbstract<String>(client, true) {
            protected void performResourceActionImpl(MirovelResourceHandler<String> handler, String[] scopes, String... parameters) {
                // Errors go back to handleError with the same handler and scopes, so the helper
                // can map or retry them.
                getRestAdapter().create(ProfileResource.class).get(getAuthenticationHeader(), resourceCallback(e -> handleError(e, handler, scopes)));
            }
        };
        helper.performResourceAction(resourceHandler(), new String[]{"read"});
        // The echoed profile_id must be the registered user's, which shows the header carried that
        // user's token.
        assertEquals("resource {\"profile_id\":\"" + profile.getProfileId() + "\",\"resource\":\"/resources/profile\"}", await("resource"));
    }

    @Test
    public void anAnonymousResourceHelperCallsWithTheClientTokenAndAuthenticatesAgainWhenItIsRevoked() throws Exception {
        AnonymousResourceHelperAbstract<String> helper = new AnonymousResourceHelperAbstract<String>(client, true) {
            protected void performResourceActionImpl(MirovelResourceHandler<String> handler, String[] scopes, String... parameters) {
                // The anonymous header carries the client token, and authenticateClient is never
                // called, so the helper obtains that token itself.
                getRestAdapter().create(ProfileResource.class).get(getAnonymousAuthenticationHeader(), resourceCallback(e -> handleError(e, handler, scopes)));
            }
        };
        helper.performResourceAction(resourceHandler(), new String[]{"read"});
        String answer = await("resource");
        // Client tokens belong to profile ids that start with "client:".
        assertTrue(answer, answer.startsWith("resource {\"profile_id\":\"client:"));
        // The prefix resource {"profile_id":" is 24 characters long, so index 24 is the id's first
        // character and the next quote ends it; for example, "client:X" is cut out here. The
        // assert requires the server to know that profile.
        assertTrue(server.revokeProfile(answer.substring(24, answer.indexOf('"', 24))));
        calls.clear();
        helper.performResourceAction(resourceHandler(), new String[]{"read"});
        // An identical answer means the retried call succeeded under the same client profile id
        // after the revocation.
        assertEquals(answer, await("resource"));
    }

    @Test
    public void theRedirectOfAnEarlierAuthorizationIsRefused() throws Exception {
        client.registerUser(new String[]{"read"}, recorder(MirovelAuthenticationHandler.class));
        // The second registration starts a new authorization, and both URIs are opened.
        client.registerUser(new String[]{"read"}, recorder(MirovelAuthenticationHandler.class));
        // Follows the first URI, so the redirect carries the state of the earlier authorization,
        // which the client refuses.
        followAuthorizationUri(0, 2);
        assertEquals("authenticationErrorInvalidState", await("authentication"));
        assertTrue(client.getUserProfiles().isEmpty());
    }

    @Test
    public void fingerprintStaysOffWhileTheClientConfigDoesNotAllowIt() throws Exception {
        // Hardware and one enrolled finger are reported, so the refusal below comes from the
        // client config, not from the device.
        ShadowFingerprintManager fingerprints = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        registerUser();
        assertFalse(client.isFingerprintAuthenticationAvailable());
        client.enrollForFingerprintAuthentication(recorder(MirovelFingerprintEnrollmentHandler.class));
        assertEquals("enrollmentFailure", await("enrollment"));
        assertFalse(client.isEnrolledForFingerprintAuthentication());
    }

    /** The profile resource over the given client of the SDK, with no Authorization header of its own. */
    private void callProfileResource(OkClient httpClient) {
        // Builds the adapter from the SDK's own config with the given OkClient; the Authorization
        // argument is null, which Retrofit 1 omits. Any token therefore comes from the OkClient
        // itself.
        PinPolicyValidator.createRestAdapterBuilder(client.getConfigModel(), httpClient).setConverter(new TypedBodyConverter()).build()
                .create(ProfileResource.class).get(null, resourceCallback(e -> calls.add("resourceError " + e.getMessage())));
    }

    @Test
    public void theResourceClientSendsTheUserTokenAndTheAnonymousOneTheClientToken() throws Exception {
        UserProfile profile = registerUser();
        // The anonymous client needs a client token, so client authentication runs before the
        // second call.
        client.authenticateClient(new String[]{"read"}, recorder(MirovelClientAuthenticationHandler.class));
        assertEquals("requestSuccess", await("request"));
        calls.clear();
        callProfileResource(client.getResourceRetrofitClient());
        assertEquals("resource {\"profile_id\":\"" + profile.getProfileId() + "\",\"resource\":\"/resources/profile\"}", await("resource"));
        calls.clear();
        // Same call, but over the anonymous client, which must send the client token instead of
        // the user's.
        callProfileResource(client.getAnonymousResourceRetrofitClient());
        String answer = await("resource");
        assertTrue(answer, answer.startsWith("resource {\"profile_id\":\"client:"));
    }

    @Test
    public void aResourceAsStringIsReadInTheCharsetItsContentTypeNames() throws Exception {
        server.createContext("/resources/profile", ex -> {
            // ISO-8859-1 stores "Zoë Café" in 8 bytes, where UTF-8 would need 10, so a reader that
            // ignores the charset gets different text.
            byte[] body = "Zoë Café".getBytes(StandardCharsets.ISO_8859_1);
            ex.getResponseHeaders().set("Content-Type", "text/plain; charset=ISO-8859-1");
            // The length is the byte count of the encoded body, 8 here.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        callProfileResource(client.getRetrofitClient());
        // This text only comes back if the converter decodes with the charset named in
        // Content-Type.
        assertEquals("resource Zoë Café", await("resource"));
    }
}
