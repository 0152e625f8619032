/*
 * Stand-in for media3's VideoSize as the listeners are told it (not served by any registry here):
 * a q30, so the controller can keep it as its video size.
 */
package unnamed;

public final class VideoDimensions extends q30 {
    public VideoDimensions(int width, int height, float pixelRatio) {
        super(width, height, pixelRatio);
    }
}
