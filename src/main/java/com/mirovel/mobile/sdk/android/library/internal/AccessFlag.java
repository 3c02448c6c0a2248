package com.mirovel.mobile.sdk.android.library.internal;

/**
 * Flags whose ordinals OrdinalMaskCalculator turns into mask bits (bit 29 - ordinal). No code in
 * the SDK adds a flag to a calculator, so no constant is named here.
 */
enum AccessFlag {
}
