/*
 * Creates a new OpenPGP key for a user id and returns its secret and public encodings as byte
 * arrays. generateKeys calls generateRsaKeyPair for a 2048-bit RSA pair, then buildSecretKey.
 * buildSecretKey wraps the public half with toPublicKey, rebuilds the private half from its CRT
 * values and seals the result under the passphrase. Each failure becomes a MirovelPgpException,
 * which reaches callers without any throws clause. Provider names and messages come from
 * decodeString over the static table.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import com.mirovel.mobile.sdk.android.library.exception.MirovelPgpException;

import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.interfaces.RSAPrivateCrtKey;
import java.util.Date;

import org.spongycastle.bcpg.HashAlgorithmTags;
import org.spongycastle.bcpg.RSASecretBCPGKey;
import org.spongycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.spongycastle.openpgp.PGPException;
import org.spongycastle.openpgp.PGPKeyPair;
import org.spongycastle.openpgp.PGPPrivateKey;
import org.spongycastle.openpgp.PGPPublicKey;
import org.spongycastle.openpgp.PGPSecretKey;
import org.spongycastle.openpgp.PGPSignature;
import org.spongycastle.openpgp.operator.PBESecretKeyEncryptor;
import org.spongycastle.openpgp.operator.PGPContentSignerBuilder;
import org.spongycastle.openpgp.operator.PGPDigestCalculator;
import org.spongycastle.openpgp.operator.jcajce.JcaPGPContentSignerBuilder;
import org.spongycastle.openpgp.operator.jcajce.JcaPGPDigestCalculatorProviderBuilder;
import org.spongycastle.openpgp.operator.jcajce.JcaPGPKeyConverter;
import org.spongycastle.openpgp.operator.jcajce.JcePBESecretKeyEncryptorBuilder;

/**
 * Builds a passphrase-protected PGP secret key around a fresh RSA key pair. Every checked failure
 * is rethrown as MirovelPgpException with the original exception kept as the cause.
 */
public final class PgpKeyGenerator {

    /**
     * Non-final seed. Only decodeSeed & 6 and decodeSeed - 2 are used, and both build the provider
     * name.
     */
    private static int decodeSeed = 27;
    private static final byte[] encodedStrings;

    static {
        final byte[] array = new byte[59];
        array[0] = 7;
        array[1] = 104;
        array[2] = 77;
        array[3] = 13;
        array[4] = 3;
        array[5] = -16;
        array[6] = -14;
        array[7] = 29;
        array[8] = 10;
        array[9] = 5;
        array[10] = -5;
        array[11] = 1;
        array[12] = -66;
        array[13] = 86;
        array[14] = -3;
        array[15] = -77;
        array[16] = 70;
        array[17] = 3;
        array[18] = 0;
        array[19] = 14;
        array[20] = -9;
        array[21] = 3;
        array[22] = -67;
        array[23] = 82;
        array[24] = 7;
        array[25] = -17;
        array[26] = 12;
        array[27] = -1;
        array[28] = -4;
        array[29] = -65;
        array[30] = 77;
        array[31] = -4;
        array[32] = 22;
        array[33] = 29;
        array[34] = 10;
        array[35] = 5;
        array[36] = -5;
        array[37] = 1;
        array[38] = -66;
        array[39] = 86;
        array[40] = -3;
        array[41] = -77;
        array[42] = 73;
        array[43] = 0;
        array[44] = 11;
        array[45] = -7;
        array[46] = 15;
        array[47] = -15;
        array[48] = 21;
        array[49] = -13;
        array[50] = -67;
        array[51] = 77;
        array[52] = -4;
        array[53] = 22;
        array[54] = -87;
        array[55] = 82;
        array[56] = -13;
        array[57] = 10;
        array[58] = 11;
        encodedStrings = array;
    }

    public static PgpKeyPair generateKeys(String id, char[] passPhrase) {
        try {
            final PGPSecretKey secretKey = buildSecretKey(id, passPhrase, generateRsaKeyPair());
            // getEncoded can throw IOException, the one checked exception still possible at this
            // level; the other steps convert their own failures.
            return new PgpKeyPair(secretKey.getEncoded(), secretKey.getPublicKey().getEncoded());
        } catch (IOException exception) {
            // Every catch except the one in toPublicKey passes these same three arguments, so
            // those failures share one message. toPublicKey passes encodedStrings[4] instead of
            // encodedStrings[7] and can differ.
            throw new MirovelPgpException(decodeString(encodedStrings[7], encodedStrings[18], encodedStrings[3]).intern(), exception);
        }
    }

