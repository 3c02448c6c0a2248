/*
 * Part of the voice server stand-in (see VoiceServer): translates word by word between Hindi and
 * English with a small glossary; words it does not know stay as they are.
 */
package voiceserver;

import java.util.HashMap;
import java.util.Map;

class Glossary {
	private static final String[][] WORDS = {
			{"मेरा", "my"}, {"मेरे", "my"}, {"बैलेंस", "balance"}, {"शेष", "balance"}, {"दिखाओ", "show"},
			{"बताओ", "tell"}, {"बिल", "bills"}, {"लंबित", "pending"}, {"भुगतान", "pay"}, {"हाँ", "yes"},
			{"नहीं", "no"}, {"पैसे", "money"}, {"भेजो", "transfer"}, {"को", "to"}};

	static String translate(String text, String from, String to) {
		if (from == null || from.equalsIgnoreCase(to)) return text;
		Map<String, String> words = new HashMap<>();
		for (String[] pair : WORDS) {
			if ("hi".equalsIgnoreCase(from) && "en".equalsIgnoreCase(to)) words.put(pair[0], pair[1]);
			if ("en".equalsIgnoreCase(from) && "hi".equalsIgnoreCase(to)) words.put(pair[1], pair[0]);
		}
		StringBuilder out = new StringBuilder();
		for (String word : text.trim().split("\\s+")) {
			String known = words.get(word.toLowerCase());
			out.append(out.length() == 0 ? "" : " ").append(known == null ? word : known);
		}
		return out.toString();
	}
}
