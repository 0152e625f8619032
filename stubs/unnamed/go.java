/*
 * Stand-in for media3's MediaItem.RequestMetadata (not served by any registry here): a is the empty
 * request metadata.
 */
package unnamed;

public final class go {
    public static final go a = new go();
}
