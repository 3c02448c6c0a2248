package com.mirovel.mobile.sdk.android.library.internal;

import java.math.BigInteger;

import org.spongycastle.crypto.CryptoException;
import org.spongycastle.crypto.agreement.jpake.JPAKEParticipant;
import org.spongycastle.crypto.agreement.jpake.JPAKEPrimeOrderGroups;

/**
 * The client side of one J-PAKE exchange for RegistrationInterceptor. One instance has to live
 * through all rounds: round one is created, the server's round one validated and round two
 * created, then the server's round two and round three validated, and the keying material kept for
 * the session.
 */
public final class RegistrationState {

    private final JPAKEParticipant participant;

    /**
     * Set by setRoundThreePayload once the server's round three has been validated.
     */
    private BigInteger keyingMaterial;

    private RegistrationState(final String participantId, final char[] secret) {
        this.participant = new JPAKEParticipant(participantId, secret, JPAKEPrimeOrderGroups.NIST_3072);
    }

    public static RegistrationState create(final String participantId, final char[] secret) {
        return new RegistrationState(participantId, secret);
    }

    /**
     * The client's round one (gx1, gx2 and their knowledge proofs) in the round one JSON shape.
     */
    public final JpakeRoundOnePayload getRoundOnePayload() {
        return JpakeRoundOnePayload.fromRound1Payload(participant.createRound1PayloadToSend());
    }

    /**
     * Validates the server's round one and returns the client's round two.
     */
    public final JpakePayload getRoundTwoPayload(final JpakeRoundOnePayload serverRoundOne) throws CryptoException {
        participant.validateRound1PayloadReceived(serverRoundOne.toRound1Payload());
        return JpakePayload.fromRound2Payload(participant.createRound2PayloadToSend());
    }

    /**
     * The server answers round two with one payload that carries both its round two (random,
     * proof) and its round three (mac_tag). Both are validated here, and the keying material is
     * calculated in between as J-PAKE requires.
     */
    public final void setRoundThreePayload(final JpakePayload serverPayload) throws CryptoException {
        participant.validateRound2PayloadReceived(serverPayload.toRound2Payload());
        final BigInteger material = participant.calculateKeyingMaterial();
        participant.validateRound3PayloadReceived(serverPayload.toRound3Payload(), material);
        keyingMaterial = material;
    }

    /**
     * The session to store: the server's participant id as key id, and the keying material's bytes.
     * Only valid after setRoundThreePayload.
     */
    public final Session createSessionPayload(final JpakePayload serverPayload) {
        return new Session(serverPayload.getParticipantId(), keyingMaterial.toByteArray());
    }

    /**
     * The key id and key material an agreed J-PAKE exchange leaves.
     */
    public static final class Session {

        private final String keyId;

        private final byte[] keyMaterial;

        Session(final String keyId, final byte[] keyMaterial) {
            this.keyId = keyId;
            this.keyMaterial = keyMaterial;
        }

        public final String getKeyId() {
            return keyId;
        }

        public final byte[] getKeyMaterial() {
            return keyMaterial;
        }
    }
}
