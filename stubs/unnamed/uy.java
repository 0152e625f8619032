/*
 * Stand-in for media3's ExoPlayerImpl.ComponentListener (not served by any registry here): holds
 * the player's locks while it buffers or plays, and follows the surface of the SurfaceHolder the
 * player was given.
 */
package unnamed;

import android.graphics.Rect;
import android.view.SurfaceHolder;

public final class uy implements PlayerListener, SurfaceHolder.Callback {
    public final yy a;

    public uy(yy owner) {
        this.a = owner;
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        boolean active = state == 2 || state == 3;
        le player = a.a;
        player.x.a(active);
        player.y.b(active);
        player.z.a(active);
        a.f.a(active);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        le player = a.a;
        player.A(holder.getSurface());
        Rect frame = holder.getSurfaceFrame();
        player.u(frame.width(), frame.height());
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        a.a.u(width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        a.a.A(null);
        a.a.u(0, 0);
    }
}
