/*
 * English message set and base type that MultilingualManager returns; subclasses redeclare fields
 * and override accessors, so callers must use the getters, since direct field access through a
 * Language_en reference reads these English values.
 */
package com.infosys.finacle.voicebanking.common.language;

public class Language_en {

	public String TXN_CANCEL = "Transaction Cancelled";
	public String WELCOME_MSG ="Welcome to VoiceBanking";
	public String ERR_COMMAND ="Please use valid command";
	public String ERR_GENERIC ="Something went wrong.Please try again";
		
	public String getTXN_CANCEL() {
		return TXN_CANCEL;
	}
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
	/**
	 * No subclass overrides this, so every language returns this English text.
	 */
	public String getERR_GENERIC() {
		return ERR_GENERIC;
	}
	public void setERR_GENERIC(String eRR_GENERIC) {
		ERR_GENERIC = eRR_GENERIC;
	}
	
}