    private static KeyPair generateRsaKeyPair() {
        final KeyPairGenerator keyPairGenerator;
        try {
            // The provider argument here matches the one given to setProvider in buildSecretKey,
            // so key generation and secret-key encryption use the same provider.
            final byte algorithmOffset = encodedStrings[18];
            // The algorithm and provider names both come from decodeString. An unknown name ends
            // as MirovelPgpException rather than a checked exception.
            keyPairGenerator = KeyPairGenerator.getInstance(decodeString(algorithmOffset, (byte) (algorithmOffset | 0x18), encodedStrings[11]).intern(),
                    decodeString((byte) (decodeSeed & 6), (byte) (decodeSeed - 2), encodedStrings[18]).intern());
        } catch (NoSuchAlgorithmException exception) {
            throw new MirovelPgpException(decodeString(encodedStrings[7], encodedStrings[18], encodedStrings[3]).intern(), exception);
        } catch (NoSuchProviderException exception) {
            throw new MirovelPgpException(decodeString(encodedStrings[7], encodedStrings[18], encodedStrings[3]).intern(), exception);
        }
        // Modulus size in bits. With no SecureRandom given, the provider's default randomness is
        // used.
        keyPairGenerator.initialize(2048);

        return keyPairGenerator.generateKeyPair();
    }

    private static PGPSecretKey buildSecretKey(String id, char[] passPhrase, KeyPair keyPair) {
        final PGPPublicKey publicKey = toPublicKey(keyPair);
        // The cast assumes the provider returns a CRT private key; any other RSAPrivateKey fails
        // here with ClassCastException.
        RSAPrivateCrtKey rsaPrivateCrtKey = (RSAPrivateCrtKey) keyPair.getPrivate();
        // Only d, p and q are passed, and RSASecretBCPGKey derives the other CRT values from them.
        RSASecretBCPGKey rsaSecretBCPGKey = new RSASecretBCPGKey(rsaPrivateCrtKey.getPrivateExponent(), rsaPrivateCrtKey.getPrimeP(), rsaPrivateCrtKey.getPrimeQ());
        // The key ID and the public packet are taken from publicKey, which ties this private half
        // to that exact public key.
        PGPPrivateKey pgpPrivateKey = new PGPPrivateKey(publicKey.getKeyID(), publicKey.getPublicKeyPacket(), rsaSecretBCPGKey);
        PGPKeyPair pgpKeyPair = new PGPKeyPair(publicKey, pgpPrivateKey);

        try {
            // The SHA-1 calculator is used twice: by the encryptor builder and as the checksum
            // calculator of the secret key.
            final PGPDigestCalculator calculator = new JcaPGPDigestCalculatorProviderBuilder().build().get(HashAlgorithmTags.SHA1);

            PBESecretKeyEncryptor encryptor = new JcePBESecretKeyEncryptorBuilder(SymmetricKeyAlgorithmTags.CAST5, calculator)
                    .setProvider(decodeString((byte) (decodeSeed & 6), (byte) (decodeSeed - 2), encodedStrings[18]).intern()).build(
                    passPhrase);
            // The self-certification signature uses the key's own algorithm with SHA-256.
            PGPContentSignerBuilder contentSignerBuilder = new JcaPGPContentSignerBuilder(pgpKeyPair.getPublicKey().getAlgorithm(), HashAlgorithmTags.SHA256);

            // The two nulls leave the certification without extra hashed or unhashed subpackets.
            return new PGPSecretKey(PGPSignature.DEFAULT_CERTIFICATION, pgpKeyPair, id, calculator, null, null, contentSignerBuilder, encryptor);
        } catch (PGPException exception) {
            throw new MirovelPgpException(decodeString(encodedStrings[7], encodedStrings[18], encodedStrings[3]).intern(), exception);
        }
    }

    private static PGPPublicKey toPublicKey(KeyPair keyPair) {

        try {
            // The creation time comes from the clock at this call and becomes part of the public
            // key packet.
            return new JcaPGPKeyConverter().getPGPPublicKey(1, keyPair.getPublic(), new Date());
        } catch (PGPException exception) {
            throw new MirovelPgpException(decodeString(encodedStrings[4], encodedStrings[18], encodedStrings[3]).intern(), exception);
        }
    }

    // Decodes an obfuscated string from the encoded table.
    private static String decodeString(byte offset, byte length, int start) {
        // The output has 27 - length chars, for example 7 for length 20. The first char is 83 -
        // start, and each next one is the previous plus source[index] minus 2, with index starting
        // at offset + 4. A length of 27 fails on the first write, and any larger length fails at
        // allocation.
        int index = offset + 4;
        final int size = 27 - length;
        final byte[] source = encodedStrings;
        final byte[] result = new byte[size];
        int position = 0;
        int current = 83 - start;
        while (true) {
            final int next = position + 1;
            result[position] = (byte) current;
            if (next == size) {
                return new String(result, 0);
            }
            current = source[index] + current - 2;
            index++;
            position = next;
        }
    }
}
