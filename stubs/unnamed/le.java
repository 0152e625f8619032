/*
 * Stand-in for media3's ExoPlayerImpl (not served by any registry here): a PlaybackSession with the
 * parts the controller's written-out release steps use. m is the listener set, l the playback
 * thread, j the session's handler and d0 the playback info (the same objects as listeners,
 * internal, handler and playbackInfo); t the bandwidth meter from the builder, r the analytics
 * collector, x/y/z and C's lock the locks held while active, D the device id helper (API 34+), v
 * the listener following the SurfaceHolder Q, P a Surface of the player's own (never made here).
 * Renderer messages y(type, message, payload) and the surface size u(width, height) go nowhere, as
 * no renderer exists.
 */
package unnamed;

import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.util.List;

public final class le extends PlaybackSession {
    public final bl m;
    public final ue l;
    public final tz j;
    public os d0;
    public final w9 t;
    public final n9 r;
    public final PlayerLock x = new PlayerLock();
    public final PlayerLock y = new PlayerLock();
    public final PlayerLock z = new PlayerLock();
    public final yy C;
    public final rl D;
    public final uy v;
    public Surface P;
    public SurfaceHolder Q;
    public boolean R;
    public boolean T;
    public boolean b0;
    public int U;

    public le(yd builder) {
        this.m = listeners;
        this.l = internal;
        this.j = handler;
        this.d0 = playbackInfo;
        this.t = (w9) builder.f.a;
        this.r = new n9(applicationLooper);
        this.C = new yy(this);
        this.v = C.b;
        this.D = Build.VERSION.SDK_INT >= 34 ? new rl(builder.a) : null;
        jo.a("media3.exoplayer");
    }

    public void F() {
        verifyThread();
    }

    public void B(PlayerError error) {
        stopInternal(error);
    }

    public void z(List sources, int index, long startPositionMs, boolean resetPosition) {
        setSources(sources, index, startPositionMs, resetPosition);
    }

    public void v() {
        prepare();
    }

    public void C(int reason, boolean playWhenReady) {
        setPlayWhenReady(reason, playWhenReady);
    }

    public long h() {
        return getCurrentPosition();
    }

    public void x(long positionMs) {
        seekTo(positionMs);
    }

    public v7 k() {
        return (v7) getCurrentTracks();
    }

    public long m() {
        return getDuration();
    }

    public boolean n() {
        return getPlayWhenReady();
    }

    public static os r(os state, int playbackState) {
        return state.withState(playbackState);
    }

    /** Stops following the SurfaceHolder, if any. */
    public void w() {
        if (Q != null) {
            Q.removeCallback(v);
            Q = null;
        }
    }

    public void y(int trackType, int messageType, Object payload) {
    }

    /** Sets the video output (message 1 of the video renderers). */
    public void A(Surface surface) {
        y(2, 1, surface);
    }

    public void u(int width, int height) {
    }
}
