package com.caltetra.FinacleMobileApp;

/**
 * Security helpers used by GCMUtil when it decrypts a push payload.
 */
public class SecurityUtility {

    /**
     * Turns a hex string such as "0x0A1B" (the 0x prefix is optional) into its bytes.
     */
    public static byte[] hexStringToByteArray(String hex) {
        String digits = hex.startsWith("0x") || hex.startsWith("0X") ? hex.substring(2) : hex;
        byte[] bytes = new byte[digits.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
