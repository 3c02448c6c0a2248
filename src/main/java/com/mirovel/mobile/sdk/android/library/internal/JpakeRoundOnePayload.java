/*
 * Carries J-PAKE round-one values between SpongyCastle's JPAKERound1Payload and a form Gson can
 * serialise. fromRound1Payload copies the participant id, gx1, gx2 and both knowledge proofs out
 * of a payload. toRound1Payload rebuilds one from the fields, which Gson fills through the
 * no-argument constructor when parsing.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import com.google.gson.annotations.SerializedName;

import org.spongycastle.crypto.agreement.jpake.JPAKERound1Payload;

import java.math.BigInteger;

/**
 * One JSON shape for J-PAKE round 1 (gx1, gx2 and their knowledge proofs), sent by the client and
 * answered by the server.
 */
public final class JpakeRoundOnePayload extends Participant {

    @SerializedName("gx1")
    private BigInteger gx1;

    @SerializedName("gx2")
    private BigInteger gx2;

    @SerializedName("proof_x1")
    private BigInteger[] proofX1;

    @SerializedName("proof_x2")
    private BigInteger[] proofX2;

    private JpakeRoundOnePayload(final JPAKERound1Payload payload) {
        super(payload.getParticipantId());
        gx1 = payload.getGx1();
        gx2 = payload.getGx2();
        proofX1 = payload.getKnowledgeProofForX1();
        proofX2 = payload.getKnowledgeProofForX2();
        // Both constructors set cachedValue the same way, so a parsed instance and a converted one
        // start alike.
        cachedValue = PinErrorType.TOO_SHORT;
    }

    public JpakeRoundOnePayload() {
        cachedValue = PinErrorType.TOO_SHORT;
    }

    /**
     * Any field the JSON lacked stays null and is passed on as null.
     */
    public final JPAKERound1Payload toRound1Payload() {
        return new JPAKERound1Payload(getParticipantId(), gx1, gx2, proofX1, proofX2);
    }

    public static JpakeRoundOnePayload fromRound1Payload(final JPAKERound1Payload payload) {
        return new JpakeRoundOnePayload(payload);
    }
}
