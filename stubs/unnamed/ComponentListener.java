/*
 * Stand-in for media3's ExoPlayerImpl.ComponentListener (not served by any registry here): holds
 * the player's locks while it buffers or plays, and follows the surface of the SurfaceHolder the
 * player was given.
 */
package unnamed;

import android.graphics.Rect;
import android.view.SurfaceHolder;

public final class ComponentListener implements PlayerListener, SurfaceHolder.Callback {
    public final AudioBecomingNoisyManager owner;

    public ComponentListener(AudioBecomingNoisyManager owner) {
        this.owner = owner;
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        boolean active = state == 2 || state == 3;
        PlaybackSession player = owner.player;
        player.wakeLock.setHeld(active);
        player.wifiLock.setHeld(active);
        player.audioFocusLock.setHeld(active);
        owner.lock.setHeld(active);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        PlaybackSession player = owner.player;
        player.setVideoOutput(holder.getSurface());
        Rect frame = holder.getSurfaceFrame();
        player.setSurfaceSize(frame.width(), frame.height());
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        owner.player.setSurfaceSize(width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        owner.player.setVideoOutput(null);
        owner.player.setSurfaceSize(0, 0);
    }
}
