/*
 * Stand-in for media3's Player.Listener (not served by any registry here): the session's events,
 * each told on the session's looper; a listener takes the ones it wants.
 */
package unnamed;

public interface PlayerListener {
    default void onPlayerMetadata(PlaybackMetadata metadata) {
    }

    default void onStreamChanged(VideoDimensions size) {
    }

    default void onPlayerError(PlayerError error) {
    }

    default void onRenderedFirstFrame() {
    }

    default void onPlaybackStateChanged(int state) {
    }
}
