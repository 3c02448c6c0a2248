/*
 * Turns a PIN and a salt into a SecretKeySpec by calling Pbkdf2KeyDerivation.deriveKey
 * reflectively, passing the fixed numbers 100 and 128 and a three-character string built by
 * decodeString.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import java.security.GeneralSecurityException;

import javax.crypto.spec.SecretKeySpec;

public final class KeySpecFactory {

    public static SecretKeySpec deriveKey(char[] pinCode, String salt) throws GeneralSecurityException {
        try {
            // getBytes uses the platform default charset, so one salt string yields the same bytes
            // only where that charset is the same.
            byte[] saltBytes = salt.getBytes();
            String decoded = decodeString().intern();
            try {
                // Reflection failures and exceptions from deriveKey are unwrapped with getCause
                // and rethrown unchecked, even beyond the declared GeneralSecurityException.
                return (SecretKeySpec) ClassResolver.forName("com.mirovel.mobile.sdk.android.library.internal.Pbkdf2KeyDerivation").getMethod("deriveKey", char[].class, byte[].class, int.class, String.class, int.class).invoke(null, new Object[]{pinCode, saltBytes, 100, decoded, 128});
            } catch (Throwable e) {
                throw e.getCause();
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Starts at byte 65; each of the two remaining bytes subtracts the next table entry, read from
     * index 4 onward, and adds 9.
     */
    private static String decodeString() {
        byte[] fromJSON = encodedKey;
        int dx = 65;
        int dy = 3;

        byte[] toJSON = new byte[3];
        int i = 0;
        while (true) {
            toJSON[i] = (byte)dx;
            if (i == toJSON.length - 1) {
                return new String(toJSON, 0);
            }
            dx = dx - fromJSON[++dy] + 9;
            i++;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static final byte[] encodedKey = new byte[] {121, -45, 23, 9, 5, -5};
}
