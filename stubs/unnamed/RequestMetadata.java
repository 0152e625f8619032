/*
 * Stand-in for media3's MediaItem.RequestMetadata (not served by any registry here): EMPTY is the
 * empty request metadata.
 */
package unnamed;

public final class RequestMetadata {
    public static final RequestMetadata EMPTY = new RequestMetadata();
}
