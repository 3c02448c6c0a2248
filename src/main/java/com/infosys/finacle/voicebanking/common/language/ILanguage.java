/*
 * Holds one constant, TXN_CANCEL, and declares no methods.
 */
package com.infosys.finacle.voicebanking.common.language;

public interface ILanguage {
	String TXN_CANCEL = "asd";
	
	
}
