/*
 * Builds the request sent to the server and holds it as a single static Response that the rest of
 * the client shares. buildRequest loads a JSON template, fills device, bank and session fields
 * from MBaasParamUtilityCreate, and adds the user's sentence. The setters let callers replace this
 * object with the server's reply or clear it. A null object is what marks the start of a new
 * transaction.
 */
package com.infosys.finacle.voicebanking.client;

import com.infosys.finacle.voicebanking.CLientUtility.MBaasParamUtilityCreate;
import com.infosys.finacle.voicebanking.CLientUtility.VoiceConstant;
import com.infosys.finacle.voicebanking.data.Response;
import com.infosys.finacle.voicebanking.util.JsonReader;

import org.json.JSONObject;

public class RequestBuilder {

	/**
	 * The one shared conversation state; null means no transaction is in progress.
	 */
	private static Response requestObj = null;

	public static void main(String[] args) {
	}

	/**
	 * Replaces any existing request object with a new one built from the template file. Language
	 * is used only outside Plugin mode; Plugin mode takes the locale from MBaasParamUtilityCreate.
	 */
	public static Response buildRequest(String sentence, String multiLingualVoiceCommand, String Language) {
		try {

			JSONObject request = new JsonReader().parseJsonFile("res/raw/request.json");
			requestObj = new Response(request.toString());
			// Outside Plugin mode, device and bank details come from config properties, a
			// generated fingerprint and VoiceConstant. In Plugin mode they come from static fields
			// on MBaasParamUtilityCreate.
			if (!("Plugin".equalsIgnoreCase(MBaasParamUtilityCreate.MODE))) {
				requestObj.setMachineFingerPrint(MBaasParamUtilityCreate.genMachineFingerprint());
				requestObj.setIPADDRESS(VoiceConstant.IPADDRESS);
				requestObj.setdeviceID(VoiceConstant.DEVICE_ID);
				requestObj.setAPP_VERSION(MBaasParamUtilityCreate.readConfigProperties("APP_VERSION"));
				requestObj.setDEVICE_TYPE(MBaasParamUtilityCreate.readConfigProperties("DEVICE_TYPE"));
				requestObj.setBUILD_TYPE(MBaasParamUtilityCreate.readConfigProperties("BUILD_TYPE"));
				requestObj.setBUILDTYPE(MBaasParamUtilityCreate.readConfigProperties("BUILDTYPE"));
				requestObj.setBANKID(MBaasParamUtilityCreate.readConfigProperties("BANK_ID"));
				requestObj.setCHANNELID(MBaasParamUtilityCreate.readConfigProperties("CHANNEL_ID"));
				requestObj.setLanguage(Language);
				requestObj.setPRIMARY_ACCOUNT_FLAG(MBaasParamUtilityCreate.PRIMARY_ACCOUNT_FLAG);

			} else {

				// In Plugin mode the fingerprint is the touch point and the stored fingerprint
				// joined by "||".
				requestObj.setMachineFingerPrint(
						MBaasParamUtilityCreate.TOUCH_POINT + "||" + MBaasParamUtilityCreate.MACHINEFINGERPRINT);
				requestObj.setIPADDRESS(MBaasParamUtilityCreate.IPADDRESS);
				requestObj.setdeviceID(MBaasParamUtilityCreate.DEVICEID);
				requestObj.setAPP_VERSION(MBaasParamUtilityCreate.APPVERISON);
				requestObj.setDEVICE_TYPE(MBaasParamUtilityCreate.DEVICETYPE);
				requestObj.setBUILD_TYPE(MBaasParamUtilityCreate.BUILD_TYPE);
				requestObj.setBUILDTYPE(MBaasParamUtilityCreate.BUILDTYPE);
				requestObj.setBANKID(MBaasParamUtilityCreate.BANKID);
				requestObj.setCHANNELID(MBaasParamUtilityCreate.CHANNELID);
				requestObj.setLanguage(MBaasParamUtilityCreate.LOCALE);
				requestObj.setPRIMARY_ACCOUNT_FLAG(MBaasParamUtilityCreate.PRIMARYACCOUNT);

			}
			requestObj.setTouchpointID(MBaasParamUtilityCreate.TOUCH_POINT);
			requestObj.setmultiLingualSentence(multiLingualVoiceCommand);
			requestObj.setServiceID(MBaasParamUtilityCreate.SERVICE_ID);
			requestObj.setMenuOptionList(MBaasParamUtilityCreate.MENU_OPT_LIST);
			requestObj.setHomeCurrencyCode(MBaasParamUtilityCreate.HOME_CURRENCY);
			requestObj.setPRIMARY_ACCOUNT(MBaasParamUtilityCreate.PRIMARY_ACCNT);
			// Session id, mbparam and service id are carried over from the previous reply, which
			// VoiceCommandProcessor copies back into these static fields after each turn.
			requestObj.setSessionId(MBaasParamUtilityCreate.JSESSIONID);
			requestObj.setUSER_REQUEST_ID(MBaasParamUtilityCreate.genUserReqId());
			requestObj.setmbparam(MBaasParamUtilityCreate.MBPARAM);
			requestObj.setSentence(sentence);
			requestObj.setIsThisNewTransaction("true");

			System.out.println("request " + request.toString());

		} catch (Exception ex) {

		}

		// Any exception is swallowed. If the template fails to load, the previous object (possibly
		// null) is returned; if a later setter fails, the partly filled new object is returned.
		return requestObj;
	}

	public static Response getRequestObj() {
		return requestObj;
	}

	public static void setRequestObj(Response requestObj) {
		RequestBuilder.requestObj = requestObj;
	}

	/**
	 * The reply string is wrapped in a new Response. A null reply clears the state, so the next
	 * command starts a new transaction.
	 */
	public static void setRequestObj(String response) {
		if (response != null) {
			requestObj = new Response(response);
		} else {
			requestObj = null;
		}
	}

	public static void resetRequestObj() {
		requestObj = null;
	}
}
