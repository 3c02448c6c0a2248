package ixnodex.edge.ev.com.gesturesdk.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a server response stream to its end and parses it as the named type.
 */
public class ProcessInputStream {

	/**
	 * @param type "JSONObject", "JSONArray", or anything else for the text itself
	 */
	public static Object convertStream(InputStream inputStream, String type) throws IOException, JSONException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		try {
			int read;
			while ((read = inputStream.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} finally {
			inputStream.close();
		}
		String text = out.toString("UTF-8");
		if ("JSONObject".equals(type)) {
			return new JSONObject(text);
		} else if ("JSONArray".equals(type)) {
			return new JSONArray(text);
		}
		return text;
	}
}
