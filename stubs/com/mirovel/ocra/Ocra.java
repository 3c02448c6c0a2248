/*
 * Stand-in for the authentication SDK's OCRA library (not served by any registry): OCRA, the
 * challenge-response algorithm of RFC 6287, written from the RFC's description. Every value but
 * the suite is hex text; an empty value is left out of the message as the suite says.
 */
package com.mirovel.ocra;

import java.math.BigInteger;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class Ocra {

    private Ocra() {
    }

    /**
     * @param ocraSuite          e.g. "OCRA-1:HOTP-SHA1-6:QN08-T1M"
     * @param key                the shared secret, hex
     * @param counter            C, hex (8 bytes)
     * @param question           Q, hex (up to 128 bytes, padded on the right)
     * @param password           P, the hashed PIN, hex
     * @param sessionInformation S, hex
     * @param timeStamp          T, hex (8 bytes)
     * @return the response, as many decimal digits as the suite gives
     */
    public static String generateOCRA(String ocraSuite, String key, String counter, String question,
                                      String password, String sessionInformation, String timeStamp) {
        String[] parts = ocraSuite.split(":");
        String[] function = parts[1].split("-");
        String hmac = "Hmac" + function[1];
        int digits = Integer.parseInt(function[2]);
        String dataInput = parts[2].toUpperCase();

        StringBuilder message = new StringBuilder(toHex(ocraSuite.getBytes())).append("00");
        for (String field : dataInput.split("-")) {
            if (field.equals("C")) {
                message.append(leftPad(counter, 16));
            } else if (field.startsWith("Q")) {
                message.append(rightPad(question, 256));
            } else if (field.startsWith("P")) {
                int size = field.endsWith("SHA512") ? 64 : field.endsWith("SHA256") ? 32 : 20;
                message.append(leftPad(password, size * 2));
            } else if (field.startsWith("S")) {
                int size = field.length() > 1 ? Integer.parseInt(field.substring(1)) : 64;
                message.append(leftPad(sessionInformation, size * 2));
            } else if (field.startsWith("T")) {
                message.append(leftPad(timeStamp, 16));
            }
        }

        byte[] hash;
        try {
            Mac mac = Mac.getInstance(hmac);
            mac.init(new SecretKeySpec(fromHex(key), "RAW"));
            hash = mac.doFinal(fromHex(message.toString()));
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(ocraSuite, e);
        }
        if (digits == 0) {
            return toHex(hash);
        }
        int offset = hash[hash.length - 1] & 0x0f;
        int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
                | ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
        String otp = Integer.toString(binary % (int) Math.pow(10, digits));
        return leftPad(otp, digits);
    }

    private static String leftPad(String value, int length) {
        StringBuilder padded = new StringBuilder(value == null ? "" : value);
        while (padded.length() < length) {
            padded.insert(0, '0');
        }
        return padded.toString();
    }

    private static String rightPad(String value, int length) {
        StringBuilder padded = new StringBuilder(value == null ? "" : value);
        while (padded.length() < length) {
            padded.append('0');
        }
        return padded.toString();
    }

    private static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static byte[] fromHex(String hex) {
        byte[] bytes = new BigInteger("10" + hex, 16).toByteArray();
        byte[] out = new byte[bytes.length - 1];
        System.arraycopy(bytes, 1, out, 0, out.length);
        return out;
    }
}
