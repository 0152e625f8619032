/*
 * Stand-in for media3's Tracks.Group (not served by any registry here): a TrackGroupInfo whose
 * length is also a, group b and selection e; a(i) is a track's format, b(i) whether it can play.
 */
package unnamed;

public final class e10 extends TrackGroupInfo {
    public final int a;
    public final TrackGroup b;
    public final boolean[] e;

    public e10(TrackGroup group, boolean[] supported, boolean[] selected) {
        super(group, supported, selected);
        this.a = length;
        this.b = group;
        this.e = selected;
    }

    public vf a(int index) {
        return (vf) getFormat(index);
    }

    public boolean b(int index) {
        return isTrackSupported(index);
    }
}
