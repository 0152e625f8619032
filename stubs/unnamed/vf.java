/*
 * Stand-in for media3's Format (not served by any registry here): a TrackFormat whose language is
 * also d, label b and channel count J.
 */
package unnamed;

public final class vf extends TrackFormat {
    public final String d;
    public final String b;
    public final int J;

    public vf(String language, String label, int channels, float frameRate, int width, int height) {
        super(language, label, channels, frameRate, width, height);
        this.d = language;
        this.b = label;
        this.J = channels;
    }
}
