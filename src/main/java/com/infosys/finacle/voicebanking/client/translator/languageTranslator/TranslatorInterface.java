/*
 * Declares the single translation call, taking the target language before the source.
 */
package com.infosys.finacle.voicebanking.client.translator.languageTranslator;

/**
 * 
 * Translation purpose
 *
 */
public interface TranslatorInterface {
	public String getTraslatedString(String translatingString, String toLanguage, String fromLanguage);
}
