/*
 * Stand-in for the authentication (sign-in) server the authentication SDK talks to. It is not a
 * rebuild of that service: a plain loopback stand-in that lets the SDK's code run in tests and
 * local runs. HTTPS on 127.0.0.1 (a given port, or a free one) with the test certificate whose pinning key store the
 * app ships as res/raw/pinning_keystore.bks. Answers the endpoints the SDK's Retrofit interfaces
 * declare (OAuthApi, ClientAuthApi, EnrollmentApi, PushTransactionApi) and a protected resource
 * (GET /resources/..., for the resource helpers); each code grant brings an ID token signed with
 * the key set of /oauth/jwks; every answer is computed
 * from the request and the state kept here (issued challenges, clients, codes, tokens, push
 * transactions). Other helpers add their own contexts on the same server with createContext; the
 * gesture server's endpoints (standin.gesture.GestureServer) ask it for users' tokens and devices.
 * Not yet in the SDK's form: the enrollment's server public_key and the push transaction data are
 * plain values, not the PGP key and PGP message the SDK's push crypto reads.
 *
 * Start: new AuthServerStandIn(keyStoreStream, "changeit".toCharArray()).start();
 * baseUrl() gives https://127.0.0.1:<port>; stop() ends it.
 */
package com.caltetra.standin;

import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.JWSObject;
import com.nimbusds.jose.Payload;
import com.nimbusds.jose.crypto.RSASSASigner;
import com.nimbusds.jose.jwk.JWKSet;
import com.nimbusds.jose.jwk.KeyUse;
import com.nimbusds.jose.jwk.RSAKey;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import standin.gesture.GestureServer;

public final class AuthServerStandIn implements GestureServer.Users {

    private final HttpsServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> challenges = new HashMap<>();      // suite -> question
    private final Map<String, String> clients = new HashMap<>();         // client_id -> secret
    private final Map<String, String> profiles = new HashMap<>();        // profile_id -> client_id
    private final Map<String, Integer> pinFailures = new HashMap<>();    // profile_id -> wrong refreshes
    private final Map<String, Map<String, String>> codes = new HashMap<>(); // code -> authorize params
    private final Map<String, String> accessTokens = new HashMap<>();    // token -> profile_id
    private final Map<String, String> refreshTokens = new HashMap<>();   // token -> profile_id
    private final Map<String, String[]> enrollments = new HashMap<>();   // identifier -> {profile_id, push token, app key}
    private final Map<String, String> appKeys = new HashMap<>();         // profile_id -> app public key
    private final Map<String, String> pushTokens = new HashMap<>();      // profile_id -> push token
    private final Map<String, String[]> transactions = new HashMap<>();  // id -> {profile, text, answer}
    private final List<String> unhandled = Collections.synchronizedList(new ArrayList<>());
    private int maxPinAttempts = 3;
    private final KeyPair signingKey;                                    // signs the ID tokens

    public AuthServerStandIn(InputStream keyStore, char[] password) throws Exception {
        this(keyStore, password, 0);
    }

