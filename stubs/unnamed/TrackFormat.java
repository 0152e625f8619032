/*
 * Stand-in for media3's Format (not served by any registry here): a track's language, label,
 * channel count, frame rate, width and height; -1 where unknown.
 */
package unnamed;

public class TrackFormat {
    public final String language;
    public final String label;
    public final int channels;
    public final float frameRate;
    public final int width;
    public final int height;

    public TrackFormat(String language, String label, int channels, float frameRate, int width, int height) {
        this.language = language;
        this.label = label;
        this.channels = channels;
        this.frameRate = frameRate;
        this.width = width;
        this.height = height;
    }
}
