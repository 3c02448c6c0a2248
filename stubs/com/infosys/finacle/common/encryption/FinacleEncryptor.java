/*
 * Stand-in for the bank's encryption library (not served): encryptPassword gives the password's
 * SHA-256 in hex, which the login server stand-in (voiceserver.LoginService) compares. No secrecy
 * beyond the digest.
 */
package com.infosys.finacle.common.encryption;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class FinacleEncryptor {

    public String encryptPassword(String password) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
