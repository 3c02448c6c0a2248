/*
 * Supplies an X509TrustManager that accepts a server chain when the platform trust managers built
 * from a given KeyStore accept it, and otherwise retries after reordering the chain. The
 * constructor builds those managers once through TrustManagerFactory and requires one of them to
 * have an expected implementation class. checkServerTrusted then delegates to all of them. When
 * delegation fails, the chain is rebuilt from its self-issued or parentless root down to the leaf
 * and checked again by a recursive call. If the chain was already in that order, it is accepted
 * when some certificate is stored in the key store and every certificate below it is in date and
 * signed by the next.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * This class is responsible to load the server keystore
 * so that server certificates will be valid
 */
public final class PinningTrustManager implements X509TrustManager {

    /**
     * Table of signed steps read only by decode: each string is the running sum of a starting
     * value and a run of these entries, so changing one entry changes every string whose run
     * covers it.
     */
    private static final byte[] ENCODED = {27, -112, 2, 127, 3, -11, -57, 51, 15, -15, 2, 5, -3, -55, 58, -7, 17, -5, 2, -1,
            11, -75, 74, -10, -9, 15, -70, 66, 2, -3, 7, -13, -5, 1, 13, -68, 60, 9, 0, -14, -55, 38, 30, 3, -2, 1, -39,
            20, 13, -13, 6, -2, 13, -41, 36, 3, -4, -35, -5, 9, 12, -2, -63, 51, 13, -10, 14, -3, -6, -5, -54, 65, 3,
            -11, -57, 53, 12, -1, 5, -16, 15, 7, -9, 4, -70, 38, 30, 3, -2, 1, -39, 20, 13, -13, 6, -2, 13, -41, 36, 3,
            -4};

    /**
     * Used only in the fallback of checkServerTrusted, where getCertificateAlias tells whether a
     * certificate of an already ordered chain is stored here.
     */
    private final KeyStore keyStore;
    /**
     * Created once from keyStore; each of these must accept a chain for the first pass of
     * checkServerTrusted to succeed.
     */
    private final TrustManager[] trustManagers;

    /**
     * Creates PinningTrustManager, which checks server certificates against the given keystore
     *
     * @param keyStore
     *            to load server certificates from
     * @throws NoSuchAlgorithmException
     *             if the trust manager algorithm is not available
     * @throws KeyStoreException
     *             if the keystore cannot be used or no supported trust manager is available
     */
    public PinningTrustManager(final KeyStore keyStore) throws NoSuchAlgorithmException, KeyStoreException {
        this.keyStore = keyStore;
        // The algorithm name comes from decode; an unknown name makes getInstance throw
        // NoSuchAlgorithmException, and init binds the resulting managers to keyStore's entries.
        final TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(decode(ENCODED[75], (short) 23, ENCODED[38]).intern());
        trustManagerFactory.init(keyStore);
        trustManagers = trustManagerFactory.getTrustManagers();
        boolean found = false;
        // Each manager is cast to X509TrustManager, so a manager of another type throws
        // ClassCastException. Once one canonical class name matches either decoded name, found
        // stays true and the remaining managers are skipped.
        for (final TrustManager trustManager : trustManagers) {
            if (!found) {
                final String s = ((X509TrustManager)trustManager).getClass().getCanonicalName();
                final byte length = ENCODED[38];
                found = (s.equals(decode((short) 56, ENCODED[60], (byte) (ENCODED[47] - 1)).intern()) || s.equals(decode(length, length, (byte) (length | 0x19)).intern()));
            }
        }

        // A key store whose managers have no expected class is refused with a KeyStoreException
        // that has no message.
        if (!found) {
            throw new KeyStoreException();
        }

    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }

