/*
 * Stand-in for media3's VideoFrameReleaseHelper display helper (not served by any registry here):
 * watches the displays through a DisplayManager and samples frames through a Choreographer. the
 * last frame time and the vsync period, both in nanoseconds or -9223372036854775807 (unset);
 * register() starts the watching and unregister() stops it.
 */
package unnamed;

import android.hardware.display.DisplayManager;
import android.view.Choreographer;

public abstract class DisplayHelper implements DisplayManager.DisplayListener {
    public final Choreographer choreographer;
    public final DisplayManager displayManager;
    public long lastFrameTimeNs = PlaybackSession.TIME_UNSET;
    public long vsyncDurationNs = PlaybackSession.TIME_UNSET;

    public DisplayHelper(Choreographer choreographer, DisplayManager displayManager) {
        this.choreographer = choreographer;
        this.displayManager = displayManager;
    }

    public abstract void register();

    public abstract void unregister();

    @Override
    public void onDisplayAdded(int displayId) {
    }

    @Override
    public void onDisplayRemoved(int displayId) {
    }
}
