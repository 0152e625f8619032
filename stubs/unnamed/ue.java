/*
 * Stand-in for media3's ExoPlayerImplInternal (not served by any registry here): the session's own
 * playback thread, m its looper and k a handler on it. Message 1 starts a SourceLoad on a loader
 * thread (so the playback thread stays free for release); message 7 releases: it opens the given
 * m7 and ends the thread. K is set once release was asked for.
 */
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

public final class ue implements Handler.Callback {
    public final HandlerThread thread;
    public final Looper m;
    public final tz k;
    public volatile boolean K;

    public ue() {
        this.thread = new HandlerThread("PlaybackSession:Playback");
        thread.start();
        this.m = thread.getLooper();
        this.k = new tz(m, this);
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
                ((m7) msg.obj).a();
                m.quit();
            }
        }
        return true;
    }
}
