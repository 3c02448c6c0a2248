/*
 * Wraps an Android Context to save values into the private "Voice_Banking" shared-preferences file
 * and to report whether a network connection is available.
 */
package com.infosys.finacle.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AndroidUtil {
	
	private Context context;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
		
	public AndroidUtil(Context context) {
		super();
		this.context = context;
	}

	public String readFromSharedPreference(){
			return null;

	}
	/**
	 * Type names match case-insensitively: "boolean" stores true only when value is "true" in any
	 * case (so "yes" stores false); every other type, "string" included, stores the text
	 * unchanged, and commit writes synchronously.
	 */
	public void writeToSharedPreference(String dataType, String key, String value){
		new FileReader(context);
		//SharedPreferences
		sharedPreferences = context.getSharedPreferences("Voice_Banking", Context.MODE_PRIVATE);
		//Editor
		editor = sharedPreferences.edit();
		if(dataType.equalsIgnoreCase("string")){
			editor.putString(key, value);
		}else if(dataType.equalsIgnoreCase("boolean")){
			editor.putBoolean(key, value.equalsIgnoreCase("true"));
		}else{editor.putString(key, value);}
		//Save your changes
		editor.commit();

	}

	/**
	 * True both for a connected network and for one still connecting; false when no active network
	 * exists.
	 */
	public boolean checkNetworkStatus(){
		ConnectivityManager cm =
				(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		boolean isConnected = activeNetwork != null &&
				activeNetwork.isConnectedOrConnecting();

		return isConnected;
	}
	

	

}
