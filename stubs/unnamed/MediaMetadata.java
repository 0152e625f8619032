/*
 * Stand-in for media3's MediaMetadata (not served by any registry here): EMPTY is the empty
 * metadata.
 */
package unnamed;

public final class MediaMetadata {
    public static final MediaMetadata EMPTY = new MediaMetadata();
}
