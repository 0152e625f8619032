/*
 * Samples the default display for frame timing. register() registers for display changes, posts a
 * frame callback and stores the vsync period in vsyncDurationNs. doFrame records the frame time in
 * lastFrameTimeNs and re-posts itself after 500 ms, and onDisplayChanged repeats the measurement
 * for display 0. unregister() stops both and resets both times.
 */
package unnamed;

import android.hardware.display.DisplayManager;
import android.util.Log;
import android.view.Choreographer;
import android.view.Display;

public final class DisplaySyncFrameReleaseHelper extends DisplayHelper implements Choreographer.FrameCallback {
    @Override
    public final void register() {
        this.displayManager.registerDisplayListener(this, Util.createHandler(null));
        this.choreographer.removeFrameCallback(this);
        this.choreographer.postFrameCallback(this);
        Display display = this.displayManager.getDisplay(0);
        long vsyncDurationNs;
        if(display != null) {
            double refreshRate = display.getRefreshRate();
            // The period comes from the refresh rate in nanoseconds: 60 Hz gives 16666666 and 50
            // Hz gives 20000000.
            vsyncDurationNs = (long)(1.0E9D / refreshRate);
        } else {
            Log.w("VideoFrameReleaseHelper", "Unable to query display refresh rate");
            // Without a display, the period becomes the same no-time marker that unregister() sets.
            vsyncDurationNs = PlaybackSession.TIME_UNSET;
        }

        this.vsyncDurationNs = vsyncDurationNs;
    }

    @Override
    public final void unregister() {
        this.displayManager.unregisterDisplayListener(this);
        this.choreographer.removeFrameCallback(this);
        this.lastFrameTimeNs = PlaybackSession.TIME_UNSET;
        this.vsyncDurationNs = PlaybackSession.TIME_UNSET;
    }

    @Override
    public final void doFrame(long frameTimeNanos) {
        this.lastFrameTimeNs = frameTimeNanos;
        this.choreographer.removeFrameCallback(this);
        // Removing the callback first keeps at most one pending; the 500 ms delay limits sampling
        // to about twice a second.
        this.choreographer.postFrameCallbackDelayed(this, 500L);
    }

    @Override
    public final void onDisplayChanged(int displayId) {
        // Only the default display is tracked
        if(displayId == 0) {
            this.choreographer.removeFrameCallback(this);
            this.choreographer.postFrameCallback(this);
            Display display = this.displayManager.getDisplay(0);
            long vsyncDurationNs;
            double refreshRate;
            if(display != null) {
                refreshRate = display.getRefreshRate();
                vsyncDurationNs = (long)(1.0E9D / refreshRate);
            } else {
                Log.w("VideoFrameReleaseHelper", "Unable to query display refresh rate");
                vsyncDurationNs = PlaybackSession.TIME_UNSET;
            }

            this.vsyncDurationNs = vsyncDurationNs;
        }

    }

    public DisplaySyncFrameReleaseHelper(Choreographer choreographer, DisplayManager displayManager) {
        super(choreographer, displayManager);
    }
}
