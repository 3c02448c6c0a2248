/*
 * Part of the voice server stand-in (see VoiceServer): the bank's login and device registration
 * service that UserRegistration posts to (MBAAS_URL, path /login). The request's "parameters"
 * array holds one JSON text: with CorpId and PassWord it is a login, with jsessionid and mbparam a
 * registration of a logged-in session. Users are kept in memory; a password may come plain or as
 * the FinacleEncryptor stand-in's digest.
 */
package voiceserver;

import com.infosys.finacle.common.encryption.FinacleEncryptor;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginService implements HttpHandler {

	private final Map<String, String[]> users = new HashMap<>();
	private final Map<String, String> sessions = new HashMap<>();

	/** Serves /login on the given voice server. */
	public static LoginService on(VoiceServer server) {
		LoginService service = new LoginService();
		server.add("/login", service);
		return service;
	}

	public synchronized void addUser(String corpId, String password, String firstName, String lastName) {
		users.put(corpId, new String[] {password, firstName, lastName});
	}

	public void handle(HttpExchange exchange) throws IOException {
		try {
			JSONObject request = new JSONObject(VoiceServer.form(exchange).get("parameters"));
			JSONObject params = new JSONObject(request.getJSONArray("parameters").getString(0));
			JSONObject answer = params.has("CorpId") ? login(params) : register(params);
			VoiceServer.reply(exchange, 200, answer.toString());
		} catch (Exception e) {
			VoiceServer.reply(exchange, 400, "{\"error\":\"" + e.getClass().getSimpleName() + "\"}");
		}
	}

	private synchronized JSONObject login(JSONObject params) throws Exception {
		String[] user = users.get(params.getString("CorpId"));
		String password = params.getString("PassWord");
		JSONObject result = new JSONObject();
		if (user == null || !(user[0].equals(password) || new FinacleEncryptor().encryptPassword(user[0]).equals(password))) {
			return answer("N", result.put("errorMessage", "Invalid user name or password"));
		}
		String session = UUID.randomUUID().toString();
		String mbParam = "MB-" + session;
		sessions.put(session, mbParam);
		result.put("sessKey", session).put("isPrimaryAccSet", "Y").put("firstName", user[1]).put("lastName", user[2]);
		return answer("Y", result).put("mbParam", mbParam);
	}

	private synchronized JSONObject register(JSONObject params) throws Exception {
		String session = params.getString("jsessionid");
		JSONObject result = new JSONObject();
		if (!params.getString("mbparam").equals(sessions.get(session))) {
			return answer("N", result.put("errorMessage", "Session not found").put("successMessage", ""));
		}
		result.put("successMessage", "Device registered for " + params.getString("CHANNEL_ID"));
		return new JSONObject().put("isSuccessful", "true").put("responsesList", new JSONArray().put(result));
	}

	private static JSONObject answer(String loggedIn, JSONObject result) throws Exception {
		result.put("isLoggedIn", loggedIn);
		return new JSONObject().put("isSuccessful", "Y".equals(loggedIn) ? "true" : "false")
				.put("responsesList", new JSONArray().put(result));
	}
}
