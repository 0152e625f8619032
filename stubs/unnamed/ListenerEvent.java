/*
 * Stand-in for the event lambdas media3 hands its listener set (not served by any registry here),
 * by kind: 0 playback state (arg), 1 player error (arg), 2 video size (arg), 3 first frame,
 * 6 the release timed out (error 1003); kind 7 is the HLS playlist tracker factory, which tells no
 * listener. The event code and the listeners it was queued for are set by
 * ListenerSet.queueEvent.
 */
package unnamed;

import java.util.concurrent.TimeoutException;

public final class ListenerEvent {
    public final byte kind;
    public final Object arg;
    public int code = -1;
    public ListenerHolder[] listeners = new ListenerHolder[0];

    public ListenerEvent(byte kind) {
        this(kind, null);
    }

    public ListenerEvent(byte kind, Object arg) {
        this.kind = kind;
        this.arg = arg;
    }

    /** Tells one listener; only PlayerListeners hear player events. */
    public void invoke(Object listener) {
        if (!(listener instanceof PlayerListener)) {
            return;
        }
        PlayerListener target = (PlayerListener) listener;
        switch (kind) {
            case 0 -> target.onPlaybackStateChanged((Integer) arg);
            case 1 -> target.onPlayerError((PlayerError) arg);
            case 2 -> target.onStreamChanged((VideoDimensions) arg);
            case 3 -> target.onRenderedFirstFrame();
            case 6 -> target.onPlayerError(new PlayerError(1003, new TimeoutException("Player release timed out.")));
        }
    }
}
