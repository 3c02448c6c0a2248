/*
 * Hindi set that hides three parent fields and overrides their accessors; only TXN_CANCEL holds
 * non-English text, and ERR_GENERIC comes from Language_en.
 */
package com.infosys.finacle.voicebanking.common.language;

public class Language_hi extends Language_en { 
	public String TXN_CANCEL = "सौदा  रद्द";
	public String WELCOME_MSG ="Welcome to VoiceBanking";
	public String ERR_COMMAND ="Please use valid command";
		
	public String getTXN_CANCEL() {
		return TXN_CANCEL;
	}
	/**
	 * Writes this class's field; the hidden Language_en copy keeps its English value.
	 */
	public void setTXN_CANCEL(String tXN_CANCEL) {
		TXN_CANCEL = tXN_CANCEL;
	}
	
	public String getWELCOME_MSG() {
		return WELCOME_MSG;
	}
	public void setWELCOME_MSG(String wELCOME_MSG) {
		WELCOME_MSG = wELCOME_MSG;
	}
	public String getERR_COMMAND() {
		return ERR_COMMAND;
	}
	public void setERR_COMMAND(String eRR_COMMAND) {
		ERR_COMMAND = eRR_COMMAND;
	}
}
