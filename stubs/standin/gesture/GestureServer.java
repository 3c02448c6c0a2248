// Stand-in: the gesture server's endpoints under <baseUrl>/gesture, registered on the loopback
// authentication server stand-in, which knows the users, their tokens and their devices:
//   POST   /gesture/users/validate      {"token": t}  -> {"reference_id": <user id>} or 401
//   DELETE /gesture/users/{id}/devices                 -> 204, or 404 for an unknown user
//   POST   /gesture/report              crash report  -> 201, kept in reports()
package standin.gesture;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class GestureServer {

    /** What the gesture server asks of the authentication server. */
    public interface Users {
        /** @return the id of the user the token was issued to, or null for an unknown token */
        String userForToken(String token);

        /** Removes every device of the user; false for an unknown user. */
        boolean forgetDevices(String userId);
    }

    private final Users users;
    private final List<String> reports = new CopyOnWriteArrayList<>();

    private GestureServer(Users users) {
        this.users = users;
    }

    public static GestureServer register(HttpServer server, Users users) {
        GestureServer gesture = new GestureServer(users);
        server.createContext("/gesture/users/", gesture::users);
        server.createContext("/gesture/report", gesture::report);
        return gesture;
    }

    public List<String> reports() {
        return reports;
    }

    private void users(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        String[] parts = path.split("/");
        try {
            if ("POST".equals(method) && path.equals("/gesture/users/validate")) {
                String token = new JSONObject(body(exchange)).optString("token", null);
                String userId = token == null ? null : users.userForToken(token);
                if (userId == null) {
                    send(exchange, 401, "{\"error\":\"invalid_token\"}");
                } else {
                    send(exchange, 200, new JSONObject().put("reference_id", userId).toString());
                }
            } else if ("DELETE".equals(method) && parts.length == 5 && "devices".equals(parts[4])) {
                send(exchange, users.forgetDevices(parts[3]) ? 204 : 404, null);
            } else {
                send(exchange, 404, null);
            }
        } catch (org.json.JSONException e) {
            send(exchange, 400, "{\"error\":\"invalid_request\"}");
        }
    }

    private void report(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, null);
            return;
        }
        reports.add(body(exchange));
        send(exchange, 201, null);
    }

    private static String body(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
        return out.toString("UTF-8");
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8);
        if (json != null) {
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        }
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