    @Override
    public void checkClientTrusted(final X509Certificate[] x509Certificates, final String s) throws CertificateException {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] certificateChain, String s) throws CertificateException {
        // Every delegate must accept the chain. The first CertificateException ends the loop and
        // starts the reordering fallback, and exceptions of other types leave the method
        // unchanged.
        try {
            for (final TrustManager trustManager : this.trustManagers) {
                ((X509TrustManager)trustManager).checkServerTrusted(certificateChain, s);
            }
        } catch (final CertificateException cex) {
            try {
                // The chain may be in the wrong order:
                // rebuild it from the root down and check trust again
                final X509Certificate[] chainReverse = new X509Certificate[certificateChain.length];
                final List<X509Certificate> certificateList = Arrays.asList(certificateChain);
                int certificateIndex = certificateChain.length - 1;

                X509Certificate root = null;
                // The root is the first certificate, in array order, with no issuer among the
                // subjects in the array, or whose first matching issuer is itself (self-signed).
                // If none qualifies, root stays null, the later use of root fails, and the outer
                // catch reports that as a CertificateException.
                for (final X509Certificate x509ChainCertificate : certificateList) {
                    //Let's check if the certificate has a parent in this array, if no parent - root found
                    X509Certificate parent = null;
                    for (final X509Certificate possibleRoot : certificateList) {
                        final boolean isParent = possibleRoot.getSubjectDN().equals(x509ChainCertificate.getIssuerDN());
                        if (isParent) {
                            parent = possibleRoot;
                            break;
                        }
                    }
                    if (parent == null || parent.equals(x509ChainCertificate)) {
                        root = x509ChainCertificate;
                        break;
                    }
                }
                // The root fills the last slot. For an empty chain this index is -1, and the
                // resulting exception also ends as a CertificateException.
                chainReverse[certificateIndex] = root;

                // Walks downward: each pass takes the first other certificate issued by the
                // current root's subject and puts it one slot earlier. For a chain sent as [R, I,
                // L], with R self-signed, R is the root and the loop fills [L, I, R]. The loop
                // stops when no child exists or slot 0 is filled; any unfilled slots stay null.
                while (true) {
                    X509Certificate parent = null;
                    //Let's check if the current root has a child in this array
                    for (final X509Certificate possibleChild : certificateList) {
                        final boolean isChild = possibleChild.getIssuerDN().equals(root.getSubjectDN());
                        if (isChild && !possibleChild.equals(root)) {
                            parent = possibleChild;
                            break;
                        }
                    }

                    if (parent == null || certificateIndex <= 0) {
                        break;
                    }

                    chainReverse[--certificateIndex] = parent;
                    root = parent;
                }

                // Validate the reordered chain if it differs from the original one
                if (!Arrays.equals(certificateChain, chainReverse)) {
                    // The rebuilt chain differs from the original, so the whole check reruns on
                    // it. A failure there is wrapped by the catch below, like any other failure in
                    // this block.
                    checkServerTrusted(chainReverse, s);
                } else {
                    // The chain is already in order: accept it when, for some index i, the
                    // certificate there has an alias in keyStore and each certificate below i is
                    // in date and signed by the next. The scan stops at the first such i.
                    boolean validCertificate = false;
                    for (int i = 0; i < certificateChain.length; i++) {
                        final X509Certificate cert = chainReverse[i];
                        validCertificate = (keyStore.getCertificateAlias(cert) != null) && isSignedUpTo(chainReverse, i);
                        if (validCertificate) {
                            break;
                        }
                    }

                    if (!validCertificate) {
                        // No anchor was found, so the original failure is thrown again; the
                        // enclosing catch makes it the cause of a new CertificateException.
                        throw cex;
                    }
                }
            } catch (Exception ex) {
                // Anything that went wrong while reordering or re-checking the chain
                // is reported as a CertificateException
                throw new CertificateException(ex);
            }
        }
    }

    /**
     * Returns true when, for each i below anchorIndex, chain[i] is currently valid and its
     * signature verifies with the public key of chain[i + 1]. With anchorIndex 0 the loop is empty
     * and the result is true. With anchorIndex 2 it checks 0 against 1 and 1 against 2, but not
     * the validity of chain[2]. Any GeneralSecurityException, including expiry, gives false.
     */
    private static boolean isSignedUpTo(final X509Certificate[] chain, final int anchorIndex) {
        try {
            for (int i = 0; i < anchorIndex; i++) {
                chain[i].checkValidity();
                chain[i].verify(chain[i + 1].getPublicKey());
            }
            return true;
        } catch (final GeneralSecurityException e) {
            return false;
        }
    }

    /**
     * Builds halfLength * 2 + 4 characters. The first is 111 - start, and each next one adds
     * ENCODED[index], reading upward from offset + 4. new String(bytes, 0) gives every char a zero
     * high byte, so each value wraps as a byte.
     */
    private static String decode(final short offset, final short start, final byte halfLength) {
        int index = offset + 4;
        int value = 111 - start;
        final byte[] chars = new byte[halfLength * 2 + 4];
        for (int pos = 0; ; pos++) {
            chars[pos] = (byte) value;
            if (pos == chars.length - 1) {
                return new String(chars, 0);
            }
            value += ENCODED[index];
            index++;
        }
    }
}
