/*
 * Stand-in for media3's VideoSize (not served by any registry here): width a, height b and pixel
 * width to height ratio c; d is the unknown size, 0x0.
 */
package unnamed;

public class q30 {
    public static final q30 d = new q30(0, 0, 1.0F);

    public final int a;
    public final int b;
    public final float c;

    public q30(int width, int height, float pixelRatio) {
        this.a = width;
        this.b = height;
        this.c = pixelRatio;
    }
}
