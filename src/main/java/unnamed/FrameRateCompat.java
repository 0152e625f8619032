/*
 * Tells the display the frame rate of the video on a surface (API 31+), so it can switch to a
 * matching refresh rate when that switch is seamless.
 */
package unnamed;

import android.view.Surface;

public final class FrameRateCompat {
    public static void setFrameRate(Surface surface, float frameRate) {
        surface.setFrameRate(frameRate, Surface.FRAME_RATE_COMPATIBILITY_FIXED_SOURCE, Surface.CHANGE_FRAME_RATE_ONLY_IF_SEAMLESS);
    }
}
