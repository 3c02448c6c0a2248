package com.mirovel.mobile.sdk.android.library.internal;

import com.mirovel.mobile.sdk.android.library.exception.MirovelPgpException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.spongycastle.openpgp.PGPCompressedData;
import org.spongycastle.openpgp.PGPEncryptedDataList;
import org.spongycastle.openpgp.PGPException;
import org.spongycastle.openpgp.PGPLiteralData;
import org.spongycastle.openpgp.PGPObjectFactory;
import org.spongycastle.openpgp.PGPOnePassSignature;
import org.spongycastle.openpgp.PGPOnePassSignatureList;
import org.spongycastle.openpgp.PGPPrivateKey;
import org.spongycastle.openpgp.PGPPublicKey;
import org.spongycastle.openpgp.PGPPublicKeyEncryptedData;
import org.spongycastle.openpgp.PGPSecretKey;
import org.spongycastle.openpgp.PGPSignatureList;
import org.spongycastle.openpgp.PGPUtil;
import org.spongycastle.openpgp.jcajce.JcaPGPObjectFactory;
import org.spongycastle.openpgp.jcajce.JcaPGPSecretKeyRingCollection;
import org.spongycastle.openpgp.operator.PGPDigestCalculatorProvider;
import org.spongycastle.openpgp.operator.bc.BcPublicKeyDataDecryptorFactory;
import org.spongycastle.openpgp.operator.jcajce.JcaPGPContentVerifierBuilderProvider;
import org.spongycastle.openpgp.operator.jcajce.JcaPGPDigestCalculatorProviderBuilder;
import org.spongycastle.openpgp.operator.jcajce.JcePBESecretKeyDecryptorBuilder;

/**
 * Decrypts a public-key encrypted, compressed PGP message and can also check a one-pass signature.
 * Every failure leaves as MirovelPgpException.
 */
public final class PgpDecryptor {
    private static final byte[] encodedStrings = {97, 56, 16, -61, 28, 9, 4, -6, 0, -67, 85, -4, -78, 71, 4, 6, -9, -67, 81, 3, -8, 14, -20, 20, -14, -68, 76, -5, 21, 28, 9, 4, -6, 0, -67, 85, -4, -78, 69, 2, -1, 16, 8, -8, 5, -83, 69, -2, 20, -18, -15, 23, -1, 8, -12, 20, 2, -2, -12, -68, 87, -16, 14, -8, -2, 4, -5, -1, 20, -10, 7, 0, -77, 71, -4, 9, 4, -6, 0, 25, 15, 1, -17, 7, -1, -68, 74, 6, 7, -14, 3, 12, -8, 12, 6, -88, 68, 6, -2, -1, 9, -74, 71, -4, 9, 4, -6, 0, 31, 14, 1, 2, 6, -83, 87, -16, 14, -8, -2, 20, -88, 79, 2, 6, -83, 84, -9, -1, 8, -8, 0, -67, 78, -7, 15, 1, -17, 7, -1, 38, 9, -20, 12, -2, -4, -67, 78, -7, 15, 1, -17, 7, -1, -68, 71, 10, 4, -4, -11, 20};

