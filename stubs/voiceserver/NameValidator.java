/*
 * Part of the voice server stand-in (see VoiceServer): the validator it names for payee and biller
 * names; the app loads it by that name. Accepts letters and spaces.
 */
package voiceserver;

import com.infosys.finacle.voicebanking.validator.IValidator;

public class NameValidator implements IValidator {
	@Override
	public boolean validate(String value) {
		return value != null && value.trim().matches("\\p{L}[\\p{L} ]*");
	}
}
