/*
 * Picks a translator implementation by name for callers holding only TranslatorInterface.
 */
package com.infosys.finacle.voicebanking.client.translator.languageTranslator;

import com.infosys.finacle.voicebanking.client.translator.google.GoogleTranslator;
import com.infosys.finacle.voicebanking.client.translator.microsoft.MicrosoftTranslator;
import com.memetix.mst.language.Language;

/**
 * Service get translation instance from available multiple translation api
 * 
 *
 */
public class TranslatorService {
	
	/**
	 * Demo: Microsoft translator, target hi, source en.
	 */
	public static void main(String[] args) {
		TranslatorInterface ti = new TranslatorService().getTranslatonAPI("MICROSOFT");
		System.out.println(Language.HINDI);
		String ss = ti.getTraslatedString("Hello World","hi","en");
		System.out.println("Langauge Transltated" + ss);
	}
	
	/**
	 * Matches GOOGLE or MICROSOFT ignoring case and builds a new instance per call; null or any
	 * other name returns null, so callers must check before use.
	 */
	public TranslatorInterface getTranslatonAPI(String translationAPI) {
		TranslatorInterface ti = null;
		if(translationAPI !=null) {
			if(translationAPI.equalsIgnoreCase("GOOGLE")) {
				ti = new GoogleTranslator();
			}else if(translationAPI.equalsIgnoreCase("MICROSOFT")) {
				ti = new MicrosoftTranslator();
			}	
		}
		return ti;	
	}
}
