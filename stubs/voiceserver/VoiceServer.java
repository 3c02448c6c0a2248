/*
 * Stand-in for the bank's voice banking server and for the Microsoft Translator service (neither
 * can be had). Loopback only, over HTTP and HTTPS (a test certificate for 127.0.0.1). POST /voice takes the form field "parameters" (the request JSON, or
 * {"cdata","hdata"} from the URLEncryptor stand-in) and answers the same JSON updated by
 * Conversation; GET /V2/Ajax.svc/Translate answers a word-by-word translation from Glossary as the
 * translator library expects it, for runs that set http.proxyHost/http.proxyPort to this server.
 * More services go in with add(path, handler) (e.g. a login service sharing the Bank).
 */
package voiceserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.json.JSONObject;

public class VoiceServer {

	public final Bank bank = new Bank();
	private final HttpServer server;
	private final HttpsServer secureServer;

	/**
	 * Binds 127.0.0.1:port for HTTP and, when httpsPort is not negative and its key store
	 * (voiceserver/voiceserver.p12, the key of the app's assets/certssl.der_bkp) is on the class
	 * path, 127.0.0.1:httpsPort for HTTPS. Port 0 takes any free port.
	 */
	public VoiceServer(int port, int httpsPort) throws Exception {
		this(port, httpsPort, "/voiceserver/voiceserver.p12");
	}

	/** As above, with the HTTPS key taken from the given class path key store. */
	public VoiceServer(int port, int httpsPort, String keyStore) throws Exception {
		server = (HttpServer) bind(port, false);
		InputStream keys = VoiceServer.class.getResourceAsStream(keyStore);
		if (httpsPort >= 0 && keys != null) {
			char[] password = "voiceserver".toCharArray();
			KeyStore store = KeyStore.getInstance("PKCS12");
			store.load(keys, password);
			KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			factory.init(store, password);
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(factory.getKeyManagers(), new TrustManager[0], null); // asks no client certificate
			secureServer = (HttpsServer) bind(httpsPort, true);
			secureServer.setHttpsConfigurator(new HttpsConfigurator(tls));
		} else {
			secureServer = null;
		}
		final Conversation conversation = new Conversation(bank);
		add("/voice", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> form = form(exchange);
				try {
					JSONObject request = new JSONObject(form.get("parameters"));
					if (request.has("cdata")) request = new JSONObject(decrypt(request));
					reply(exchange, 200, conversation.answer(request).toString());
				} catch (Exception e) {
					reply(exchange, 400, "{\"error\":\"" + e.getClass().getSimpleName() + "\"}");
				}
			}
		});
		add("/V2/Ajax.svc/Translate", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> query = decode(exchange.getRequestURI().getRawQuery());
				String key = query.get("appId");
				if (key == null || key.length() < 16 || query.get("text") == null) {
					reply(exchange, 400, "\"ArgumentException: invalid appId or text\"");
					return;
				}
				String text = Glossary.translate(query.get("text"), query.get("from"), query.get("to"));
				reply(exchange, 200, JSONObject.quote(text));
			}
		});
	}

	/** Waits up to a minute while another run holds the port. */
	private static Object bind(int port, boolean secure) throws Exception {
		InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
		for (int attempt = 0; ; attempt++) {
			try {
				return secure ? HttpsServer.create(address, 0) : HttpServer.create(address, 0);
			} catch (BindException e) {
				if (attempt >= 120) throw e;
				Thread.sleep(500);
			}
		}
	}

	public void add(String path, HttpHandler handler) {
		server.createContext(path, handler);
		if (secureServer != null) secureServer.createContext(path, handler);
	}

	public VoiceServer start() {
		server.start();
		if (secureServer != null) secureServer.start();
		return this;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		if (secureServer != null) secureServer.stop(0);
	}

	/** The POSTed form fields (an empty map for other methods). */
	public static Map<String, String> form(HttpExchange exchange) throws IOException {
		if (!"POST".equals(exchange.getRequestMethod())) return new HashMap<>();
		return decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
	}

	public static void reply(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** Reads back URLEncryptor's "cdata:hdata": the Base64 text, checked against its SHA-256. */
	static String decrypt(JSONObject encrypted) throws Exception {
		byte[] text = Base64.getDecoder().decode(encrypted.getString("cdata"));
		StringBuilder hash = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-256").digest(text)) hash.append(String.format("%02x", b));
		if (!hash.toString().equals(encrypted.getString("hdata"))) throw new SecurityException("hdata does not match cdata");
		return new String(text, StandardCharsets.UTF_8);
	}

	private static Map<String, String> decode(String pairs) throws IOException {
		Map<String, String> map = new HashMap<>();
		if (pairs == null) return map;
		for (String pair : pairs.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return map;
	}

	/** Runs the stand-in on the given ports (default 18543 and 18544 for HTTPS, as the bundled settings name). */
	public static void main(String[] args) throws Exception {
		VoiceServer server = new VoiceServer(args.length > 0 ? Integer.parseInt(args[0]) : 18543,
				args.length > 1 ? Integer.parseInt(args[1]) : 18544).start();
		System.out.println("voice server stand-in on 127.0.0.1:" + server.port() + (server.secureServer != null ? " and HTTPS" : ""));
	}
}
