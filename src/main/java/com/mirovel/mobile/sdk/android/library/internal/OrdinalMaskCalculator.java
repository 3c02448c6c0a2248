/*
 * Packs a set of AccessFlag values and an inverted switch into an int bit mask, on top of the mask
 * the caller passes in.
 */
package com.mirovel.mobile.sdk.android.library.internal;

import java.util.HashSet;

final class OrdinalMaskCalculator {
    private static int lastIndex = 0;
    private static int nextIndex = 1;
    boolean inverted = false;
    public HashSet ordinals = new HashSet<>();

    public OrdinalMaskCalculator() {}

    // Sets bit 31 when flags are present, bit 30 when inverted, and bit (29 - ordinal) for each flag
    public final int computeMask(int mask) {
        // An empty set leaves bit 31 as the caller passed it; it is set here but never cleared.
        if (!ordinals.isEmpty()) {
            mask |= 0x80000000;
        }

        int result;
        if (inverted) {
            lastIndex = (nextIndex + 111) % 128;
            result = mask | 0x40000000;
        } else {
            nextIndex = (lastIndex + 55) % 128;
            result = mask;
        }

        for (final Object ordinal : ordinals) {
            nextIndex = (lastIndex + 99) % 128;
            // Every element of the raw set must be an AccessFlag, or this cast throws
            // ClassCastException. For example, ordinal 0 sets bit 29 and ordinal 2 sets bit 27,
            // both below the two marker bits.
            result |= 1 << (29 - ((AccessFlag) ordinal).ordinal());
        }
        return result;
    }
}
