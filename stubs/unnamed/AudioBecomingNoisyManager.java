/*
 * Stand-in for a media3 player component that follows the player through a listener (not served by
 * any registry here): the player, the listener it registered there, and its own lock.
 */
package unnamed;

public final class AudioBecomingNoisyManager {
    public final PlaybackSession player;
    public final ComponentListener listener;
    public final PlayerLock lock = new PlayerLock();

    public AudioBecomingNoisyManager(PlaybackSession player) {
        this.player = player;
        this.listener = new ComponentListener(this);
        player.listeners.add(listener);
    }
}
