/*
 * Stand-in for media3's Tracks (not served by any registry here): holds the track groups of the
 * current source, a StreamState of TrackGroupInfo; NONE holds none.
 */
package unnamed;

public class Holder {
    public static final Holder NONE = new Holder(StreamState.EMPTY);

    public final StreamState groups;

    public Holder(StreamState groups) {
        this.groups = groups;
    }
}
