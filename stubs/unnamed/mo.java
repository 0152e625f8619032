/*
 * Stand-in for media3's MediaMetadata (not served by any registry here): C is the empty metadata.
 */
package unnamed;

public final class mo {
    public static final mo C = new mo();
}
