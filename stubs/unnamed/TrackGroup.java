/*
 * Stand-in for media3's TrackGroup (not served by any registry here): formats of one type (1 audio,
 * 2 video).
 */
package unnamed;

public final class TrackGroup {
    public final int type;
    public final TrackFormat[] formats;

    public TrackGroup(int type, TrackFormat[] formats) {
        this.type = type;
        this.formats = formats;
    }
}
