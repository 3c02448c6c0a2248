package com.infosys.finacle.voicebanking.util;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * Reads JSON files packed with the app (e.g. "res/raw/request.json", "assets/www/js/cordova/cordovaProps.json")
 * through the class loader, by their path inside the package.
 */
public class JsonReader {

	/**
	 * Returns the whole file as UTF-8 text; throws when the file is not packed with the app.
	 */
	public String readFile(String path) throws IOException {
		InputStream in = getClass().getClassLoader().getResourceAsStream(path);
		if (in == null) {
			throw new FileNotFoundException(path);
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * Returns the file parsed as a JSON object, or null when it cannot be read or parsed.
	 */
	public JSONObject parseJsonFile(String path) {
		try {
			return new JSONObject(readFile(path));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
