/*
 * Receives 18 positional arguments from the web layer and launches either the voice or the chat
 * banking screen. execute stores the arguments in instance fields, applies the chosen locale, then
 * calls startVoiceBanking or startChatBanking. Each of these runs setParams to copy the fields
 * into static fields of MBaasParamUtilityCreate before it starts the activity, so the launched
 * screen can read them. When that screen returns, onActivityResult inspects those static fields
 * and may send a kept-alive OK result through the callback saved by execute. The external storage
 * permission gates the whole action on API 23 and above.
 */
package com.caltetra.FinacleMobileApp;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import com.infosys.finacle.voicebanking.CLientUtility.MBaasParamUtilityCreate;

import java.util.Locale;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.LOG;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class VoiceBankingActivity extends CordovaPlugin {

	/**
	 * Fields below, through primaryAccnt, hold arguments 0 to 15 in declaration order.
	 */
	private String sessionID=""; 
	private String mbParam="";
	private String customerName="";
	private String mode="";
	private String primaryAccount="";
	private String locale=""; 
	private String channelID="";
	private String bankID="";
	private String appVersion="";
	private String deviceID="";
	private String buildType="";
	private String build_Type="";
	private String machineFingerPrint="";
	private String deviceType="";
	private String ipaddress="";
	private String primaryAccnt="";
	/**
	 * Starts empty and is resized to the length of argument 16 on each call.
	 */
	private String[] menuoptList = new String[0];
	private String homecurrency = "";

	/**
	 * Saved so onActivityResult can answer the call that launched the screen.
	 */
	private CallbackContext callbackContext;
	
	private InputMethodManager imeManager = null;
	/**
	 * Any other action name matches neither branch, yet execute still returns true.
	 */
	private String ACTION_VOICE_BANKING = "invokeVoiceBanking";
	private String ACTION_CHAT_BANKING = "invokeChatBanking";
	
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext _callbackContext) throws JSONException {

		boolean success = false;
		callbackContext=_callbackContext;
		UserPermissionUtility marshMallowPermission = new UserPermissionUtility(cordova.getActivity());
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1 || marshMallowPermission.checkPermissionForExternalStorage()) {
			try {
				// getString throws JSONException for a missing index, which the catch below turns
				// into an error callback; fields read before that index keep their new values.
				sessionID = args.getString(0);
				mbParam = args.getString(1);
				customerName = args.getString(2);
				mode = args.getString(3);
				primaryAccount = args.getString(4);
				locale = args.getString(5);
				channelID = args.getString(6);
				bankID = args.getString(7);
				appVersion = args.getString(8);
				deviceID = args.getString(9);
				buildType = args.getString(10);
				build_Type = args.getString(11);
				machineFingerPrint = args.getString(12);
				deviceType = args.getString(13);
				ipaddress = args.getString(14);
				primaryAccnt = args.getString(15);
				
				// Argument 16 must be an array; each element is copied as a string, so ["a","b"]
				// gives a two-element menuoptList.
				JSONArray arrJson = args.getJSONArray(16);
				menuoptList = new String[arrJson.length()];
				for (int i = 0; i < arrJson.length(); i++) {
					menuoptList[i] = arrJson.getString(i);
				}
				
				homecurrency = args.getString(17);

				// Fetched here because startChatBanking uses it to check the current keyboard.
				imeManager = (InputMethodManager) cordova.getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				// Applied before launching so the started screen loads resources in this locale.
				setLocale(locale);
				
				if(ACTION_VOICE_BANKING.equals(action)){
					startVoiceBanking();
				}else if(ACTION_CHAT_BANKING.equals(action)){
					startChatBanking();
				}

			} catch (Exception e) {
				LOG.d("com.caltetra.Finacle", "Voice banking activity failed");
				callbackContext.error("Voice banking activity failed");
			}

			success = true;
		}
		return success;
	}
    /**
     * Builds a Locale from the raw string, e.g. "hi" gives language hi with no country, and
     * replaces the application resources' configuration locale.
     */
    public void setLocale(String lang) {
        Locale myLocale = new Locale(lang);
        Resources res = cordova.getActivity().getApplicationContext().getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
    }
    void startVoiceBanking(){		
    	setParams();
		// setParams has already run, so the static fields are filled before the activity starts;
		// passing this plugin and request code 1 routes the return to onActivityResult.
		Intent i = new Intent(cordova.getActivity().getApplicationContext(), com.infosys.finacle.banking.voicebanking.VoiceActivity.class);
		cordova.startActivityForResult(this,i, 1);
		
    }
    
    void startChatBanking(){	
		imeManager.getEnabledInputMethodList();  
		// May be null; getLocale gives strings such as "en_US", so a locale argument of "en" does
		// not match it and the picker is shown.
		InputMethodSubtype inputMethodSubtype = imeManager.getCurrentInputMethodSubtype();	
		
		// Let the user pick a keyboard when none is current or it does not match the chosen locale
		if(inputMethodSubtype == null || !inputMethodSubtype.getLocale().equalsIgnoreCase(locale)){
			imeManager.showInputMethodPicker();
		}
    	setParams();
    	Intent i = new Intent(cordova.getActivity().getApplicationContext(), com.infosys.finacle.banking.chatbanking.ChatActivity.class);
    	cordova.startActivityForResult(this, i, 1);
    }
    
    
    /**
     * Overwrites the shared static fields on every launch; MENU_OPT_LIST receives the same array
     * object as menuoptList.
     */
    public void setParams() {

		
		MBaasParamUtilityCreate.MBPARAM = mbParam;
		MBaasParamUtilityCreate.JSESSIONID = sessionID;
		
		MBaasParamUtilityCreate.CUSTOMER_NAME = customerName;
		
		MBaasParamUtilityCreate.MODE = mode;
		
		MBaasParamUtilityCreate.PRIMARYACCOUNT = primaryAccount;
		MBaasParamUtilityCreate.CHANNELID = channelID;
		MBaasParamUtilityCreate.LOCALE = locale;
		MBaasParamUtilityCreate.BANKID = bankID;
		MBaasParamUtilityCreate.APPVERISON = appVersion;
		MBaasParamUtilityCreate.DEVICEID = deviceID;
		MBaasParamUtilityCreate.BUILDTYPE = buildType;
		MBaasParamUtilityCreate.BUILD_TYPE = build_Type;
		MBaasParamUtilityCreate.MACHINEFINGERPRINT = machineFingerPrint;
		MBaasParamUtilityCreate.DEVICETYPE = deviceType;
		MBaasParamUtilityCreate.IPADDRESS = ipaddress;
		MBaasParamUtilityCreate.PRIMARY_ACCNT = primaryAccnt;

		MBaasParamUtilityCreate.MENU_OPT_LIST = menuoptList;
		MBaasParamUtilityCreate.HOME_CURRENCY = homecurrency;
	
	}
    
    @Override
   	public void onActivityResult(int requestCode, int resultCode,Intent data) {
   		super.onActivityResult(requestCode, resultCode, data);
   	
   		// Session has ended: notify the web layer, keeping the callback alive
   		if (MBaasParamUtilityCreate.JSESSIONID==null || "".equalsIgnoreCase(MBaasParamUtilityCreate.JSESSIONID)){
   			// Both this and the login check below can fire on one return, sending two results to
   			// the same callback.
   			PluginResult cb_result=new PluginResult(PluginResult.Status.OK);
   			cb_result.setKeepCallback(true);
   			callbackContext.sendPluginResult(cb_result);
   		}
   		// A return to the login page was requested: reset the flag and notify the web layer
   		if(MBaasParamUtilityCreate.MovetoLoginPage){
   			MBaasParamUtilityCreate.MovetoLoginPage = false;
   			PluginResult cb_result=new PluginResult(PluginResult.Status.OK);
   			cb_result.setKeepCallback(true);
   			callbackContext.sendPluginResult(cb_result);
   		}
   	}
    
    /**
     * Resets only this plugin's fields, not the copies already placed in MBaasParamUtilityCreate;
     * menuoptList becomes null rather than an empty array.
     */
    public void clearStaticData(){
    	
    	sessionID="";
    	mbParam="";
    	customerName="";
    	mode="";
    	primaryAccount="";
    	locale="";
    	channelID="";
    	bankID="";
    	appVersion="";
    	deviceID="";
    	buildType="";
    	build_Type="";
    	machineFingerPrint="";
    	deviceType="";
    	ipaddress="";
    	primaryAccnt="";
    	menuoptList = null;
    	homecurrency = "";
    }

}
