/*
 * Stand-in for media3's Tracks.Group (not served by any registry here): a TrackGroup with, per
 * track, whether it can be played and whether it is selected.
 */
package unnamed;

public class TrackGroupInfo {
    public final TrackGroup group;
    public final int length;
    public final boolean[] supported;
    public final boolean[] selected;

    public TrackGroupInfo(TrackGroup group, boolean[] supported, boolean[] selected) {
        this.group = group;
        this.length = group.formats.length;
        this.supported = supported;
        this.selected = selected;
    }

    public TrackFormat getFormat(int index) {
        return group.formats[index];
    }

    public boolean isTrackSupported(int index) {
        return supported[index];
    }

    public boolean isTrackSelected(int index) {
        return selected[index];
    }
}
