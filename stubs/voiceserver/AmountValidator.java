/*
 * Part of the voice server stand-in (see VoiceServer): the validator it names for amounts; the app
 * loads it by that name. Accepts a positive amount with at most two decimals.
 */
package voiceserver;

import com.infosys.finacle.voicebanking.validator.IValidator;

public class AmountValidator implements IValidator {
	@Override
	public boolean validate(String value) {
		return value != null && value.trim().matches("\\d{1,9}(\\.\\d{1,2})?") && Double.parseDouble(value.trim()) > 0;
	}
}
