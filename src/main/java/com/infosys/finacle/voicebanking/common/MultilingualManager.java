/*
 * Returns the message set for a language code, typed as Language_en because the Hindi and French
 * sets extend it.
 */
package com.infosys.finacle.voicebanking.common;

import com.infosys.finacle.voicebanking.common.language.Language_en;
import com.infosys.finacle.voicebanking.common.language.Language_fr;
import com.infosys.finacle.voicebanking.common.language.Language_hi;

public class MultilingualManager {
	
	/**
	 * Case-insensitive; unknown codes fall back to English, and a null code throws
	 * NullPointerException.
	 */
	public static Language_en getMultilingualClass(String lang) {
		Language_en languageObj;
		if (lang.equalsIgnoreCase("en")){
			languageObj = new Language_en();
		}else if (lang.equalsIgnoreCase("hi")){
			 languageObj = new Language_hi();
		}else if (lang.equalsIgnoreCase("fr")){
			 languageObj = new Language_fr();
		}else {  languageObj = new Language_en();
	}
	return languageObj;	
	}

}
