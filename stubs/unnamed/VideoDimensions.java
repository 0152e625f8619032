/*
 * Stand-in for media3's VideoSize (not served by any registry here): the width, height and pixel
 * width to height ratio; UNKNOWN is the unknown size, 0x0.
 */
package unnamed;

public final class VideoDimensions {
    public static final VideoDimensions UNKNOWN = new VideoDimensions(0, 0, 1.0F);

    public final int width;
    public final int height;
    public final float pixelRatio;

    public VideoDimensions(int width, int height, float pixelRatio) {
        this.width = width;
        this.height = height;
        this.pixelRatio = pixelRatio;
    }
}
