/*
 * Rejects null, empty or whitespace-only sentences; any other text is accepted.
 */
package com.infosys.finacle.voicebanking.client;

public class RequestValidator {

	public static boolean validate(String sentence) {
		boolean result = true;

		if (sentence == null || (sentence.trim().length() == 0)) {
			result = false;
		}
		return result;
	}
}
