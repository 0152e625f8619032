/*
 * Stand-in for media3's MediaItem.LiveConfiguration (not served by any registry here): the target
 * live offset in ms, from its builder.
 */
package unnamed;

public final class LiveConfiguration {
    public final long targetOffsetMs;

    public LiveConfiguration(LiveConfigurationBuilder builder) {
        this.targetOffsetMs = builder.targetOffsetMs;
    }
}
