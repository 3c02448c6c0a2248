package com.infosys.finacle.utility;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * Reads the app configuration bundled as assets/appconfig.json (appConfiguration: speech
 * recognizer, text to speech, translation API, app language; nuanceConfiguration).
 */
public class FileReader {

	private static final String CONFIG_FILE = "appconfig.json";
	private Context context;

	public FileReader(Context context) {
		this.context = context;
	}

	/**
	 * The bundled configuration as text, "{}" when it cannot be read.
	 */
	public String readJSONFile() {
		return loadJSONFromAsset();
	}

	public String loadJSONFromAsset() {
		try {
			InputStream in = context.getAssets().open(CONFIG_FILE);
			try {
				Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
				return scanner.hasNext() ? scanner.next() : "{}";
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.v("FileReader", String.valueOf(e.getMessage()));
			return "{}";
		}
	}
}
