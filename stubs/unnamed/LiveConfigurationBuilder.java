/*
 * Stand-in for media3's MediaItem.LiveConfiguration.Builder (not served by any registry here): the
 * target live offset in ms, unset by default.
 */
package unnamed;

public final class LiveConfigurationBuilder {
    public long targetOffsetMs = PlaybackSession.TIME_UNSET;
}
