package com.mirovel.mobile.sdk.android.library.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Static helpers for hex conversion, symmetric encryption with a hex-string key, hex digests,
 * password key derivation with a stored salt, buffer wiping and random bytes. Algorithm, provider,
 * charset and preference names are not literals; decodeString builds each one from TABLE at call
 * time. The usual path is that deriveKey hashes password plus salt into a hex string, and
 * encrypt/decrypt turn that hex back into key bytes through makeKeySpec and fromHex. A new Cipher
 * or MessageDigest is made per call, and the random source is reached by reflection on
 * RandomSource.
 */
public class CryptoUtils {

    private static final String TAG = CryptoUtils.class.getSimpleName();

    /**
     * Read only by decodeString and by call sites that pass its entries as seed arguments.
     * Changing any entry changes every name those calls build.
     */
    private static final byte[] TABLE = {127, 19, -46, 65, -16, 13, 10, -12, 0, 20, -1, -7, 13, 7, -36, 20, 17, 2, -9, 7, -5, 14, 1, -12, -23, 13, 6, 16, -34, 22, 1, 3, -18, 33, 3, 3, -13, 5, 2, 7, 7, -5, 19, 20, 2, -81, 82, -6, 12, -15, 20, -12, -67, 85, 4, -3, 2, -2, -1, -2, 1, -66, 69, 0, 15, 2, 3, 7, -82, 68, 5, -67, 71, 10, 5, 6, 7, -86, 6, 16, -14, -9, -5, -18, 7, 5, 3};

    /**
     * Each byte becomes two uppercase hex characters, high nibble first. Masking with 0xFF avoids
     * sign extension: byte -1 gives v = 255, so "FF". Output length is always twice the input
     * length.
     */
    public static String toHex(byte[] bytes) {
        final char[] hexArray = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        char[] hexChars = new char[bytes.length << 1];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j << 1] = hexArray[v >>> 4];
            hexChars[(j << 1) + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Reads two characters per byte. For "1F", digit('1') is 1, shifted left by 4 to give 16, and
     * digit('F') is 15, so the byte is 31. An odd-length string throws
     * StringIndexOutOfBoundsException on charAt(i + 1).
     */
    public static byte[] fromHex(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * encrypt and decrypt build the key and IV the same way, so decrypt reverses encrypt only when
     * given the same hex key. The IV length follows the cipher's block size.
     */
    public static byte[] encrypt(String key, byte[] clear) throws GeneralSecurityException {
        SecretKeySpec skeySpec = makeKeySpec(key);
        Cipher cipher = getCipher();

        byte[] iv = new byte[cipher.getBlockSize()];

        IvParameterSpec ivParams = new IvParameterSpec(iv);

        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParams, secureRandom());
        byte[] encrypted = cipher.doFinal(clear);
        return encrypted;
    }

    public static byte[] decrypt(String key, byte[] encrypted) throws GeneralSecurityException {
        SecretKeySpec skeySpec = makeKeySpec(key);
        Cipher cipher = getCipher();

        byte[] iv = new byte[cipher.getBlockSize()];
        IvParameterSpec ivParams = new IvParameterSpec(iv);

        cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParams, secureRandom());
        return cipher.doFinal(encrypted);
    }

    /**
     * A null or empty key throws IllegalArgumentException before parsing. The key bytes are half
     * the hex length, so 64 hex characters give 32 bytes. deriveKey returns a hex string in this
     * form.
     */
    private static SecretKeySpec makeKeySpec(String key) {
        if (key == null || key.isEmpty()) {
            throw new IllegalArgumentException(decodeString((short) 35, (short) 39, TABLE[8]));
        }
        byte[] raw = fromHex(key);
        return new SecretKeySpec(raw, decodeString((short) 50, (short) (TABLE[31]), (byte) (-TABLE[28])));
    }

    /**
     * Asks for a named provider as well as a transformation. If either is unavailable, getInstance
     * throws a GeneralSecurityException that reaches callers of encrypt and decrypt.
     */
    private static Cipher getCipher() throws GeneralSecurityException {
        return Cipher.getInstance(decodeString((short) 50, (short) 55, (byte) (TABLE[9])),
                decodeString((byte) (TABLE[33] - 1), (byte) (TABLE[22]), (byte) (TABLE[22] | 0x22)));
    }

    /**
     * Reads the stream to its end in 1 KB chunks and returns uppercase hex. It does not close the
     * stream, so the caller owns it. On I/O failure or a missing algorithm it logs and returns
     * null.
     */
    public static String digestStream(InputStream data) {
        String result = null;
        try {
            MessageDigest digest = MessageDigest.getInstance(decodeString((byte) (TABLE[33] - 1), (byte) (TABLE[8]), (byte) (TABLE[8] | 0x1e)));
            byte[] buf = new byte[1024];
            int c;
            while ((c = data.read(buf)) != -1) {
                digest.update(buf, 0, c);
            }
            result = toHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        }
        return result;
    }

    public static String digest(byte[] data) {
        return digestHex(data, decodeString((byte) (TABLE[33] - 1), (byte) (TABLE[8]), (byte) (TABLE[8] | 0x1e)));
    }

