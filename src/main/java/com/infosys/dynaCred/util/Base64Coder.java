package com.infosys.dynaCred.util;

/**
 * Base64 encoding (standard alphabet, with padding) of binary data.
 */
public class Base64Coder {

	public static char[] encode(byte[] in) {
		return java.util.Base64.getEncoder().encodeToString(in).toCharArray();
	}
}