    /**
     * Decrypts a PGP message using provided PGP private key and its passphrase.
     *
     * @param encrypted - a PGP message that should be decrypted
     * @param secretKey - a collection of PGP keys. Private key inside the collection will be used for the decryption
     * @param passphrase - private key passphrase
     * @param publicKey - public key data. If a key is obtained from it, the message signature is verified with that key.
     * @return decrypted message
     */
    public static byte[] decryptPgpMessage(byte[] encrypted, byte[] secretKey, char[] passphrase, byte[] publicKey) {
        try {
            // A null key here turns off signature checking further down.
            final PGPPublicKey encryptionKey = PgpKeyParser.getEncryptionKey(publicKey);
            final InputStream decoderStream = PGPUtil.getDecoderStream(new ByteArrayInputStream(encrypted));
            final PGPObjectFactory encodedMessages = new JcaPGPObjectFactory(decoderStream);
            final Object firstObject = encodedMessages.nextObject();
            // the first object might be a PGP marker packet
            final PGPEncryptedDataList encryptedDataList = firstObject instanceof PGPEncryptedDataList ? (PGPEncryptedDataList) firstObject : (PGPEncryptedDataList) encodedMessages.nextObject();
            // Only the first encrypted data object is tried. A message encrypted for several keys
            // decrypts only if our key is listed first.
            final PGPPublicKeyEncryptedData publicKeyEncryptedData = (PGPPublicKeyEncryptedData) encryptedDataList.getEncryptedDataObjects().next();
            // The key ring is searched by the key ID the message names. Null means the ring has no
            // matching secret key.
            final PGPPrivateKey privateKey = getPrivateKey(publicKeyEncryptedData.getKeyID(), secretKey, passphrase);
            if (privateKey == null) {
                throw new MirovelPgpException(decodeString((byte) (encodedStrings[21] - 1), (byte) encodedStrings[15], (short) encodedStrings[40]));
            }

            final InputStream inputStream = publicKeyEncryptedData.getDataStream(new BcPublicKeyDataDecryptorFactory(privateKey));

            final JcaPGPObjectFactory pgpFactory = new JcaPGPObjectFactory(inputStream);
            Object object = pgpFactory.nextObject();

            // The decrypted content must start with a compressed packet. A literal packet at this
            // position is rejected.
            if (!(object instanceof PGPCompressedData)) {
                throw new MirovelPgpException(decodeString((byte) encodedStrings[155], (byte) encodedStrings[155], 134));
            }
            final PGPCompressedData compressedData = (PGPCompressedData) object;
            final InputStream compressedDataInputStream = compressedData.getDataStream();

            final JcaPGPObjectFactory plainFactory = new JcaPGPObjectFactory(compressedDataInputStream);
            object = plainFactory.nextObject();

            PGPOnePassSignature signatureResult = null;
            // A public key means the content is expected to be signed, so prepare the verification
            if (encryptionKey != null) {
                // With a public key, a one-pass signature list must come before the literal data.
                // Unsigned content is rejected.
                if (!(object instanceof PGPOnePassSignatureList)) {
                    throw new MirovelPgpException(decodeString((byte) encodedStrings[2], (byte) encodedStrings[8], (short) (encodedStrings[8] | 0x67)));
                }
                final PGPOnePassSignatureList signatureOperationList = (PGPOnePassSignatureList) object;

                // create the verify operation that will be performed on the decrypted message
                signatureResult = signatureOperationList.get(0);

                // prepare the verification part by specifying what public key to use
                signatureResult.init(new JcaPGPContentVerifierBuilderProvider(), encryptionKey);

                // Step past the signature list so the literal data check below sees the following
                // packet.
                object = plainFactory.nextObject();
            }

            if (!(object instanceof PGPLiteralData)) {
                throw new MirovelPgpException(decodeString((byte) encodedStrings[155], (byte) encodedStrings[155], 134));
            }
            final PGPLiteralData literalData = (PGPLiteralData) object;
            // Content without an integrity packet is rejected before any of it is read.
            if (!publicKeyEncryptedData.isIntegrityProtected()) {
                throw new PGPException(decodeString((byte) encodedStrings[15], (byte) encodedStrings[39], (short) encodedStrings[86]));
            }

            // The data stream must be read to its end before verify(). The integrity check covers
            // the whole stream.
            final byte[] plainMessage = IOUtils.toByteArray(literalData.getDataStream());

            // A failed integrity check stops the call before any signature work.
            if (!publicKeyEncryptedData.verify()) {
                throw new PGPException(decodeString((byte) encodedStrings[15], (byte) encodedStrings[39], (short) encodedStrings[86]));
            }

            if (encryptionKey != null) {
                // perform the signature verification
                signatureResult.update(plainMessage);
                // The signature list follows the literal data in the stream. It can only be read
                // once that data is consumed.
                final PGPSignatureList signatureList = (PGPSignatureList) plainFactory.nextObject();
                if (!signatureResult.verify(signatureList.get(0))) {
                    throw new PGPException(decodeString((byte) encodedStrings[8], (byte) encodedStrings[19], 46));
                }
            }
            return plainMessage;
        } catch (IOException | PGPException e) {
            throw new MirovelPgpException(decodeString((byte) (encodedStrings[21] - 1), (byte) encodedStrings[155], (short) (encodedStrings[79] - 1)), e);
        }
    }

    /**
     * Returns null when no secret key matches keyId. Parse errors or a wrong passphrase raise
     * MirovelPgpException.
     */
    private static PGPPrivateKey getPrivateKey(long keyId, byte[] secretKey, char[] passphrase) {
        try {
            final InputStream inputStream = PGPUtil.getDecoderStream(new ByteArrayInputStream(secretKey));
            final JcaPGPSecretKeyRingCollection secretKeyRingCollection = new JcaPGPSecretKeyRingCollection(inputStream);

            final PGPSecretKey secretPGPKey = secretKeyRingCollection.getSecretKey(keyId);
            if (secretPGPKey == null) {
                return null;
            }
            // The digest calculator and the key decryptor are bound to the same named JCA
            // provider.
            final PGPDigestCalculatorProvider digestCalculatorProvider = new JcaPGPDigestCalculatorProviderBuilder().setProvider(decodeString((byte) encodedStrings[8], (byte) (encodedStrings[8] | 0x1e), (short) 45)).build();
            final JcePBESecretKeyDecryptorBuilder keyDecryptorBuilder = new JcePBESecretKeyDecryptorBuilder(digestCalculatorProvider);

            return secretPGPKey.extractPrivateKey(keyDecryptorBuilder.setProvider(decodeString((byte) encodedStrings[8], (byte) (encodedStrings[8] | 0x1e), (short) 45)).build(passphrase));

        } catch (PGPException | IOException e) {
            throw new MirovelPgpException(decodeString((byte) (encodedStrings[21] - 1), (byte) encodedStrings[15], (short) encodedStrings[40]), e);
        }
    }

    /**
     * Result length is 32 - lengthSeed, so lengthSeed = 20 gives 12 bytes. The first byte is
     * 83 - valueSeed. Each next byte adds the table entry, starting at index offsetSeed + 5, minus
     * one. Results are interned.
     */
    private static String decodeString(short valueSeed, short lengthSeed, int offsetSeed) {
        int value = 83 - valueSeed;
        int index = offsetSeed + 4;
        int size = 32 - lengthSeed;
        byte[] encodedStrings = PgpDecryptor.encodedStrings;
        byte[] result = new byte[size];
        int last = size - 1;
        int position = 0;

        while (true) {

            result[position] = (byte) value;
            index += 1;
            if (position == last) {
                return new String(result, 0).intern();
            }

            value += encodedStrings[index];
            position += 1;
            value -= 1;
        }
    }
}
