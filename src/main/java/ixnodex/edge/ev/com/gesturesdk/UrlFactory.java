package ixnodex.edge.ev.com.gesturesdk;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one request to the gesture server.
 */
public class UrlFactory {

	private static final int TIMEOUT = 60 * 1000;

	/**
	 * @param body JSON text sent with the request, or null for none
	 * @return the response body; a status outside 2xx throws an IOException
	 */
	public static InputStream callIxnoDexServer(String url, String body, String method) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		connection.setRequestMethod(method);
		connection.setRequestProperty("Accept", "application/json");
		if(body != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			try {
				out.write(body.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		}
		return connection.getInputStream();
	}
}
