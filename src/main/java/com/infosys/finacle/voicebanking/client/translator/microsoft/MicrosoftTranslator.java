package com.infosys.finacle.voicebanking.client.translator.microsoft;

import com.infosys.finacle.voicebanking.client.translator.languageTranslator.TranslatorInterface;
import com.memetix.mst.language.Language;
import com.memetix.mst.translate.Translate;

/**
 * Translates through the Microsoft Translator service (memetix client library). The library's
 * service address is fixed; a run reaches another host through the standard http.proxyHost /
 * http.proxyPort settings.
 */
public class MicrosoftTranslator implements TranslatorInterface {

	public MicrosoftTranslator() {
		Translate.setKey("YOUR_MICROSOFT_API_KEY");
	}

	/**
	 * Arguments are the text, the target language, then the source language. Returns the empty
	 * string when the call fails.
	 */
	@Override
	public String getTraslatedString(String translatingString, String toLanguage, String fromLanguage) {
		String translatedText = "";
		try {
			translatedText = Translate.execute(translatingString, Language.fromString(fromLanguage),
					Language.fromString(toLanguage));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return translatedText;
	}
}
