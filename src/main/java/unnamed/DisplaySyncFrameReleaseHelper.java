/*
 * Samples the default display for frame timing. a() registers for display changes, posts a frame
 * callback and stores the vsync period in d. doFrame records the frame time in c and re-posts
 * itself after 500 ms, and onDisplayChanged repeats the measurement for display 0. b() stops both
 * and resets c and d.
 */
package unnamed;

import android.hardware.display.DisplayManager;
import android.view.Choreographer;
import android.view.Display;

public final class DisplaySyncFrameReleaseHelper extends c30 implements Choreographer.FrameCallback {
    @Override
    public final void a() {
        this.b.registerDisplayListener(this, l20.o(null));
        this.a.removeFrameCallback(this);
        this.a.postFrameCallback(this);
        Display display = this.b.getDisplay(0);
        long vsyncDurationNs;
        if(display != null) {
            double refreshRate = display.getRefreshRate();
            // The period comes from the refresh rate in nanoseconds: 60 Hz gives 16666666 and 50
            // Hz gives 20000000.
            vsyncDurationNs = (long)(1.0E9D / refreshRate);
        } else {
            t3.n0("VideoFrameReleaseHelper", "Unable to query display refresh rate");
            // Without a display, the period becomes the same no-time marker that b() sets.
            vsyncDurationNs = -9223372036854775807L;
        }

        this.d = vsyncDurationNs;
    }

    @Override
    public final void b() {
        this.b.unregisterDisplayListener(this);
        this.a.removeFrameCallback(this);
        this.c = -9223372036854775807L;
        this.d = -9223372036854775807L;
    }

    @Override
    public final void doFrame(long frameTimeNanos) {
        this.c = frameTimeNanos;
        this.a.removeFrameCallback(this);
        // Removing the callback first keeps at most one pending; the 500 ms delay limits sampling
        // to about twice a second.
        this.a.postFrameCallbackDelayed(this, 500L);
    }

    @Override
    public final void onDisplayChanged(int displayId) {
        // Only the default display is tracked
        if(displayId == 0) {
            this.a.removeFrameCallback(this);
            this.a.postFrameCallback(this);
            Display display = this.b.getDisplay(0);
            long vsyncDurationNs;
            double refreshRate;
            if(display != null) {
                refreshRate = display.getRefreshRate();
                vsyncDurationNs = (long)(1.0E9D / refreshRate);
            } else {
                t3.n0("VideoFrameReleaseHelper", "Unable to query display refresh rate");
                vsyncDurationNs = -9223372036854775807L;
            }

            this.d = vsyncDurationNs;
        }

    }

    public DisplaySyncFrameReleaseHelper(Choreographer choreographer, DisplayManager displayManager) {
        super(choreographer, displayManager);
    }
}
