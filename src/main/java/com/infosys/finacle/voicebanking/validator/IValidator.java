package com.infosys.finacle.voicebanking.validator;

/**
 * Checks a value the user gave for a parameter. The server names the implementing class for each
 * parameter; ParameterHandler creates it by name with its no-arg constructor.
 */
public interface IValidator {
	boolean validate(String value);
}
