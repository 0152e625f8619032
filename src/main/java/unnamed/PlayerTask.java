/*
 * A deferred step of a PlayerEventListener. Only kind 2 is posted: the backoff retry after a
 * playback error before the first frame. It prepares the player again and plays, but only while
 * the controller's generation is still the one the listener was created under, so a retry never
 * touches a newer session.
 */
package unnamed;

public final class PlayerTask implements Runnable {
    public final PlayerEventListener listener;
    public final int generation;
    public final byte kind;

    public PlayerTask(PlayerEventListener listener, int generation, byte kind) {
        this.listener = listener;
        this.generation = generation;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 2 -> {
                MirrorPlaybackController mirror = this.listener.player;
                PlaybackSession session = mirror.player;
                if (this.generation != mirror.generation || session == null) {
                    return;
                }
                // Starts again where the session was asked to start, as startPlayer did.
                if (mirror.startPositionMs > 0L) {
                    session.seekTo(mirror.startPositionMs);
                }
                session.prepare();
                session.verifyThread();
                session.setPlayWhenReady(1, true);
            }
        }
    }
}