    /** On the given port of 127.0.0.1 (0: a free one), as the app's EVBaseUrl names it in runs. */
    public AuthServerStandIn(InputStream keyStore, char[] password, int port) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(keyStore, password);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), new TrustManager[0], null); // asks no client certificate
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        signingKey = generator.generateKeyPair();
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/oauth/client/challenge", ex -> handle(ex, this::challenge));
        server.createContext("/oauth/client/validate", ex -> handle(ex, this::validate));
        server.createContext("/oauth/client/response", ex -> handle(ex, this::clientResponse));
        server.createContext("/oauth/token", ex -> handle(ex, this::token));
        server.createContext("/oauth/revoke", ex -> handle(ex, this::revoke));
        server.createContext("/oauth/jwks", ex -> handle(ex, this::jwks));
        server.createContext("/oauth/enrollment/", ex -> handle(ex, this::enrollment));
        server.createContext("/oauth/v2/authenticate/push/transaction/", ex -> handle(ex, this::transaction));
        server.createContext("/resources/", ex -> handle(ex, this::resource));
        server.createContext("/", ex -> handle(ex, this::authorizeOrUnknown));
    }

    public AuthServerStandIn start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "https://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Adds another helper's context on the same server and base URL. */
    public HttpContext createContext(String path, HttpHandler handler) {
        return server.createContext(path, handler);
    }

    public HttpsServer getServer() {
        return server;
    }

    /** Requests no endpoint here answered (path and method), for reports. */
    public List<String> unhandledRequests() {
        return unhandled;
    }

    public synchronized void setMaxPinAttempts(int attempts) {
        maxPinAttempts = attempts;
    }

    /** Revokes every token of a profile, as the server does when it cuts a session off; false if it held none. */
    public synchronized boolean revokeProfile(String profileId) {
        return accessTokens.values().removeIf(profileId::equals) | refreshTokens.values().removeIf(profileId::equals);
    }

    /** Opens a push transaction for an enrolled profile; returns its id (the push payload). */
    public synchronized String createTransaction(String profileId, String text) {
        if (!pushTokens.containsKey(profileId)) {
            throw new IllegalStateException("profile not enrolled for push: " + profileId);
        }
        String id = newId();
        transactions.put(id, new String[]{profileId, text, null});
        return id;
    }

    /** The answer given to a push transaction, or null while none came. */
    public synchronized String transactionAnswer(String id) {
        String[] t = transactions.get(id);
        return t == null ? null : t[2];
    }

    public synchronized String pushTokenOf(String profileId) {
        return pushTokens.get(profileId);
    }

    /** The profile an access token was issued to, or null for an unknown token. */
    @Override
    public synchronized String userForToken(String token) {
        return accessTokens.get(token);
    }

    /** Drops the profile's devices: its push enrolments, app keys and tokens; false for an unknown profile. */
    @Override
    public synchronized boolean forgetDevices(String profileId) {
        boolean known = pushTokens.remove(profileId) != null | appKeys.remove(profileId) != null
                | profiles.remove(profileId) != null;
        enrollments.values().removeIf(e -> e[0].equals(profileId));
        revokeProfile(profileId);
        return known;
    }

    private interface Endpoint {
        Object[] answer(HttpExchange ex, Map<String, String> form) throws IOException;
    }

    private void handle(HttpExchange ex, Endpoint endpoint) throws IOException {
        Object[] reply;
        try {
            Map<String, String> form = parse(readBody(ex.getRequestBody()));
            form.putAll(parse(ex.getRequestURI().getRawQuery()));
            synchronized (this) {
                reply = endpoint.answer(ex, form);
            }
        } catch (RuntimeException e) {
            reply = new Object[]{500, json("error", "server_error", "error_description", String.valueOf(e))};
        }
        int status = (Integer) reply[0];
        byte[] body = reply[1] == null ? new byte[0] : ((String) reply[1]).getBytes(StandardCharsets.UTF_8);
        if (body.length > 0) {
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private Object[] challenge(HttpExchange ex, Map<String, String> form) {
        String suite = newId();
        String question = Long.toString(Math.abs(random.nextLong()) % 100000000L);
        challenges.put(suite, question);
        return new Object[]{200, json("suite", suite, "question", question)};
    }

    private Object[] validate(HttpExchange ex, Map<String, String> form) {
        String[] basic = basic(ex);
        if (basic != null && basic[1].equals(clients.get(basic[0]))) {
            List<String> registered = new ArrayList<>();
            for (Map.Entry<String, String> e : profiles.entrySet()) {
                if (e.getValue().equals(basic[0])) {
                    registered.add(q(e.getKey()));
                }
            }
            return new Object[]{200, "{\"client_config\":" + clientConfig(newId())
                    + ",\"registered_profiles\":[" + String.join(",", registered) + "]}"};
        }
        return new Object[]{401, challenge(ex, form)[1]};
    }

    private Object[] clientResponse(HttpExchange ex, Map<String, String> form) {
        String suite = form.get("identifier");
        String response = form.get("response");
        if (suite == null || challenges.remove(suite) == null || response == null || response.isEmpty()) {
            return new Object[]{400, json("error", "invalid_request")};
        }
        String clientId = newId();
        String secret = newId();
        clients.put(clientId, secret);
        String base = baseUrl();
        return new Object[]{200, "{\"client_id\":" + q(clientId) + ",\"client_secret\":" + q(secret)
                + ",\"client_secret_expires_at\":0,\"issuer\":" + q(base)
                + ",\"authorization_endpoint\":" + q(base + "/oauth/authorize")
                + ",\"token_endpoint\":" + q(base + "/oauth/token")
                + ",\"jwks_uri\":" + q(base + "/oauth/jwks")
                + ",\"response_types_supported\":[\"code\"]}"};
    }

    /** The authorization page: any GET whose query carries a redirect URI gets a code back on it. */
    private Object[] authorizeOrUnknown(HttpExchange ex, Map<String, String> form) {
        String redirect = null;
        for (String value : form.values()) {
            if (value.matches("[A-Za-z][A-Za-z0-9+.-]*:.*") && !value.startsWith("http")) {
                redirect = value;
            }
        }
        if (!"GET".equals(ex.getRequestMethod()) || redirect == null) {
            unhandled.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath());
            return new Object[]{404, json("error", "not_found")};
        }
        String code = newId();
        codes.put(code, new HashMap<>(form));
        StringBuilder location = new StringBuilder(redirect).append(redirect.contains("?") ? '&' : '?')
                .append("code=").append(code);
        for (Map.Entry<String, String> e : form.entrySet()) {
            if (!e.getValue().equals(redirect)) {
                location.append('&').append(enc(e.getKey())).append('=').append(enc(e.getValue()));
            }
        }
        ex.getResponseHeaders().set("Location", location.toString());
        return new Object[]{302, null};
    }

    private Object[] token(HttpExchange ex, Map<String, String> form) {
        String[] basic = basic(ex);
        boolean clientOk = basic != null && basic[1].equals(clients.get(basic[0]));
        String profile;
        if (form.containsKey("code")) {
            Map<String, String> authorize = codes.remove(form.get("code"));
            if (!clientOk || authorize == null || !authorize.containsValue(basic[0])
                    || (form.get("redirect_uri") != null && !authorize.containsValue(form.get("redirect_uri")))) {
                return new Object[]{400, json("error", "invalid_grant")};
            }
            profile = form.get("profile_id") != null && !form.get("profile_id").isEmpty() ? form.get("profile_id") : newId();
            profiles.put(profile, basic[0]);
        } else if (form.containsKey("refresh_token")) {
            profile = form.get("profile_id");
            if (!clientOk || profile == null || !basic[0].equals(profiles.get(profile))) {
                return new Object[]{400, json("error", "invalid_profile")};
            }
            if (!profile.equals(refreshTokens.remove(form.get("refresh_token")))) {
                // A refresh token opened with a wrong PIN: counted, the profile is cut off at the limit.
                int failures = pinFailures.merge(profile, 1, Integer::sum);
                if (failures >= maxPinAttempts) {
                    profiles.remove(profile);
                    revokeProfile(profile);
                }
                return new Object[]{400, json("error", "invalid_grant")};
            }
            pinFailures.remove(profile);
        } else if (clientOk) {
            profile = "client:" + basic[0];
        } else {
            return new Object[]{401, json("error", "invalid_client")};
        }
        String access = newId();
        String refresh = newId();
        accessTokens.put(access, profile);
        refreshTokens.put(refresh, profile);
        String idToken = form.containsKey("code") ? ",\"id_token\":" + q(idToken(profile, basic[0])) : "";
        return new Object[]{200, "{\"token_type\":\"Bearer\",\"access_token\":" + q(access) + ",\"refresh_token\":" + q(refresh) + idToken
                + ",\"secondary_refresh_token\":" + q(newId()) + ",\"expires_in\":3600,\"profile_id\":" + q(profile)
                + ",\"max_allowed_pin_attempts\":" + maxPinAttempts + "}"};
    }

    /** Revokes a token of a profile of the client (RFC 7009: an unknown token is no error), or every token of it. */
    private Object[] revoke(HttpExchange ex, Map<String, String> form) {
        String[] basic = basic(ex);
        String profile = form.get("profile_id");
        if (basic == null || !basic[1].equals(clients.get(basic[0])) || profile == null || !basic[0].equals(profiles.get(profile))) {
            return new Object[]{401, json("error", "invalid_client")};
        }
        if (ex.getRequestURI().getPath().endsWith("/token")) {
            profiles.remove(profile);
            revokeProfile(profile);
        } else if (profile.equals(accessTokens.get(form.get("token")))) {
            accessTokens.remove(form.get("token"));
        } else if (profile.equals(refreshTokens.get(form.get("token")))) {
            refreshTokens.remove(form.get("token"));
        }
        return new Object[]{200, null};
    }

    /** The key set the ID tokens are signed with, for a registered client. */
    private Object[] jwks(HttpExchange ex, Map<String, String> form) {
        if (!clients.containsKey(form.get("client_id"))) {
            return new Object[]{400, json("error", "invalid_client")};
        }
        return new Object[]{200, new JWKSet(new RSAKey.Builder((RSAPublicKey) signingKey.getPublic()).keyUse(KeyUse.SIGNATURE)
                .build()).toString()};
    }

    /** An ID token (RS256) naming the profile for the client, issued with each code grant. */
    private String idToken(String profile, String clientId) {
        long now = System.currentTimeMillis() / 1000;
        JWSObject token = new JWSObject(new JWSHeader(JWSAlgorithm.RS256), new Payload("{\"iss\":" + q(baseUrl()) + ",\"sub\":"
                + q(profile) + ",\"aud\":" + q(clientId) + ",\"iat\":" + now + ",\"exp\":" + (now + 3600) + "}"));
        try {
            token.sign(new RSASSASigner((RSAPrivateKey) signingKey.getPrivate()));
        } catch (JOSEException e) {
            throw new IllegalStateException(e);
        }
        return token.serialize();
    }

    /** A protected resource: who holds the bearer token (a profile, or "client:" and the client id). */
    private Object[] resource(HttpExchange ex, Map<String, String> form) {
        String profile = accessTokens.get(bearer(ex));
        if (profile == null) {
            ex.getResponseHeaders().set("WWW-Authenticate", "Bearer error=\"invalid_token\"");
            return new Object[]{401, json("error", "invalid_token")};
        }
        return new Object[]{200, json("profile_id", profile, "resource", ex.getRequestURI().getPath())};
    }

    /** Mobile authentication enrollment: init (push token of the user holding the access token), publickey, acknowledge. */
    private Object[] enrollment(HttpExchange ex, Map<String, String> form) {
        String step = ex.getRequestURI().getPath().substring("/oauth/enrollment/".length());
        String[] basic = basic(ex);
        if (basic == null || !basic[1].equals(clients.get(basic[0]))) {
            return new Object[]{401, json("error_code", "invalid_client_credentials")};
        }
        if ("init".equals(step)) {
            String profile = accessTokens.get(form.get("access_token"));
            if (profile == null) {
                return new Object[]{400, json("error_code", "not_authenticated")};
            }
            if (form.get("push_token") == null || form.get("push_token").isEmpty()) {
                return new Object[]{400, json("error_code", "invalid_request")};
            }
            String identifier = newId();
            enrollments.put(identifier, new String[]{profile, form.get("push_token"), null});
            return new Object[]{200, clientConfig(identifier)};
        }
        String[] enrollment = enrollments.get(form.get("identifier"));
        if (enrollment == null) {
            return new Object[]{400, json("error_code", "invalid_request")};
        }
        if ("publickey".equals(step) && form.get("app_public_key") != null && !form.get("app_public_key").isEmpty()) {
            enrollment[2] = form.get("app_public_key");
            return new Object[]{200, clientConfig(form.get("identifier"))};
        }
        if ("acknowledge".equals(step) && enrollment[2] != null) {
            enrollments.remove(form.get("identifier"));
            pushTokens.put(enrollment[0], enrollment[1]);
            appKeys.put(enrollment[0], enrollment[2]);
            return new Object[]{200, null};
        }
        return new Object[]{400, json("error_code", "invalid_request")};
    }

    private String clientConfig(String identifier) {
        return "{\"identifier\":" + q(identifier) + ",\"random\":" + q(newId()) + ",\"public_key\":" + q(newId())
                + ",\"max_allowed_pin_attempts\":" + maxPinAttempts + ",\"allowed_functions\":[\"push\"]"
                + ",\"pin_policy\":{\"sequence_allowed\":false,\"max_similar_digits\":2,\"blacklist\":[]}}";
    }

    private Object[] transaction(HttpExchange ex, Map<String, String> form) {
        String[] parts = ex.getRequestURI().getPath().substring("/oauth/v2/authenticate/push/transaction/".length()).split("/");
        String[] t = parts.length == 2 ? transactions.get(parts[0]) : null;
        if (t == null || t[2] != null) {
            return new Object[]{404, json("error", "unknown_transaction")};
        }
        if ("data".equals(parts[1])) {
            return new Object[]{200, json("transaction_id", parts[0], "profile_id", t[0], "message", t[1])};
        }
        if ("answer".equals(parts[1]) && form.get("answer") != null) {
            t[2] = form.get("answer");
            return new Object[]{200, null};
        }
        return new Object[]{400, json("error", "invalid_request")};
    }

    /** Upper-case hex: the SDK keeps refresh tokens as the bytes of their hex text. */
    private String newId() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    private static String[] basic(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        if (h == null || !h.regionMatches(true, 0, "Basic ", 0, 6)) {
            return null;
        }
        String pair = new String(Base64.getDecoder().decode(h.substring(6).trim().replace('-', '+').replace('_', '/')), StandardCharsets.UTF_8);
        int colon = pair.indexOf(':');
        return colon < 0 ? null : new String[]{pair.substring(0, colon), pair.substring(colon + 1)};
    }

    private static String bearer(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        return h != null && h.regionMatches(true, 0, "Bearer ", 0, 7) ? h.substring(7).trim() : null;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static Map<String, String> parse(String form) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        if (form == null || form.isEmpty() || form.startsWith("{")) {
            return map;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String json(String... pairs) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < pairs.length; i += 2) {
            sb.append(i == 0 ? "" : ",").append(q(pairs[i])).append(':').append(q(pairs[i + 1]));
        }
        return sb.append('}').toString();
    }

    private static String q(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
