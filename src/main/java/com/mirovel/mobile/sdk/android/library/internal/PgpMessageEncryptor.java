/*
 * Builds an OpenPGP message in memory: the data becomes a literal packet, is optionally signed
 * with a one-pass signature, is compressed, and is then encrypted to one public key with an
 * integrity packet. encrypt drives the whole pipeline and obtains its random sources through
 * reflection. findSigningKey picks the signer from secret key ring bytes, and decodeString
 * rebuilds the provider name and error messages from keyTable. IOException and PGPException are
 * wrapped in MirovelPgpException; any other throwable is rethrown unchanged through sneakyThrow.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import com.mirovel.mobile.sdk.android.library.exception.MirovelPgpException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Iterator;

import org.spongycastle.openpgp.PGPCompressedDataGenerator;
import org.spongycastle.openpgp.PGPEncryptedDataGenerator;
import org.spongycastle.openpgp.PGPException;
import org.spongycastle.openpgp.PGPLiteralDataGenerator;
import org.spongycastle.openpgp.PGPPublicKey;
import org.spongycastle.openpgp.PGPSecretKey;
import org.spongycastle.openpgp.PGPSecretKeyRing;
import org.spongycastle.openpgp.PGPSignatureGenerator;
import org.spongycastle.openpgp.PGPSignatureSubpacketGenerator;
import org.spongycastle.openpgp.jcajce.JcaPGPSecretKeyRingCollection;
import org.spongycastle.openpgp.operator.jcajce.JcaPGPContentSignerBuilder;
import org.spongycastle.openpgp.operator.jcajce.JcePBESecretKeyDecryptorBuilder;
import org.spongycastle.openpgp.operator.jcajce.JcePGPDataEncryptorBuilder;
import org.spongycastle.openpgp.operator.jcajce.JcePublicKeyKeyEncryptionMethodGenerator;

public final class PgpMessageEncryptor {
    // Encoded table from which decodeString builds the obfuscated strings
    private static final byte[] keyTable = {27, -112, 2, 127, 27, 8, 3, -7, -1, -68, 84, -5, -79, 69, 9, -11, 15, 7, -9, 4,
            -84, 68, -3, 19, -19, -16, 37, 8, -21, 11, -3, -5, -68, 77, -8, 14, 0, -18, 6, -2, -69, 70, 9, 3, -5, -12,
            19};

    /**
     * Returns binary message bytes. When secretKey is null, no signature packets are written and
     * secretKeyPassword is never read; otherwise the password must unlock the first signing key
     * that findSigningKey finds.
     */
    public static byte[] encrypt(byte[] data, byte[] encryptionKeyBytes, byte[] secretKey, char[] secretKeyPassword) {
        try {
            Exception cause;
            try {
                final PGPPublicKey encryptionKey = PgpKeyParser.getEncryptionKey(encryptionKeyBytes);
                // Resolved reflectively; supplies the SecureRandom instances used below
                final Object randomSource;
                try {
                    randomSource = ClassResolver.forName("com.mirovel.mobile.sdk.android.library.internal.RandomSource")
                            .getMethod("getInstance", (Class[]) null).invoke(null, (Object[]) null);
                } catch (Throwable t) {
                    // invoke wraps anything the target throws in an InvocationTargetException, so
                    // its cause is rethrown to surface the original failure.
                    throw t.getCause();
                }
                // Symmetric algorithm id 3 is passed straight to the library; the integrity packet
                // lets a reader detect changes to the ciphertext.
                final JcePGPDataEncryptorBuilder dataEncryptorBuilder = new JcePGPDataEncryptorBuilder(3).setWithIntegrityPacket(true);
                final SecureRandom dataRandom;
                try {
                    dataRandom = (SecureRandom) ClassResolver.forName("com.mirovel.mobile.sdk.android.library.internal.RandomSource")
                            .getMethod("getSecureRandom", (Class[]) null).invoke(randomSource, (Object[]) null);
                } catch (Throwable t) {
                    throw t.getCause();
                }
                // The same provider name is decoded at each use; intern makes these calls share
                // one pooled String.
                final JcePGPDataEncryptorBuilder configuredDataEncryptorBuilder = dataEncryptorBuilder.setSecureRandom(dataRandom)
                        .setProvider(decodeString((byte) (keyTable[35] - 1), (byte) -keyTable[28], (byte) -keyTable[8]).intern());
                final JcePublicKeyKeyEncryptionMethodGenerator keyEncryptionMethod = new JcePublicKeyKeyEncryptionMethodGenerator(encryptionKey)
                        .setProvider(decodeString((byte) (keyTable[35] - 1), (byte) -keyTable[28], (byte) -keyTable[8]).intern());
                final SecureRandom keyRandom;
                try {
                    // A second SecureRandom is requested from the same source object, this one for
                    // encrypting the session key.
                    keyRandom = (SecureRandom) ClassResolver.forName("com.mirovel.mobile.sdk.android.library.internal.RandomSource")
                            .getMethod("getSecureRandom", (Class[]) null).invoke(randomSource, (Object[]) null);
                } catch (Throwable t) {
                    throw t.getCause();
                }
                final JcePublicKeyKeyEncryptionMethodGenerator configuredKeyEncryptionMethod = keyEncryptionMethod.setSecureRandom(keyRandom);
                final PGPEncryptedDataGenerator pgpEncryptedDataGenerator = new PGPEncryptedDataGenerator(configuredDataEncryptorBuilder);
                pgpEncryptedDataGenerator.addMethod(configuredKeyEncryptionMethod);
                final PGPCompressedDataGenerator pgpCompressedDataGenerator = new PGPCompressedDataGenerator(1);
                final PGPLiteralDataGenerator pgpLiteralDataGenerator = new PGPLiteralDataGenerator();
                final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // Supplying a buffer makes the generator write partial-length packets, so the
                // total size need not be known up front.
                final OutputStream encryptedOut = pgpEncryptedDataGenerator.open(byteArrayOutputStream, new byte[1024]);
                // Streams nest from the outside in: encryption wraps compression, which then wraps
                // the signature and literal packets, so every later packet is both compressed and
                // encrypted.
                final OutputStream compressedOut = pgpCompressedDataGenerator.open(encryptedOut);
                PGPSignatureGenerator signatureGenerator = null;
                if (secretKey != null) {
                    final PGPSecretKey signingKey = findSigningKey(secretKey);
                    signatureGenerator = new PGPSignatureGenerator(new JcaPGPContentSignerBuilder(1, 8));
                    signatureGenerator.init(0, signingKey.extractPrivateKey(new JcePBESecretKeyDecryptorBuilder().setProvider(decodeString((byte) (keyTable[35] - 1), (byte) -keyTable[28], (byte) -keyTable[8]).intern()).build(secretKeyPassword)));
                    final Iterator<String> userIDs = (Iterator<String>) signingKey.getPublicKey().getUserIDs();
                    final PGPSignatureSubpacketGenerator pgpSignatureSubpacketGenerator = new PGPSignatureSubpacketGenerator();
                    if (userIDs.hasNext()) {
                        pgpSignatureSubpacketGenerator.setSignerUserID(false, userIDs.next());
                    }
                    signatureGenerator.setHashedSubpackets(pgpSignatureSubpacketGenerator.generate());
                    // The one-pass header must come before the literal packet so that a reader can
                    // hash the content as it streams past.
                    signatureGenerator.generateOnePassVersion(false).encode(compressedOut);
                }
                // Binary mode with an empty file name; the declared length is data.length because
                // the whole array is written in one call.
                pgpLiteralDataGenerator.open(compressedOut, 'b', "", data.length, new Date()).write(data);
                if (signatureGenerator != null) {
                    // The signature covers exactly the bytes written as literal data and is
                    // appended after the literal packet, matching the one-pass header written
                    // earlier.
                    signatureGenerator.update(data);
                    signatureGenerator.generate().encode(compressedOut);
                }
                // Closing from the innermost layer outward flushes each layer into the next;
                // closing encryptedOut last finishes the encrypted packet, and only then does the
                // buffer hold the complete message.
                pgpLiteralDataGenerator.close();
                compressedOut.close();
                encryptedOut.close();
                return byteArrayOutputStream.toByteArray();
            }
            catch (IOException ex) {
                cause = ex;
            }
            catch (PGPException ex) {
                cause = ex;
            }
            // Only IOException and PGPException reach this point; other throwables bypass this
            // wrapping.
            throw new MirovelPgpException(decodeString(keyTable[36], keyTable[36], keyTable[36]).intern(), cause);
        }
        catch (Throwable undeclared) {
            // Rethrows any throwable without declaring it, including the MirovelPgpException above
            // and checked exceptions from the reflective calls.
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Scans the rings and their keys in stream order and returns the first key able to sign; if
     * there are no rings or no signing key, the exception below is thrown.
     */
    private static PGPSecretKey findSigningKey(final byte[] keyRingBytes) throws IOException, PGPException {
        final Iterator<PGPSecretKeyRing> keyRings = (Iterator<PGPSecretKeyRing>) new JcaPGPSecretKeyRingCollection(new ByteArrayInputStream(keyRingBytes)).getKeyRings();
        PGPSecretKey pgpSecretKey = null;
        while (pgpSecretKey == null && keyRings.hasNext()) {
            final Iterator<PGPSecretKey> secretKeys = (Iterator<PGPSecretKey>) keyRings.next().getSecretKeys();
            while (pgpSecretKey == null && secretKeys.hasNext()) {
                final PGPSecretKey next = secretKeys.next();
                if (next.isSigningKey()) {
                    pgpSecretKey = next;
                }
            }
        }
        if (pgpSecretKey == null) {
            throw new MirovelPgpException(decodeString(keyTable[6], (byte) 22, keyTable[36]).intern());
        }
        return pgpSecretKey;
    }

    private static String decodeString(byte start, byte offset, byte sizeSelector) {
        // A selector of 1 yields 2 bytes and a selector of 0 yields 22.
        final int length = 22 - sizeSelector * 20;
        final byte[] table = PgpMessageEncryptor.keyTable;
        int value = start + 70;
        final byte[] array = new byte[length];
        int position = 0;
        int index = offset + 4;
        int count = 0;
        while (true) {
            array[position] = (byte) value;
            if (++count == length) {
                break;
            }
            // Each byte after the first is the previous byte plus the next table entry, starting
            // at table[offset + 4]; for example, offset 0 reads table[4], then table[5], and so
            // on.
            value += table[index];
            ++index;
            ++position;
        }
        // This constructor uses 0 as the high byte of every char, so each byte becomes the char
        // with its unsigned value, from 0 to 255.
        return new String(array, 0);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
