/*
 * Stand-in for the event lambdas media3 hands its listener set (not served by any registry here),
 * by kind: 0 playback state (arg), 1 player error (arg), 2 video size (arg), 3 first frame,
 * 6 the release timed out (error 1003); kind 7 is the HLS playlist tracker factory, which tells no
 * listener. c and d are the event code and the listeners it was queued for (set by bl.e).
 */
package unnamed;

import java.util.concurrent.TimeoutException;

public final class ea {
    public final byte a;
    public final Object b;
    public int c = -1;
    public al[] d = new al[0];

    public ea(byte kind) {
        this(kind, null);
    }

    public ea(byte kind, Object arg) {
        this.a = kind;
        this.b = arg;
    }

    /** Tells one listener; only PlayerListeners hear player events. */
    public void invoke(Object listener) {
        if (!(listener instanceof PlayerListener)) {
            return;
        }
        PlayerListener target = (PlayerListener) listener;
        switch (a) {
            case 0 -> target.onPlaybackStateChanged((Integer) b);
            case 1 -> target.onPlayerError((PlayerError) b);
            case 2 -> target.onStreamChanged((VideoDimensions) b);
            case 3 -> target.onRenderedFirstFrame();
            case 6 -> target.onPlayerError(new PlayerError(1003, new TimeoutException("Player release timed out.")));
        }
    }
}
