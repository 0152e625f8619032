/*
 * Stand-in for media3's MediaItem.LiveConfiguration.Builder (not served by any registry here): a
 * is the target live offset in ms, unset by default.
 */
package unnamed;

public final class co {
    public long a = -9223372036854775807L;
}
