/*
 * Identifies a media period by its uid, optional ad position, window sequence number and next ad
 * group index, all fixed at construction. The shorter constructors fill missing values with -1 and
 * all end in the five-argument one. isSameIdentity ignores nextAdGroupIndex, while equals and
 * hashCode use every field, so instances can act as hash keys; periodUid must be non-null for
 * both.
 */
package unnamed;

public final class MediaPeriodId {

    /** The uid of the period. */
    public final Object periodUid;
    /** The index of the ad group, or -1 if this id does not refer to an ad. */
    public final int adGroupIndex;
    /** The index of the ad in its ad group, or -1 if this id does not refer to an ad. */
    public final int adIndexInAdGroup;
    /** The next ad group index, or -1. */
    public final int nextAdGroupIndex;

    /** The window sequence number, or -1 if unknown. */
    public final long windowSequenceNumber;

    /**
     * Creates an identifier with only a period uid.
     *
     * @param periodUid The uid of the period.
     */
    public MediaPeriodId(Object periodUid) {
        // Goes through the (long, Object) constructor, so the window sequence number, both ad
        // indices and the next ad group index all become -1.
        this(/* windowSequenceNumber= */ -1L, periodUid);
    }

    /**
     * Creates an identifier with a window sequence number and a next ad group index.
     *
     * @param periodUid The uid of the period.
     * @param windowSequenceNumber The window sequence number.
     * @param nextAdGroupIndex The next ad group index.
     */
    public MediaPeriodId(Object periodUid, long windowSequenceNumber, int nextAdGroupIndex) {
        // Builds a non-ad id: both ad indices are -1, which isAd reads as not an ad.
        this(periodUid, -1, -1, windowSequenceNumber, nextAdGroupIndex);
    }

    /**
     * Creates an identifier with a window sequence number.
     *
     * @param windowSequenceNumber The window sequence number.
     * @param periodUid The uid of the period.
     */
    public MediaPeriodId(long windowSequenceNumber, Object periodUid) {
        this(periodUid, -1, -1, windowSequenceNumber, -1);
    }

    public MediaPeriodId(
            Object periodUid,
            int adGroupIndex,
            int adIndexInAdGroup,
            long windowSequenceNumber,
            int nextAdGroupIndex) {
        this.periodUid = periodUid;
        this.adGroupIndex = adGroupIndex;
        this.adIndexInAdGroup = adIndexInAdGroup;
        this.windowSequenceNumber = windowSequenceNumber;
        this.nextAdGroupIndex = nextAdGroupIndex;
    }

    /**
     * Returns a copy of this period identifier but with {@code newPeriodUid} as its period uid.
     */
    public MediaPeriodId withPeriodUid(Object newPeriodUid) {
        // Returns the same instance when the uid is unchanged, so no new object is made.
        if (periodUid.equals(newPeriodUid)) {
            return this;
        }
        return new MediaPeriodId(
                newPeriodUid, adGroupIndex, adIndexInAdGroup, windowSequenceNumber, nextAdGroupIndex);
    }

    /**
     * Returns whether this period identifier is identical apart from the {@link #nextAdGroupIndex}
     * to {@code other}.
     */
    public boolean isSameIdentity(MediaPeriodId other) {
        // Compares every field except nextAdGroupIndex, so ids for the same ad in the same window
        // match even if they name different next ad groups.
        return other != null
                && (this == other
                || (periodUid.equals(other.periodUid)
                && adGroupIndex == other.adGroupIndex
                && adIndexInAdGroup == other.adIndexInAdGroup
                && windowSequenceNumber == other.windowSequenceNumber));
    }

    /**
     * Returns whether this period identifier identifies an ad in an ad group in the period.
     */
    public boolean isAd() {
        // Only adGroupIndex is checked; adIndexInAdGroup is not consulted.
        return adGroupIndex != -1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MediaPeriodId)) {
            return false;
        }

        MediaPeriodId periodId = (MediaPeriodId) o;
        // Adds back the nextAdGroupIndex check that isSameIdentity leaves out, matching the fields
        // used in hashCode.
        return isSameIdentity(periodId) && nextAdGroupIndex == periodId.nextAdGroupIndex;
    }

    @Override
    public int hashCode() {
        int result = 17;
        result = 31 * result + periodUid.hashCode();
        result = 31 * result + adGroupIndex;
        result = 31 * result + adIndexInAdGroup;
        // The cast keeps only the low 32 bits, so 4294967297 and 1 hash alike; equals still tells
        // them apart.
        result = 31 * result + (int) windowSequenceNumber;
        result = 31 * result + nextAdGroupIndex;
        return result;
    }
}
