/*
 * Encrypts a string into an EncryptedPayload that carries ciphertext and IV, and decrypts it back,
 * using a javax.crypto Cipher whose transformation name comes from decode. Both methods compute
 * the same selector, so they request the same transformation.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class SymmetricCrypto
{
    private static final byte[] encodedBytes = {
        115, 12, 115, -27, 5, 15, -35, 25, -3, 11, -29, 32, 34, -30, 18, 4, 1, 6, 6, -6
    };

    // Rebuilds an obfuscated string from encodedBytes
    private static String decode(final byte lengthKey, final int offset, final byte valueKey)
    {
        // The result has 17 - lengthKey * 3 characters, starting at code 65 - valueKey * 2. Each
        // next code adds source[position] - 1, reading upward from 4 - offset * 2.
        final int length = 17 - lengthKey * 3;
        final byte[] source = encodedBytes;
        int position = 3 - offset * 2;
        byte[] decodedBytes = new byte[length];
        final int last = length - 1;
        int i = 0;
        int value = 65 - valueKey * 2;
        while (true)
        {
            decodedBytes[i] = (byte) value;
            position++;
            if (i == last)
            {
                return new String(decodedBytes, 0);
            }
            value = source[position] + value - 1;
            i++;
        }
    }

    public static EncryptedPayload encrypt(final String rawData, final SecretKeySpec key) throws GeneralSecurityException
    {
        final byte selector = (byte) (encodedBytes[16] - 1);
        final Cipher cipher = Cipher.getInstance(decode(selector, selector, selector).intern());
        // No IV is supplied here, so the cipher creates one. It is read back from getParameters,
        // so the transformation must be one that uses an IV, and that IV must travel with the
        // ciphertext.
        cipher.init(Cipher.ENCRYPT_MODE, key);

        // Both getBytes() here and new String() in decrypt use the platform default charset, so
        // text round-trips only where that default is the same.
        final byte[] encryptedData = cipher.doFinal(rawData.getBytes());
        final byte[] iv = cipher.getParameters().getParameterSpec(IvParameterSpec.class).getIV();

        return EncryptedPayload.create(encryptedData, iv);
    }

    public static String decrypt(EncryptedPayload encryptedData, SecretKeySpec key) throws GeneralSecurityException
    {
        final byte selector = (byte) (encodedBytes[16] - 1);
        final Cipher cipher = Cipher.getInstance(decode(selector, selector, selector).intern());
        final byte[] iv = encryptedData.getIv();
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));

        byte[] decrypted = cipher.doFinal(encryptedData.getEncryptedData());
        return new String(decrypted);
    }
}
