/*
 * Participant message with no fields of its own. Each of the three factories returns a new
 * instance whose inherited cachedValue is set to a different PinErrorType: SEQUENCE,
 * SIMILAR_DIGITS or BLACKLISTED. That value is the only thing that tells the three apart.
 */
package com.mirovel.mobile.sdk.android.library.internal;

public final class StateRequestPayload extends Participant {

    public static StateRequestPayload createFirstState() {
        StateRequestPayload stateRequestPayload = new StateRequestPayload();
        stateRequestPayload.cachedValue = PinErrorType.SEQUENCE;
        return stateRequestPayload;
    }

    public static StateRequestPayload createSecondState() {
        StateRequestPayload stateRequestPayload = new StateRequestPayload();
        stateRequestPayload.cachedValue = PinErrorType.SIMILAR_DIGITS;
        return stateRequestPayload;
    }

    public static StateRequestPayload createThirdState() {
        StateRequestPayload stateRequestPayload = new StateRequestPayload();
        stateRequestPayload.cachedValue = PinErrorType.BLACKLISTED;
        return stateRequestPayload;
    }

}
