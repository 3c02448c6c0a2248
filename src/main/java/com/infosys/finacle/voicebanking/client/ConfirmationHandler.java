/*
 * Holds only an empty main entry point, with no other behaviour.
 */
package com.infosys.finacle.voicebanking.client;

public class ConfirmationHandler {

	public static void main(String[] args) {
	}

}
