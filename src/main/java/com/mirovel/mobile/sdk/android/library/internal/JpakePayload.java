/*
 * Gson-serialised J-PAKE message for one participant, converting to and from Spongy Castle's round
 * 2 and round 3 payloads. Round 2 carries random and proof, round 3 carries macTag. Both
 * constructors set the inherited cachedValue to PinErrorType.TOO_SHORT.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import com.google.gson.annotations.SerializedName;

import java.math.BigInteger;

import org.spongycastle.crypto.agreement.jpake.JPAKERound2Payload;
import org.spongycastle.crypto.agreement.jpake.JPAKERound3Payload;

public class JpakePayload extends Participant {

    @SerializedName("random")
    private BigInteger random;

    @SerializedName("proof")
    private BigInteger[] proof;

    /**
     * Only Gson fills this field; fromRound2Payload leaves it null, so toRound3Payload on such an
     * object passes a null tag.
     */
    @SerializedName("mac_tag")
    private BigInteger macTag;

    private JpakePayload(final String participantId, final BigInteger random, final BigInteger[] proof) {
        super(participantId);
        this.random = random;
        this.proof = proof;
        cachedValue = PinErrorType.TOO_SHORT;
    }

    /**
     * The no-argument form lets Gson create instances during deserialisation.
     */
    public JpakePayload() {
        cachedValue = PinErrorType.TOO_SHORT;
    }

    public final JPAKERound2Payload toRound2Payload() {
        return new JPAKERound2Payload(getParticipantId(), random, proof);
    }

    public final JPAKERound3Payload toRound3Payload() {
        return new JPAKERound3Payload(getParticipantId(), macTag);
    }

    public static JpakePayload fromRound2Payload(final JPAKERound2Payload round2Payload) {
        // Copies the participant id, the A value and the knowledge proof for x2*s.
        return new JpakePayload(round2Payload.getParticipantId(), round2Payload.getA(), round2Payload.getKnowledgeProofForX2s());
    }
}
