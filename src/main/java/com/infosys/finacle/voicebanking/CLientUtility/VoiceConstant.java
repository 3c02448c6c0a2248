/*
 * Default IP address and device ID, replaced by setDeviceIP_ID when it receives non-empty values.
 */
package com.infosys.finacle.voicebanking.CLientUtility;

public class VoiceConstant {
	public static String IPADDRESS="127.0.0.1";
	
	public static String DEVICE_ID="ABCDEFG-HIJK-1234-5678-MNOPQR";
	

}
