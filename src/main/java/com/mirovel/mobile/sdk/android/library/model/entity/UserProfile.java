/*
 * Value type wrapping a profile id that must pass a pattern check in setProfileId, with equality,
 * hashing and ordering all based on that id. The pattern, the rejection message and the string
 * isDefault compares against are all rebuilt at call time by decodeString from the static byte
 * table, using table indices chosen at each call site.
 */
package com.mirovel.mobile.sdk.android.library.model.entity;

public final class UserProfile implements Comparable<UserProfile> {

    public static final String DEFAULT_PROFILE_ID = "static";

    private String profileId;

    public UserProfile(final String profileId) {
        // Runs the setter's validation, so a profile cannot be constructed with a rejected id.
        this.setProfileId(profileId);
    }

    public final String getProfileId() {
        return profileId;
    }

    public final void setProfileId(final String profileId) {
        // A null id, or one that fails the pattern, throws IllegalArgumentException and leaves the
        // field unchanged.
        if (!isValidProfileId(profileId)) {
            byte b;
            throw new IllegalArgumentException(decodeString(b = (byte) (encodedBytes[56] - 1), (byte) (b | 0x33), (byte) -encodedBytes[33]).intern());
        }
        this.profileId = profileId;
    }

    @Override
    public final int compareTo(final UserProfile another) {
        // Lexicographic String.compareTo on the ids, and it throws NullPointerException if another
        // is null.
        return this.profileId.compareTo(another.getProfileId());
    }

    public final boolean isDefault() {
        byte b = (byte) (encodedBytes[56] - 1);
        return decodeString((short) 35, b, (byte) b).intern().equals(profileId);
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || this.getClass() != o.getClass()) {
            return false;
        }
        final UserProfile that = (UserProfile) o;
        // Only the id is compared, so profiles with equal ids are equal and share a hash code.
        return this.profileId.equals(that.profileId);
    }

    @Override
    public final int hashCode() {
        return this.profileId.hashCode();
    }

    private boolean isValidProfileId(final String profileId) {
        if (profileId == null) {
            return false;
        }
        // String.matches requires the whole id to fit the pattern, not just a substring.
        return profileId.matches(decodeString((byte) encodedBytes[7], (byte) encodedBytes[62], (byte) encodedBytes[36]).intern());
    }

    /**
     * Call sites index this table directly, so reordering or resizing it changes every string
     * decodeString builds.
     */
    private static byte[] encodedBytes = new byte[] {81, 22, -46, 70, -1, 19, -19, 11, 6, -6,
            52, -77, 57, 20, -45, 42, 3, -12, -36, -30, 69, -71,
            -34, 3, 9, -3, -3, 7, 28, -27, 68, -72, 7, -18,
            83, -84, 5, 79, -66, -3, 69, -22, 9, -54, -5, 7, -17, 17,
            -2, -17, 15, -13, -1, 83, -76, -3, 1, 7, 71, -65,
            -11, -4, 8, 7, -13, -7, 8, 8, -13, 9, 6, 67, -83, -1,
            2, 9, -5, 7 };

    private static int decodeSeed = 223;

    // Builds a string by walking the encoded table, subtracting each entry from a running value
    private static String decodeString(final short offset, final short length, final int seed) {
        // The first output byte is offset + 80, and each later byte is the previous value minus
        // encodedBytes[position], with position starting at seed + 4. The output has length + 6
        // bytes, so with length 0 it reads encodedBytes[seed + 4] through [seed + 8].
        int value = offset + 80;
        int position = seed + 4;
        final int size = length + 6;
        final byte[] localCopyEncodedBytes = encodedBytes;
        final byte[] result = new byte[size];
        int count;
        if (localCopyEncodedBytes == null) {
            value -= size;
            position++;
            count = 0;
        } else {
            count = 0;
        }
        while (true) {
            final int next = count + 1;
            // Only the low eight bits survive the cast, and String(byte[], int) with a high byte
            // of 0 makes each byte one char.
            result[count] = (byte) value;
            // Returns once size bytes are written, so the table is read size - 1 times.
            if (next == size) {
                return new String(result, 0);
            }
            value -= localCopyEncodedBytes[position];
            position++;
            count = next;
        }
    }
}
