/*
 * Pairs a time with an index as an immutable value.
 */
package unnamed;

/**
 * A pairing of a time to an index.
 */
public final class TimestampedIndex {

    /** The time. */
    public final long timeUs;

    /** The index. */
    public final int index;

    /**
     * Creates a new instance pairing the specified timestamp {@code timeUs} with the
     * {@code index}.
     */
    public TimestampedIndex(int index, long timeUs) {
        // The arguments come index first, then time, the reverse of the field order.
        this.timeUs = timeUs;
        this.index = index;
    }
}
