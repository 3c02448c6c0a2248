/*
 * Prepares the application process at start: it gives the utility class the application context,
 * writes config text from the file reader into a private internal file, copies settings from a
 * bundled JSON asset into shared preferences, and then applies the stored app language as the
 * resources' locale. The steps in onCreate keep this order because the language is read from the
 * preferences that updateSharedPreferences opens.
 */
package com.infosys.finacle.initapp;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

import com.infosys.finacle.utility.AndroidUtil;
import com.infosys.finacle.utility.FileReader;
import com.infosys.finacle.voicebanking.CLientUtility.MBaasParamUtilityCreate;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceBanking extends Application{

    private Context rContext;
    private SharedPreferences sharedPreferences;
    private String language,TAG="VoiceBanking";
    private Locale myLocale;
    private FileReader fileReader;

    @Override
    public void onCreate() {
        super.onCreate();
        rContext = getApplicationContext();
        fileReader = new FileReader(this);
        MBaasParamUtilityCreate.SetContext(rContext);
        // The returned object is empty and unused; the call matters only for writing
        // appconfig.json.
        loadAppConfigFile(fileReader.readJSONFile());
        updateSharedPreferences();
        // appLanguage must be present, because the Locale constructor rejects a null language.
        language = sharedPreferences.getString("appLanguage",null);
        myLocale = new Locale(language);
        // The same language code is also published as a static field of the utility class.
        MBaasParamUtilityCreate.LOCALE = language;
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        // updateConfiguration changes the application resources in place, so strings load in the
        // chosen language.
        res.updateConfiguration(conf, dm);
    }

    /**
     * Copies appConfiguration keys and the speech-service keys from the asset JSON as strings
     * through AndroidUtil. A missing key throws JSONException, which is logged and ends the copy
     * at that key, so keys written before it stay.
     */
    private void updateSharedPreferences(){
        AndroidUtil androidUtil = new AndroidUtil(rContext);
        JSONObject obj;
        try {
            // Assigned before any parsing, so onCreate can read preferences even when the JSON
            // fails.
            sharedPreferences = rContext.getSharedPreferences("Voice_Banking",Context.MODE_PRIVATE);
            obj = new JSONObject(fileReader.loadJSONFromAsset());
            JSONObject appConfigObj = obj.getJSONObject("appConfiguration");
            androidUtil.writeToSharedPreference("string","speechRecognizer",appConfigObj.getString("speechRecognizer"));
            androidUtil.writeToSharedPreference("string","textToSpeech",appConfigObj.getString("textToSpeech"));
            androidUtil.writeToSharedPreference("string","translationAPI",appConfigObj.getString("translationAPI"));
            androidUtil.writeToSharedPreference("string","appLanguage",appConfigObj.getString("appLanguage"));
            JSONObject nuanceConfigObj = obj.getJSONObject("nuanceConfiguration");
            androidUtil.writeToSharedPreference("string","VOICEPRINTTAG",nuanceConfigObj.getString("VOICEPRINTTAG"));
            androidUtil.writeToSharedPreference("string","PASSWORD_PHRASE",nuanceConfigObj.getString("PASSWORD_PHRASE"));
            androidUtil.writeToSharedPreference("string","CONFIG_SET_NAME",nuanceConfigObj.getString("CONFIG_SET_NAME"));
            androidUtil.writeToSharedPreference("string","NUANCE_USERNAME",nuanceConfigObj.getString("NUANCE_USERNAME"));
            androidUtil.writeToSharedPreference("string","NUANCE_PASSWORD",nuanceConfigObj.getString("NUANCE_PASSWORD"));
            androidUtil.writeToSharedPreference("string","SESSION_ID",nuanceConfigObj.getString("SESSION_ID"));
            androidUtil.writeToSharedPreference("string","DEFAULT_SPEAKER_ID",nuanceConfigObj.getString("DEFAULT_SPEAKER_ID"));
            androidUtil.writeToSharedPreference("string","APP_KEY",nuanceConfigObj.getString("APP_KEY"));
            androidUtil.writeToSharedPreference("string","APP_ID",nuanceConfigObj.getString("APP_ID"));
            androidUtil.writeToSharedPreference("string","SERVER_HOST",nuanceConfigObj.getString("SERVER_HOST"));
            androidUtil.writeToSharedPreference("string","SERVER_PORT",nuanceConfigObj.getString("SERVER_PORT"));
        } catch (JSONException e) {
            Log.v(TAG,e.getMessage());
        }
    }

    private JSONObject loadAppConfigFile(String fileContent){
        // MODE_PRIVATE replaces any earlier copy on each start instead of appending.
        String FILENAME = "appconfig.json";

        try {
            FileOutputStream fos = openFileOutput(FILENAME, Context.MODE_PRIVATE);
            // getBytes encodes with the platform default charset.
            fos.write(fileContent.getBytes());
            fos.close();
        }catch (FileNotFoundException e) {
            Log.v(TAG,e.getMessage());
        }catch (IOException e) {
            Log.v(TAG,e.getMessage());
        }
        // Always a new empty object, whatever was written.
        return new JSONObject();
    }
}
