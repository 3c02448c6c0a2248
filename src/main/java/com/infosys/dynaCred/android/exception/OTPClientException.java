package com.infosys.dynaCred.android.exception;

/**
 * Raised by the OTP client when a token cannot be read, stored or used.
 */
public class OTPClientException extends Exception {

	private static final long serialVersionUID = 1L;

	public OTPClientException(String message) {
		super(message);
	}
}
