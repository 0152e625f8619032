/*
 * One audio choice of the current tracks: its display label, whether it is selected, the track
 * type (1 audio), and the group and index inside the group it comes from.
 */
package unnamed;

public final class AudioTrackOption {
    public final String label;
    public final boolean selected;
    public final int type;
    public final TrackGroupInfo group;
    public final int index;

    public AudioTrackOption(String label, boolean selected, int type, TrackGroupInfo group, int index) {
        this.label = label;
        this.selected = selected;
        this.type = type;
        this.group = group;
        this.index = index;
    }
}
