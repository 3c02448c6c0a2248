/*
 * Calls the Google Translate v2 REST endpoint over HTTPS and returns the translated text, with the
 * API key kept in a static field that every instance and the static translate method share.
 * translate and getTraslatedString run the same steps: URL-encode the text, build the query, read
 * the body as UTF-8, parse the JSON and pull data.translations[0].translatedText. Caught IO and
 * JSON failures are printed and yield an empty string rather than an exception.
 */
package com.infosys.finacle.voicebanking.client.translator.google;

import com.infosys.finacle.voicebanking.client.translator.languageTranslator.TranslatorInterface;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleTranslator implements TranslatorInterface{

    /**
     * Static, so each constructor call replaces the key for all instances and for the static
     * translate; the last one constructed wins.
     */
    private static String key;

    public GoogleTranslator(String API_KEY) { 
         key = API_KEY;
    }
    /**
     * No-argument form used by TranslatorService; it resets the shared key to the literal below.
     */
    public GoogleTranslator() { 
         key = "YOUR_GOOGLE_API_KEY";
    }

    /**
     * Builds an instance only to set the shared key, then calls the static translate from Hindi to
     * English and prints the result.
     */
    public static void main(String[] args) {
        new GoogleTranslator("YOUR_GOOGLE_API_KEY");
        String s = translate("\u00e0\u00a4\u00b9\u00e0\u00a4\u00b8\u00e0\u00a5\ufffd\u00e0\u00a4\u00a4\u00e0\u00a4\u00be\u00e0\u00a4\u201a\u00e0\u00a4\u00a4\u00e0\u00a4\u00b0\u00e0\u00a4\u00a3 \u00e0\u00a4\u2022\u00e0\u00a5\u0192\u00e0\u00a4\u00aa\u00e0\u00a4\u00af\u00e0\u00a4\u00be \u00e0\u00a4\u2026\u00e0\u00a4\u00ae\u00e0\u00a4\u00bf\u00e0\u00a4\u00a4 \u00e0\u00a4\u2022\u00e0\u00a5\u2021 \u00e0\u00a4\u00b2\u00e0\u00a4\u00bf\u00e0\u00a4\ufffd $5000", "hi", "en");
        System.out.println(s);

    }

    /**
     * Takes source before target, the reverse of getTraslatedString's order; returns an empty
     * string when an IOException or JSONException occurs.
     */
    public static String translate(String text, String srcLang, String destLan) {
        StringBuilder content = new StringBuilder();
        String tranlaterText = "";
        HttpsURLConnection conn = null;
        try {
            
            /*
             * url encode the text
             */
            String encodedText = URLEncoder.encode(text, "UTF-8");
            
            // Only the text is URL-encoded; the key and language codes are appended as given, and
            // format=text asks for plain rather than HTML output.
            String urlStr = "https://www.googleapis.com/language/translate/v2?key=" + key
                            + "&format=text&q=" +encodedText + "&target="+destLan+"&source="+srcLang;
                            
            URL url = new URL(urlStr);

            conn = (HttpsURLConnection) url.openConnection();

            InputStream is = null;
            // Any other status reads the error body instead. That body goes through the same
            // parsing; a status without a body is a failure.
            if (conn.getResponseCode() == 200) {// success
                is = conn.getInputStream();
            }
            else
                is = conn.getErrorStream();
            if (is == null)
                throw new IOException("HTTP " + conn.getResponseCode() + " without a body");
            
            // The service answers in UTF-8, whatever the platform default charset.
            BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));

            String input = null;

            // readLine drops line breaks, so the body is joined into one string before parsing;
            // JSON does not need them.
            while ((input = br.readLine()) != null) {
                content.append(input);
            }
            
            JSONObject jsonData = new JSONObject(content.toString());
            System.out.println("jsonData "+jsonData.toString());
            // A JSON error body has no data member, so get throws JSONException here and the
            // method returns the empty string.
            JSONObject translation = (JSONObject) jsonData.get("data");
            JSONArray jsonArray = (JSONArray) translation.get("translations");
            JSONObject translatedTextObj = (JSONObject) jsonArray.get(0);
            tranlaterText = (String) translatedTextObj.get("translatedText");
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch(JSONException e){
            e.printStackTrace();
        } 
        finally {
            // Runs on success and on the caught failures, releasing the connection; conn stays
            // null if building the URL failed before openConnection.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return tranlaterText;                
    }

	/**
	 * Same request path as translate, but takes the target language before the source, e.g.
	 * ("Hello", "hi", "en") asks for Hindi from English.
	 */
	@Override
	public String getTraslatedString(String translatingString, String toLanguage, String fromLanguage) {
        StringBuilder content = new StringBuilder();
        String tranlaterText = "";
        HttpsURLConnection conn = null;
        try {            
            /*
             * url encode the text
             */
            String encodedText = URLEncoder.encode(translatingString, "UTF-8");
            
            String urlStr = "https://www.googleapis.com/language/translate/v2?key=" + key
                            + "&format=text&q=" +encodedText + "&target="+toLanguage+"&source="+fromLanguage;
                            
            URL url = new URL(urlStr);

            conn = (HttpsURLConnection) url.openConnection();

            InputStream is = null;
            if (conn.getResponseCode() == 200) {// success
                is = conn.getInputStream();
            }
            else
                is = conn.getErrorStream();
            if (is == null)
                throw new IOException("HTTP " + conn.getResponseCode() + " without a body");
            
            BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));

            String input = null;

            while ((input = br.readLine()) != null) {
                content.append(input);
            }
            
            JSONObject jsonData = new JSONObject(content.toString());
            System.out.println("jsonData "+jsonData.toString());
            JSONObject translation = (JSONObject) jsonData.get("data");
            JSONArray jsonArray = (JSONArray) translation.get("translations");
            JSONObject translatedTextObj = (JSONObject) jsonArray.get(0);
            tranlaterText = (String) translatedTextObj.get("translatedText");
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch(JSONException e){
            e.printStackTrace();
        } 
        finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return tranlaterText;
	}
}
