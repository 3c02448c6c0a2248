/*
 * Finds an encryption-capable public key in PGP key data. parseKeyRings reads armored or binary
 * input through PGPUtil's decoder stream into a key-ring collection, and wraps read and parse
 * failures in MirovelPgpException. getEncryptionKey then scans the rings and their keys in
 * iteration order. Error messages come from decode over lookupBytes.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import com.mirovel.mobile.sdk.android.library.exception.MirovelPgpException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import org.spongycastle.openpgp.PGPException;
import org.spongycastle.openpgp.PGPPublicKey;
import org.spongycastle.openpgp.PGPPublicKeyRing;
import org.spongycastle.openpgp.PGPUtil;
import org.spongycastle.openpgp.jcajce.JcaPGPPublicKeyRingCollection;

/**
 * A class which parses provided PGP key or keys
 */
public final class PgpKeyParser {

    private static final byte[] lookupBytes = new byte[]{3, -113, 71, -125, -32, -15, 69, -79, 82, -72, -5, -7, 8, 66, -71, -11, 9, -17, -9, 7, -6, 9, -8, -1, 76, -77, 4, -22, 87, -75, -7, 76, -77, 4, -22, 87, -84, 7, -7, 5, 55, -29, -10, -5, 5, -1, 66, -86, 3, 77, -70, -3, 0, -14, 9, -3, 67, -82, -7, 17, -12, 1, 4, 65, -77, 4, -22};

    /**
     * Returns the first key whose isEncryptionKey is true, so when several keys qualify, the
     * earliest ring and the earliest key in it win.
     */
    public static PGPPublicKey getEncryptionKey(byte[] pgpArmoredKey) {
        final JcaPGPPublicKeyRingCollection keyRingCollection = parseKeyRings(pgpArmoredKey);
        Iterator keyRingCollectionIterator = keyRingCollection.getKeyRings();

        while(keyRingCollectionIterator.hasNext()) {
            Iterator publicKeyRingIterator = ((PGPPublicKeyRing)keyRingCollectionIterator.next()).getPublicKeys();

            while(publicKeyRingIterator.hasNext()) {
                PGPPublicKey publicKey = (PGPPublicKey)publicKeyRingIterator.next();
                if(publicKey.isEncryptionKey()) {
                    return publicKey;
                }
            }
        }

        // Reached when no key qualifies, including when the data holds no rings at all.
        throw new IllegalArgumentException(decode(lookupBytes[61], (byte)lookupBytes[61], (byte)lookupBytes[52]).intern());
    }

    /**
     * IOException and PGPException get the same message, so the wrapped cause is the only way to
     * tell them apart.
     */
    private static JcaPGPPublicKeyRingCollection parseKeyRings(byte[] pgpArmoredKey) {
        try {
            InputStream decoderStream = PGPUtil.getDecoderStream(new ByteArrayInputStream(pgpArmoredKey));
            return new JcaPGPPublicKeyRingCollection(decoderStream);
        } catch(IOException e) {
            throw new MirovelPgpException(decode(lookupBytes[52], (byte)lookupBytes[52], (byte)lookupBytes[61]).intern(), e);
        } catch(PGPException e) {
            throw new MirovelPgpException(decode(lookupBytes[52], (byte)lookupBytes[52], (byte)lookupBytes[61]).intern(), e);
        }
    }

    /**
     * Makes lengthFactor * 11 + 27 bytes, starting at 70 - start * 3. Each next byte subtracts 2
     * and the key values read upward from offsetFactor * 37 + 4.
     */
    private static String decode(short start, byte lengthFactor, int offsetFactor) {
        byte[] key = lookupBytes;
        byte[] decoded = new byte[lengthFactor * 11 + 27];
        int index = 0;
        int keyIndex = offsetFactor * 37 + 4;
        int current = 70 - start * 3;
        int lastIndex = decoded.length - 1;

        while(true) {
            decoded[index] = (byte)current;
            if(index == lastIndex) {
                return new String(decoded, 0);
            }
            ++index;
            current = current - key[keyIndex] - 2;
            ++keyIndex;
        }
    }
}
