/*
 * Stand-in for media3's ExoPlayerImplInternal (not served by any registry here): the session's own
 * playback thread, its looper and a handler on it. Message 1 starts a SourceLoad on a loader
 * thread (so the playback thread stays free for release); message 7 releases: it opens the given
 * ConditionVariable and ends the thread. releaseRequested is set once release was asked for.
 */
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

public final class InternalPlayer implements Handler.Callback {
    public final HandlerThread thread;
    public final Looper playbackLooper;
    public final HandlerWrapper handler;
    public volatile boolean releaseRequested;

    public InternalPlayer() {
        this.thread = new HandlerThread("PlaybackSession:Playback");
        thread.start();
        this.playbackLooper = thread.getLooper();
        this.handler = new HandlerWrapper(playbackLooper, this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1 -> {
                Thread loader = new Thread((SourceLoad) msg.obj, "PlaybackSession:Loader");
                loader.setDaemon(true);
                loader.start();
            }
            case 7 -> {
                ((ConditionVariable) msg.obj).open();
                playbackLooper.quit();
            }
        }
        return true;
    }
}
