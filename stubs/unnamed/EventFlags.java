/*
 * Stand-in for media3's FlagSet.Builder (not served by any registry here): the event codes seen,
 * as bits; build() gives them.
 */
package unnamed;

public final class EventFlags {
    public long bits;

    public void add(int event) {
        bits |= 1L << event;
    }

    public long build() {
        return bits;
    }
}