    /**
     * Returns lowercase hex, or the empty string after logging if the algorithm is missing. The
     * digest bytes are zeroed once the hex is built.
     */
    private static String digestHex(byte[] data, String hash) {
        String result = "";
        try {
            MessageDigest digest = MessageDigest.getInstance(hash);

            digest.update(data);

            byte[] bytesResult = digest.digest();

            StringBuilder sb = new StringBuilder();
            for (byte b : bytesResult) {
                String hex = Integer.toHexString(0xFF & b);
                // Integer.toHexString gives one character for bytes below 0x10, so the decoded
                // prefix is prepended until there are two.
                while (hex.length() < 2) {
                    hex = decodeString((byte) (-TABLE[52]), (byte) (TABLE[8]), (byte) (-TABLE[14])) + hex;
                }
                sb.append(hex);
            }
            result = sb.toString();
            Arrays.fill(bytesResult, (byte) 0);
        } catch (java.security.NoSuchAlgorithmException e) {
            Log.e(TAG, e.getMessage());
        }
        return result;
    }

    /**
     * Method that will generate for you Secret key that can be used in symmetric encryption, the key
     * is generated based on the user password and a salt that is created once and kept in the preferences
     *
     * @param userDefinedPassword user provided password that will be used to generate secure key
     * @param activity            context used to open the preferences holding the salt
     * @return hexadecimal string secret key that can be used to encrypt user data
     */
    public static String deriveKey(char[] userDefinedPassword, Context activity) {
        // The salt lives in preferences opened through EncryptedPreferencesFactory under a decoded
        // file name and key.
        SharedPreferences preferences = EncryptedPreferencesFactory.openPreferences(activity, decodeString((byte) (TABLE[8]), (byte) (TABLE[8] | 0x4a), (byte) (TABLE[29] - 1)));
        String saltString = preferences.getString(decodeString((byte) (TABLE[8]), (byte) (TABLE[8] | 0x4d), TABLE[33]), null);
        // The first call creates the salt and later calls reuse it. Twenty random bytes are
        // encoded as Base64 without line breaks, giving 28 characters. commit writes synchronously
        // before the random bytes are wiped.
        if (saltString == null) {
            byte[] sr = randomBytes(20);
            saltString = new String(Base64.encode(sr, Base64.NO_WRAP), Charset.forName(decodeString((short) 30, (short) 59, 32)));
            SharedPreferences.Editor e = preferences.edit();
            e.putString(decodeString((byte) (TABLE[8]), (byte) (TABLE[8] | 0x4d), TABLE[33]), saltString);
            e.commit();
            Arrays.fill(sr, (byte) 0);
        }
        // Each password and salt char is cast to a byte, keeping only its low 8 bits: 'A' (65)
        // stays 65. With a stored 28-character salt, the hashed array is password length plus 28
        // bytes. The password array itself is left for the caller to clear.
        char[] salt = saltString.toCharArray();
        byte[] arrayCombined = new byte[userDefinedPassword.length + salt.length];
        for (int i = 0; i < userDefinedPassword.length; i++) {
            arrayCombined[i] = (byte) userDefinedPassword[i];
        }
        for (int i = 0; i < salt.length; i++) {
            arrayCombined[userDefinedPassword.length + i] = (byte) salt[i];
        }
        String hash = digest(arrayCombined);
        Arrays.fill(arrayCombined, (byte) 0);
        return hash;
    }

    public static void clearBytes(byte[] bytes) {
        Arrays.fill(bytes, (byte) 0);
    }

    public static void clearChars(char[] array) {
        Arrays.fill(array, '\0');
    }

    /**
     * Both the instance and nextBytes are resolved by name on RandomSource. The reflective
     * wrapper's cause is rethrown unchecked, and a null cause surfaces as NullPointerException.
     */
    public static byte[] randomBytes(int length) {
        Object provider = prngProvider();
        try {
            return (byte[]) ClassResolver.forName("com.mirovel.mobile.sdk.android.library.internal.RandomSource")
                    .getMethod("nextBytes", int.class).invoke(provider, length);
        } catch (Throwable e) {
            throw sneakyThrow(e.getCause());
        }
    }

    // The PRNG provider class and its methods are resolved by name at runtime
    private static Object prngProvider() {
        try {
            return ClassResolver.forName("com.mirovel.mobile.sdk.android.library.internal.RandomSource")
                    .getMethod("getInstance").invoke(null);
        } catch (Throwable e) {
            throw sneakyThrow(e.getCause());
        }
    }

    private static SecureRandom secureRandom() {
        Object provider = prngProvider();
        try {
            return (SecureRandom) ClassResolver.forName("com.mirovel.mobile.sdk.android.library.internal.RandomSource")
                    .getMethod("getSecureRandom").invoke(provider);
        } catch (Throwable e) {
            throw sneakyThrow(e.getCause());
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic erasure removes the cast, so a checked throwable leaves without being declared.
        // The return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }

    // Obfuscation method
    private static String decodeString(short valueSeed, short offsetSeed, int lengthSeed) {
        // Produces 37 minus lengthSeed bytes. Each byte after the first adds the next TABLE entry,
        // starting at index 81 minus offsetSeed, minus 2. The bytes become chars with a zero high
        // byte, and the string is interned.
        byte[] decoded = new byte[37 - lengthSeed];
        int value = 115 - valueSeed;
        int index = 81 - offsetSeed;
        int position = 0;

        do {
            decoded[position] = (byte) value;
            if (++position == decoded.length)
                return new String(decoded, 0).intern();
            value += TABLE[index++] - 2;
        } while (true);
    }

}
